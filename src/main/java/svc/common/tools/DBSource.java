package svc.common.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import svc.common.environment.Environment;

/**
 * JDBC connections to the front-office and back-office databases, from the settings
 * (frontoffice.url, .user, .password and the same for backoffice).
 */
public final class DBSource
{
    private static Logger logger = Logger.getLogger(DBSource.class);

    private DBSource()
    {
    }

    public static Connection getFrontOfficeConnection()
    {
        return getConnection("frontoffice");
    }

    public static Connection getBackOfficeConnection()
    {
        return getConnection("backoffice");
    }

    /**
     * @return a new connection, null (logged) when it can't be opened
     */
    private static Connection getConnection(String office)
    {
        Environment env = Environment.getInstance();
        try
        {
            // Each call opens a new connection that the caller owns and must close, for instance
            // with close below.
            return DriverManager.getConnection(env.getProperty(office + ".url"),
                env.getProperty(office + ".user"), env.getProperty(office + ".password"));
        }
        catch (SQLException e)
        {
            logger.error("connexion " + office + " impossible", e);
            // Callers get null rather than an exception and must test for it before use.
            return null;
        }
    }

    /**
     * Closes a ResultSet, Statement or Connection; quiet on null and on failure.
     */
    public static void close(AutoCloseable resource)
    {
        // Errors on close are swallowed, so several closes can follow each other in a finally
        // block without hiding the first error.
        try
        {
            if (resource != null)
                resource.close();
        }
        catch (Exception e)
        {
        }
    }
}
