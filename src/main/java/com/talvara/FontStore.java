package com.talvara;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads and stores font definitions through a stream provider
 */
public class FontStore implements FontProvider
{
    protected static Logger2 log = LogFactory2.getLog(FontStore.class);
    private StreamProvider store;

    protected FontStore(StreamProvider store)
    {
        this.store = store;
    }

    /**
     *  Get the custom stream provider for this factory
     */
    public StreamProvider getRoot()
    {
        return store;
    }

    /**
     *  Get the storage kind used for the given font id
     */
    public MediaKind getStorageKind(TextStyle id)
    {
        return store.getFontStorageKind(id);
    }

    /**
     *  Get the font with the given name, or a default system font if none is found
     */
    public FontData loadFont(TextStyle id, String pathname)
        throws IOException
    {
        // A null pathname skips the lookup and falls through to the default font.
        FontData font = null;
        if (pathname != null)
            font = readFont(id, pathname);
        // Reached when no pathname was given and also when readFont found nothing. The default
        // font gets the requested id and this store as its style.
        if (font == null)
        {
            log.warn("No font found for specified resource: " + pathname + ", Creating default system font.");
            font = new FontData();
            font.setSource(id);
            font.setStore(this);
        }
        return font;
    }

    /**
     *  Stores the font if it has changes
     */
    public boolean storeFont(FontData font)
    {
        // The style is set even when nothing is written. Inactive fonts count as stored and keep
        // their modified flag.
        font.setStore(this);
        TextStyle id = font.getSource();
        if (!font.isActive())
            return true;
        try
        {
            writeFont(MediaKind.USER_FONT, font, id);
        }
        catch (Exception e)
        {
            // On failure the modified flag stays set, so the font still reads as modified.
            log.error("Cannot store user font", e);
            return false;
        }
        font.setActive(false);
        return true;
    }

    /**
     *  Save the font as a movie containing the font tag
     */
    public void writeFont(MediaKind diskLocation, FontData font, TextStyle id)
        throws IOException
    {
        // A null id writes nothing and throws nothing, so callers only see the log entry.
        if (id == null)
        {
            log.error("Cannot store font with no ID");
            return;
        }
        if (!font.hasAdvanceTable())
        {
            font.buildAdvanceTable();
        }
        // A derived name is stored on the font, so later saves reuse the same path.
        String filename = font.getName();
        if (filename == null)
        {
            filename = store.buildFontPath(diskLocation, id);
            font.setName(filename);
        }
        OutputStream output = store.createFontOutput(diskLocation, id, filename);
        try
        {
            SwfWriter d = new SwfWriter(output);
            SwfStreamWriter frameWriter = new SwfStreamWriter(d);
            MovieOutput writer = new MovieWriter(); // use the default writer to serialize the font tag
            writer.setMovie(new Movie(1024, 768, 1, 6, null)); // the font writer reads the version from it
            writer.setTimelineWriter(frameWriter);
            writer.setTagWriter(frameWriter);
            writeHeader(frameWriter, 6);
            GlyphCollector gen = new GlyphCollector();
            gen.setFontSource(font);
            gen.collectCodes();
            // The font is written with character id 1
            gen.writeGlyphs(writer, 1, id.getName());
            // Export id 1 must match the character id passed to writeGlyphs above.
            frameWriter.tagExportAssets(new String[] { "font" }, new int[] { 1 });
            frameWriter.tagEnd();
        }
        finally
        {
            output.close();
        }
    }

    protected void writeHeader(SwfStreamWriter en, int rc)
        throws IOException
    {
        // Every stored font file gets the same fixed header values apart from rc.
        en.onFrame(rc, -1, 20480, 15360, 1, -1, false);
    }

    /**
     * Read a specific font definition, or make a device font if no input stream is available
     */
    private FontData readFont(TextStyle id, String location)
    {
        FontData font = null;
        // Returns null when the store rejects the location or reading throws an IOException, and
        // loadFont then builds a default font.
        if (store.hasFont(id, location))
        {
            MediaKind diskLocation = getStorageKind(id);
            try
            {
                InputStream input = store.openFontInput(diskLocation, id, location);
                // A missing stream yields an empty, unmodified device font rather than null.
                if (input != null)
                {
                    // FontLoader closes the stream only when reading succeeds.
                    try
                    {
                        font = FontLoader.load(input);
                    }
                    finally
                    {
                        input.close();
                    }
                }
                else
                {
                    log.warn("Cannot get input stream for font definition: " + id.toString() + ", Making font into device font");
                    font = new FontData();
                    font.setSource(id);
                    font.setAdvanceTable(new AdvanceTable()); // create an empty glyph list
                    font.setActive(false);
                    font.setDeviceFont(true); // it is a device font
                }
            }
            catch (IOException e)
            {
                log.error("IOException:" + e.getMessage());
            }
        }
        return font;
    }
}
