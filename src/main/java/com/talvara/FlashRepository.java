package com.talvara;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Arrays;

/**
 * Repository used to store media files - images, sounds, fonts and video.
 * 
 */
public class FlashRepository
    implements StreamProvider
{
    protected static Logger2 LOG = LogFactory2.getLog(FlashRepository.class);
    protected static NumberFormat NUMBER_FORMAT;
    protected String baseDirectory, rootDirectory, imagesDirectory, soundsDirectory, fontsDirectory,
    systemFontsDirectory, videoDirectory;
    protected boolean overwrite = false, checkSystemFonts = false;
    private String name = null;

    static
    {
        NUMBER_FORMAT = NumberFormat.getInstance();
        NUMBER_FORMAT.setMinimumIntegerDigits(8);
        NUMBER_FORMAT.setParseIntegerOnly(true);
        NUMBER_FORMAT.setGroupingUsed(false);
    }

    /**
     * Create repository directory structure of the form:<br>
     * root<br>
     * +images<br>
     * +sounds<br>
     * +fonts<br>
     * 
     * @param name name of the root directory
     */
    public FlashRepository(String name)
    {
        this(name, Configuration.getInstance().getRepositoryDirectory());
    }

    /**
     * Create repository directory structure of the form:<br>
     * base/root<br>
     * +images<br>
     * +sounds<br>
     * +fonts<br>
     * 
     * @param name name of the root directory
     * @param baseDirectory base of the repository tree
     */
    public FlashRepository(String name, String baseDirectory)
    {
        Configuration config = Configuration.getInstance();

        this.name = name;
        this.baseDirectory = baseDirectory;
        this.rootDirectory = this.baseDirectory + File.separator + name;
        this.imagesDirectory = this.rootDirectory + File.separator
        + config.getImagesDirectory();
        this.soundsDirectory = this.rootDirectory + File.separator
        + config.getSoundsDirectory();
        this.fontsDirectory = this.rootDirectory + File.separator
        + config.getFontsDirectory();
        this.videoDirectory = this.rootDirectory + File.separator
        + config.getVideoDirectory();

        this.checkSystemFonts = config.isCheckSystemFonts();
        if (this.checkSystemFonts)
        {
            this.systemFontsDirectory = config.getSystemFontsDirectory();
            ensureDirectory(this.systemFontsDirectory);
        }

        ensureDirectory(this.imagesDirectory);
        ensureDirectory(this.soundsDirectory);
        ensureDirectory(this.fontsDirectory);
        ensureDirectory(this.videoDirectory);

        this.overwrite = Configuration.getInstance().isOverwrite();
    }

    protected boolean ensureDirectory(String dirPath)
    {
        boolean ret = true;
        File directory = new File(dirPath);
        if (!directory.exists())
        {
            if (!directory.mkdirs())
            {
                LOG.error("Error creating directory : " + dirPath);
                throw new IllegalArgumentException(
                    " Cannot create repository directory in " + dirPath);
            }
        }
        else if (!directory.isDirectory())
        {
            LOG.error("Repository error - Not a directory: " + dirPath);
            throw new IllegalArgumentException(
                " Cannot create repository directory in " + dirPath);
        }
        return (ret);
    }

    public static ResourceKind getDefaultTarget()
    {
        return (ResourceKind.FILE);
    }

    public ResourceKind getContext()
    {
        return (getDefaultTarget());
    }

    public String getName()
    {
        return (this.baseDirectory);
    }

    public String getPath()
    {
        return (this.name);
    }

    public MediaKind getFontStorageKind(TextStyle style)
    {
        MediaKind font = MediaKind.USER_FONT;
        MediaKind type = classifyFont(style);
        String fontName = style.getName();

        if (this.checkSystemFonts)
        {
            String name = resolveFontFile(
                MediaKind.DEFAULT_FONT, fontName, type, false );
            File fontFile = new File(name + ".swf");
            if (fontFile.exists())
                font = MediaKind.DEFAULT_FONT;
        }
        return (font);
    }

    public boolean hasFont(TextStyle style, String baseName)
    {
        MediaKind type = classifyFont(style);
        String fontName = style.getName();
        boolean ret = false;

        if (this.checkSystemFonts)
        {
            String name = resolveFontFile(
                MediaKind.DEFAULT_FONT,
                fontName,
                type,
                false);
            ret = new File(name + ".swf").exists();
        }

        if (!ret)
        {
            String name = resolveFontFile(
                MediaKind.USER_FONT,
                baseName,
                type,
                false);
            ret = new File(name).exists();
        }

        return (ret);
    }

    public OutputStream createFontOutput(MediaKind type, TextStyle style,
        String name) throws IOException
    {
        OutputStream ret;
        if (type == MediaKind.USER_FONT
            || type == MediaKind.DEFAULT_FONT)
        {
            String path = resolveFontDirectory(type, classifyFont(style));

            path = path + File.separator + name;

            LOG.info("Storing font resource in " + new File(path).getAbsolutePath());
            ret = new FileOutputStream(path);
        }
        else
            ret = null;

        return (ret);
    }

    public String buildFontPath(MediaKind type, TextStyle style)
    {
        String ret = null;
        if (type == MediaKind.USER_FONT
            || type == MediaKind.DEFAULT_FONT)
        {
            MediaKind fontType = classifyFont(style);
            String fontName = style.getName();
            String dirName = resolveFontDirectory(type, fontType);
            if (dirName != null)
            {
                String fileName = uniqueFileName(dirName, fontName, ".swf");
                ret = fileName;
            }
        }
        return (ret);
    }

    private String resolveFontDirectory(MediaKind type,
        MediaKind fontType)
    {
        String ret = null;
        if (type == MediaKind.USER_FONT)
            ret = this.fontsDirectory;
        else if (type == MediaKind.DEFAULT_FONT)
            ret = this.systemFontsDirectory;
        else
        {
            LOG
            .error("Cannot get directory for unknown font type:"
                + type.toString());
            return (ret);
        }

        if (fontType != MediaKind.NORMAL_FONT)
        {
            String extra = "";
            if (fontType == MediaKind.BOLD_FONT)
                extra = Configuration.getInstance().getBoldFontName();
            else if (fontType == MediaKind.ITALIC_FONT)
                extra = Configuration.getInstance().getItalicFontName();
            else if (fontType == MediaKind.BOLD_ITALIC_FONT)
                extra = Configuration.getInstance().getBoldItalicFontName();
            ret = ret + File.separator + extra;
        }

        ensureDirectory(ret);
        return (ret);
    }

    private String resolveFontFile(MediaKind fontRef, String name,
        MediaKind fontType, boolean addExt)
    {
        String ret;
        String path = resolveFontDirectory(fontRef, fontType);
        if (addExt)
            name = uniqueFileName(path, name, ".swf");

        ret = path + File.separator + name;
        return (ret);
    }

    public InputStream openFontInput(MediaKind type, TextStyle style, String name)
        throws IOException
    {
        InputStream ret;
        if (type == MediaKind.USER_FONT
            || type == MediaKind.DEFAULT_FONT)
        {
            String path = resolveFontFile(
                type, name, classifyFont(style), false);
            File file = new File(path);
            if (file.exists())
                ret = new FileInputStream(file);
            else
                ret = null;
        }
        else
            ret = null;
        return (ret);
    }

    /*
     * Image accesss
     */
    public OutputStream createImageOutput(String path, MediaKind type)
        throws IOException
    {
        path = resolveFilePath(this.imagesDirectory, path);
        LOG.info("Storing image resource in " + new File(path).getAbsolutePath());
        return (new FileOutputStream(path));
    }

    private String resolveFilePath( String dirname, String path )
    {
        String ret;
        File file = new File( path );
        if ( file.isAbsolute() )
        {
            ret = path;
        }
        else
            ret = dirname + File.separator + path;
        return ( ret );
    }

    public InputStream openImageInput( String path )
        throws IOException
    {
        path = resolveFilePath( this.imagesDirectory, path );
        return (new FileInputStream( path ));
    }

    public String buildImagePath( ImageFormat format, String name, MediaKind kind, MediaKind type )
    {
        String path = name;
        String ext;
        if (type == MediaKind.SWF)
            ext = ".swf";
        else
        {
            if ( kind == MediaKind.LOSSLESS )
                ext = ".png";
            else
                ext = ".jpg";
        }
        path = uniqueFileName( this.imagesDirectory, path, ext );
        return ( path );
    }

    /*
     * Sound accesss
     */
    public OutputStream createSoundOutput(String baseName, MediaKind kind)
        throws IOException
    {
        baseName = resolveFilePath( this.soundsDirectory, baseName );
        LOG.info("Storing sound resource in " + new File(baseName).getAbsolutePath());
        return (new FileOutputStream(baseName));
    }

    public InputStream openSoundInput(String baseName, MediaKind kind)
        throws IOException
    {
        baseName = resolveFilePath( this.soundsDirectory, baseName );
        return (new FileInputStream(baseName));
    }

    public String buildSoundPath( SoundTag sound, String baseName, MediaKind context )
    {
        String path = baseName;
        String ext;

        if ( context == MediaKind.SWF_SOURCE )
        {
            ext = ".swf";
        }
        else
        {
            switch ( sound.getFormat().getId() )
            {
            case 0:
            case 3:
                ext = ".wav";
                break;

            case 1:
                ext = ".pcm";
                break;

            case 2:
                ext = ".mp3";
                break;

            case 6:
                ext = ".nm";
                break;

            default:
                LOG.error( "Unknown sound format type:" + sound.getFormat() );
                return (null);
            }
        }

        path = uniqueFileName(this.soundsDirectory, path, ext);
        return (path);
    }

    public String buildSoundStreamPath( MediaKind kind, String baseName )
    {
        String ext;
        Configuration config;

        if (kind == MediaKind.SWF_SOURCE)
            ext = baseName + ".swf";
        else
            ext = baseName + ".mp3";
        config = Configuration.getInstance();
        return (
            uniqueFileName( this.soundsDirectory, config.getSoundStreamPrefix(),
                ext));
    }

    private String uniqueFileName(String dirName, String baseName,
        String ext)
    {
        File file = new File(dirName + File.separator + baseName + ext);

        if (file.exists() && !this.overwrite)
        {
            PrefixSuffixFilter filter = new PrefixSuffixFilter(
                baseName + "_", ext);
            String[] files = new File(dirName).list(filter);
            String fileName;
            int number = 1;
            if (files != null && files.length > 0)
            {
                Arrays.sort(files, String.CASE_INSENSITIVE_ORDER);
                fileName = files[files.length - 1];
                number = Integer.parseInt(fileName.substring(
                    fileName.lastIndexOf('_') + 1, fileName.lastIndexOf('.')));
            }

            return (baseName + "_" + NUMBER_FORMAT.format(number + 1L) + ext);
        }
        return (file.getName());
    }

    private MediaKind classifyFont(TextStyle style)
    {
        boolean bold = style.isBold();
        boolean italic = style.isItalic();
        MediaKind type;
        if (bold && italic)
            type = MediaKind.BOLD_ITALIC_FONT;
        else if (bold)
            type = MediaKind.BOLD_FONT;
        else if (italic)
            type = MediaKind.ITALIC_FONT;
        else
            type = MediaKind.NORMAL_FONT;
        return (type);
    }

    /*
     * Video accesss
     */
    /**
     * Create ouput stream for video data storage.
     * 
     * @param baseName name of stream path
     * @param kind stream data type
     * @return out output stream
     * @throws IOException if writeerror.
     */
    public OutputStream createVideoOutput(String baseName, MediaKind kind)
        throws IOException
    {
        baseName = resolveFilePath( this.videoDirectory, baseName );
        LOG.info("Storing video resource in " + new File(baseName).getAbsolutePath());
        return (new FileOutputStream(baseName));
    }

    public InputStream openVideoInput(String baseName, MediaKind kind)
        throws IOException
    {
        baseName = resolveFilePath( this.videoDirectory, baseName );
        return (new FileInputStream(baseName));
    }

    public String buildVideoPath( VideoDefinition entity, String baseName, MediaKind context )
    {
        return (uniqueFileName(this.videoDirectory, baseName, ".swf"));
    }
}
