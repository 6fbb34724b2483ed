/*
 * Loads svc.properties from the folder named by the system property jboss.server.home.dir into one
 * shared, lazily created instance, and answers settings by key. The named getters each look up one
 * fixed key. getInstance must be called first, and the file is read only on its first call. If the
 * property is unset, java.io.File takes the name alone, relative to the working directory. A
 * failed read is logged and leaves the settings empty, so every getter then returns null.
 */
package svc.common.environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Settings of the service: svc.properties, read once from the folder named by the system
 * property jboss.server.home.dir.
 */
public final class Environment
{
    private static Logger logger = Logger.getLogger(Environment.class);

    private static Environment instance = null;

    private final Properties properties = new Properties();

    private Environment()
    {
        File file = new File(System.getProperty("jboss.server.home.dir"), "svc.properties");
        try (InputStream in = new FileInputStream(file))
        {
            properties.load(in);
        }
        catch (IOException e)
        {
            logger.error("impossible de lire " + file, e);
        }
    }

    /**
     * Synchronized so that two threads making the first call together cannot both build an
     * instance and read the file twice.
     */
    public static synchronized Environment getInstance()
    {
        if (instance == null)
            instance = new Environment();
        return instance;
    }

    /**
     * @return the setting of that key, null where it is not set
     */
    public String getProperty(String key)
    {
        return properties.getProperty(key);
    }

    public String getPathCRLWebArchive()
    {
        return getProperty("pathCRLWebArchive");
    }

    public String getIdTrustdomSvc()
    {
        return getProperty("idTrustdomSvc");
    }

    public String getIdPvSvcVercac()
    {
        return getProperty("idPvSvcVercac");
    }

    public String getXsqlUrl()
    {
        return getProperty("xsqlUrl");
    }
}
