package com.talvara;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Abstract class that can be used to retrieve configuration info
 */
public abstract class ConfigLoader
{
    protected static Logger2 log = LogFactory2.getLog(ConfigLoader.class);
    protected Properties properties;
    protected Properties systemProperties;
    protected File configFile;

    protected ConfigLoader()
    {
    }

    /**
     * Loads the configuration file from the user's home directory.
     * @param config the configuration file name
     */
    protected void loadFromHome(String config)
    {
        load(System.getProperty("user.home"), config);
    }

    /**
     * Loads the configuration info from the properties file specified by the
     * given path, falling back to a class path resource of the same name
     * @param path  the path in which the config file resides
     * @param config the configuration file name
     */
    protected void load(String path, String config)
    {
        systemProperties = System.getProperties();
        properties = new Properties();

        // Example: path "/home/u" and config "app.properties" give "/home/u/app.properties" on
        // Unix. A null path becomes the text "null".
        String propertyFilePath = new StringBuffer(String.valueOf(path))
            .append(File.separator).append(config).toString();

        InputStream is = null;
        configFile = new File(propertyFilePath);

        try {
            if(configFile.exists() && configFile.isFile() && configFile.canRead())
            {
                is = new FileInputStream(configFile);
            } else {
                is = getClass().getClassLoader().getResourceAsStream(config);
                // With neither a readable file nor a class path resource, this throws instead of
                // logging.
                if(is == null)
                    throw new IllegalArgumentException(new StringBuffer().append("Configuration file ").append(configFile).append(" is not accessible").toString());
            }

            properties.load(is);
            is.close();
        } catch(IOException ioe) {
            // An IO failure is only logged, and the method goes on with whatever was loaded.
            log.error(new StringBuffer("IO Error while loading properties file :").append(propertyFilePath).toString(), ioe);
        }

        // System properties are copied last, so they override values from the file.
        properties.putAll(systemProperties);
    }

    /**
     * defaultVal is returned only when the key is absent.
     */
    public String getProperty(String property, String defaultVal)
    {
        String val;

        if((val = properties.getProperty(property)) == null)
            val = properties.getProperty(property, defaultVal);

        return val;
    }

    public String getProperty(String property)
    {
        return getProperty(property, null);
    }

    /**
     * Any value other than "true" (ignoring case) yields false. An absent key yields defaultVal.
     */
    public boolean getBooleanProperty(String property, boolean defaultVal)
    {
        boolean flag = defaultVal;
        String propertyValue;

        if((propertyValue = getProperty(property)) != null)
            flag = Boolean.valueOf(propertyValue).booleanValue();

        return flag;
    }
}
