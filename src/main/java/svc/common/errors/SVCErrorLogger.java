package svc.common.errors;

import org.apache.log4j.Logger;

/**
 * Writes an SVCError at error level: family, code, type and message, with the cause if any.
 */
public final class SVCErrorLogger
{
    private SVCErrorLogger()
    {
    }

    /**
     * Cause may be null; log4j then writes the line with no stack trace.
     */
    public static void logError(SVCError error, Logger logger, Throwable cause)
    {
        logger.error(error.getFamily() + " " + error.getCode() + " (" + error.getType() + "): "
            + error.getMessage(), cause);
    }

    public static void logError(SVCError error, Logger logger)
    {
        logError(error, logger, null);
    }
}
