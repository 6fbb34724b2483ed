/*
 * Immutable record of one error: numeric code, message, type letter and family, all fixed by the
 * constructor. SVCErrorLogger formats these fields into one log line, and PathBuilder passes the
 * message on to callers for type 'F'.
 */
package svc.common.errors;

/**
 * One error of a family: type 'T' is technical, 'F' functional.
 */
public class SVCError
{
    private final int code;
    private final String message;
    private final char type;
    private final String family;

    public SVCError(int code, String message, char type, String family)
    {
        this.code = code;
        this.message = message;
        this.type = type;
        this.family = family;
    }

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public char getType()
    {
        return type;
    }

    public String getFamily()
    {
        return family;
    }
}
