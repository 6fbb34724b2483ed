package svc.common.tools;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * log4j set-up of a command-line client: the named logger hierarchy goes to the console, info
 * and above.
 */
public final class ClientBasicConfigurator
{
    private ClientBasicConfigurator()
    {
    }

    public static void configure(String name)
    {
        Logger logger = Logger.getLogger(name);
        // Every call adds one more appender, so configuring the same name twice prints each line
        // twice.
        logger.addAppender(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss} %-5p %c{1} - %m%n")));
        logger.setLevel(Level.INFO);
    }
}
