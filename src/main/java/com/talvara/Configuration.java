package com.talvara;

/**
 * This class provides access to all configuration parameters
 */
public class Configuration extends ConfigLoader {

    public static String lineSeparator = System.getProperty("line.separator", "\n");

    private static String configFileKey = "kinesis.SWFConfigFile";
    private static String configDirectoryKey = "kinesis.SWFConfigDirectory";
    private static String defaultConfigFileName = "KineticFusion.properties";
    private static String storeJpegExternalKey = "kinesis.flash.repository.storeJPEGExternal";
    private static String storeLosslessExternalKey = "kinesis.flash.repository.storeLosslessExternal";
    private static String repositoryDirectoryKey = "kinesis.flash.repository.directory";
    private static String outputResourcesKey = "kinesis.xml.outputResources";
    private static String outputFontDefinitionsKey = "kinesis.xml.outputFontDefinitions";
    public static String outputSymbolNamesKey = "kinesis.swf.outputSymbolNames";
    public static String outputMetadataKey = "kinesis.swf.outputMetadata";
    public static String viewerNameKey = "kinesis.swf.viewerName";
    public static String viewerClipNameKey = "kinesis.swf.viewerClipName";

    private static String overwriteKey = "kinesis.flash.repository.overwrite";
    private static String boldFontKey = "kinesis.flash.repository.bold";
    private static String italicFontKey = "kinesis.flash.repository.italic";
    private static String boldItalicFontKey = "kinesis.flash.repository.bolditalic";
    private static String systemFontsDirectoryKey = "kinesis.flash.repository.dir.systemfonts";
    private static String checkSystemFontsKey = "kinesis.flash.repository.check_systemfonts";
    private static String fontsDirectoryKey = "kinesis.flash.repository.dir.fonts";
    private static String imagesDirectoryKey = "kinesis.flash.repository.dir.images";
    private static String soundsDirectoryKey = "kinesis.flash.repository.dir.sounds";
    private static String videoDirectoryKey = "kinesis.flash.repository.dir.video";
    private static String augmentExistingFontsKey = "kinesis.flash.repository.fonts.augmentExisting";
    private static String fontPrefixKey = "kinesis.flash.repository.prefix.font";
    private static String imagePrefixKey = "kinesis.flash.repository.prefix.image";
    private static String soundPrefixKey = "kinesis.flash.repository.prefix.sound";
    private static String soundStreamPrefixKey = "kinesis.flash.repository.prefix.soundstream";
    private static String videoPrefixKey = "kinesis.flash.repository.prefix.video";
    private static String encodingKey = "kinesis.flash.encoding";
    private static String unicodeEntitiesKey = "kinesis.xml.unicodeEntities";
    private static String unicodeConstantsKey = "kinesis.actionscipt.unicodeConstants";
    private static String validatingXmlKey = "kinesis.xml.outputValidatingXML";
    private static String dtdLocationKey = "kinesis.xml.dtdLocation";
    private static String validateXmlKey = "kinesis.xml.validate";
    private static String slashIdSupportKey = "kinesis.actionscript.slashIDSupport";
    private static String strictSemicolonSupportKey = "kinesis.actionscript.strictSemicolonSupport";
    private static String optimiseFunctionsKey = "kinesis.actionscript.optimiseFunctions";
    private static String includePathKey = "kinesis.actionscript.includePath";
    private static String loggingKey = "kinesis.logging";
    private static String loaderSeed = unicodeConstantsKey;
    private static byte[] loaderSalt = imagePrefixKey.getBytes();
    static {
        //     replace the initial seed
        loaderSeed = overwriteKey;
    }

    protected static Configuration instance;
    protected static String configFileName, configDirectory;
    private static ByteClassLoader loader;

    public static Configuration getInstance() {
        return instance;
    }

    protected Configuration() {
        loadConfiguration();
    }

    protected void loadConfiguration() {
        //     load configuration from file
        configFileName = System.getProperty(configFileKey);
        if (configFileName == null)
            configFileName = defaultConfigFileName;

        configDirectory = System.getProperty(configDirectoryKey);
        try {
            if (configDirectory == null)
                loadFromHome(configFileName);
            else
                load(configDirectory, configFileName);
        } catch (Exception e) {
            log.warn("Error loading configuration - using configuration defaults");
        }
    }

    public String getRepositoryDirectory() {
        return (getProperty(repositoryDirectoryKey, System.getProperty("user.home")));
    }

    public boolean isStoreLosslessExternal() {
        return getBooleanProperty(storeLosslessExternalKey, false);
    }

    public boolean isOutputResources() {
        return getBooleanProperty(outputResourcesKey, false);
    }

    public boolean isOutputFontDefinitions() {
        return getBooleanProperty(outputFontDefinitionsKey, false);
    }

    public boolean isOutputSymbolNames() {
        return getBooleanProperty(outputSymbolNamesKey, true);
    }

    public boolean isOverwrite() {
        return getBooleanProperty(overwriteKey, false);
    }

    public String getBoldFontName() {
        return getProperty(boldFontKey, "bold");
    }

    public String getItalicFontName() {
        return getProperty(italicFontKey, "italic");
    }

    public String getBoldItalicFontName() {
        return getProperty(boldItalicFontKey, "bolditalic");
    }

    public String getFontsDirectory() {
        return getProperty(fontsDirectoryKey, "fonts");
    }

    public String getSystemFontsDirectory() {
        return getProperty(systemFontsDirectoryKey, "c:/scratch/Electric/repository/systemFonts");
    }

    public boolean isCheckSystemFonts() {
        return getBooleanProperty(checkSystemFontsKey, false);
    }

    public String getImagesDirectory() {
        return getProperty(imagesDirectoryKey, "images");
    }

    public String getSoundsDirectory() {
        return getProperty(soundsDirectoryKey, "sounds");
    }

    public String getVideoDirectory() {
        return getProperty(videoDirectoryKey, "video");
    }

    public String getSoundStreamPrefix() {
        return getProperty(soundStreamPrefixKey, "soundstream_");
    }

    public String getEncoding() {
        return getProperty(encodingKey, "UTF-8");
    }

    public boolean isUnicodeEntities() {
        return getBooleanProperty(unicodeEntitiesKey, true);
    }

    public boolean isUnicodeConstants() {
        return getBooleanProperty(unicodeConstantsKey, true);
    }

    public boolean isOutputValidatingXml() {
        return getBooleanProperty(validatingXmlKey, false);
    }

    public String getDtdLocation() {
        return getProperty(dtdLocationKey, "dtd/RVML.dtd");
    }

    public boolean isValidateXml() {
        return getBooleanProperty(validateXmlKey, false);
    }

    public boolean isSlashIdSupport() {
        return getBooleanProperty(slashIdSupportKey, true);
    }

    public boolean isStrictSemicolonSupport() {
        return getBooleanProperty(strictSemicolonSupportKey, false);
    }

    public boolean isOptimiseFunctions() {
        return getBooleanProperty(optimiseFunctionsKey, false);
    }

    public String getLogging() {
        return getProperty(loggingKey);
    }

    public boolean isOutputMetadata() {
        return getBooleanProperty(outputMetadataKey, false);
    }

    /**
     * Get Class path used to find classes for includes
     */
    public String getIncludePath() {
        String path = getProperty(includePathKey);
        if (path == null)
            //     no include path has been supplied
            //     fall back to java classpath
            path = getProperty("java.class.path", "");
        return (path);
    }

    public static byte[] buildLoaderSeed()
    {
        byte[] seed = loaderSeed.getBytes();
        byte[] ret = new byte[seed.length + loaderSalt.length];
        System.arraycopy(seed, 0, ret, 0, seed.length);
        System.arraycopy(loaderSalt, 0, ret, seed.length, loaderSalt.length);
        return (ret);
    }

    public static ClassLoader getLoader(ClassLoader parent)
    {
        if (loader == null)
            loader = new ByteClassLoader(buildLoaderSeed());
        return (loader);
    }

    static {
        instance = new Configuration();
    }
}
