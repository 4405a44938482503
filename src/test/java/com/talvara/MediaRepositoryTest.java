/*
 * Exercises the media repository by building SWF movies tag by tag with SwfStreamWriter and
 * decoding them into a Movie. ResourceExtractor then moves images, sounds, video and fonts into
 * files under a temporary folder, after which MovieWriter writes the movie again and that output
 * is decoded. Assertions look both at the repository files and at the tags that come back, so a
 * change to either direction of the trip shows up here. Helpers build input data, read files back,
 * map export names to definitions and collect stream blocks from the main timeline.
 */
package com.talvara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Media leave a movie for the repository on the way to RVML and come back on the way to SWF.
 */
public class MediaRepositoryTest {

    /**
     * A fresh folder per test, deleted afterwards, serves as the repository root; a repository
     * named "clip.swf" writes under its "clip" subfolder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A 24 × 16 JPEG from ImageIO; red steps by 10 along x and green by 15 along y, topping out at
     * 230 and 225, so neither spills out of its byte.
     */
    static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 24; x++)
                image.setRGB(x, y, x * 10 << 16 | y * 15 << 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }

    /**
     * Wraps data in a zlib stream; close finishes the deflater, and without it the trailer would
     * be missing from the returned bytes.
     */
    static byte[] zlib(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(out);
        z.write(data);
        z.close();
        return out.toByteArray();
    }

    /** n MPEG-1 Layer III frames, 128 kbit/s, 44100 Hz, stereo. */
    static byte[] mp3(int n, int seed) {
        // Each frame is 417 bytes, the MPEG frame length for 128 kbit/s at 44100 Hz without
        // padding: 144 × 128000 / 44100 ≈ 417.96, truncated.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            byte[] f = new byte[417];
            f[0] = (byte) 0xFF; f[1] = (byte) 0xFB; f[2] = (byte) 0x90;
            // Only byte 4 varies, by seed plus frame index, so different calls give
            // distinguishable frames; mp3(3, 20) puts 20, 21 and 22 there.
            f[4] = (byte) (seed + i);
            out.write(f, 0, f.length);
        }
        return out.toByteArray();
    }

    /**
     * Joins arrays in argument order; used to build expected file contents.
     */
    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /**
     * Reads a whole file into memory; read returns -1 at end of file, which ends the loop.
     */
    static byte[] read(File f) throws Exception {
        InputStream in = new FileInputStream(f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** Whether this process still holds the file open. */
    static boolean isOpen(File f) throws Exception {
        // Each entry of /proc/self/fd links to a file the process holds open, so comparing
        // canonical paths finds it; where that directory does not exist, listFiles returns null
        // and the method reports false.
        File[] fds = new File("/proc/self/fd").listFiles();
        for (int i = 0; fds != null && i < fds.length; i++)
            if (fds[i].getCanonicalFile().equals(f.getCanonicalFile())) return true;
        return false;
    }

    /**
     * Decodes SWF bytes into the model by driving MovieBuilder through SwfTagDecoder and
     * TagReader.
     */
    static Movie decode(byte[] swf) throws Exception {
        MovieBuilder builder = new MovieBuilder();
        new TagReader(new SwfTagDecoder(builder), new ByteArrayInputStream(swf)).readFile();
        return builder.getMovie();
    }

    /** Definitions by export name. */
    static Map exports(Movie movie) {
        // Maps each export name to the definition of its symbol; a repeated name keeps the later
        // entry.
        Map map = new HashMap();
        SymbolExport[] names = movie.getExportSymbols();
        for (int i = 0; i < names.length; i++)
            map.put(names[i].getName(), names[i].getType().getDefinition());
        return map;
    }

    /**
     * Raw pixel bytes that are stored zlib-compressed and must come back unchanged from getPixels
     * after the round trip.
     */
    static final byte[] ARGB = { (byte) 255, 10, 20, 30, (byte) 128, 40, 50, 60, 0, 0, 0, 0,
            (byte) 255, 1, 2, 3, 64, 4, 5, 6, 32, 7, 8, 9 };
    static final byte[] VIDEO_HEAD = { 0, 2 };

    /**
     * A movie with a JPEG, a lossless image with alpha, an MP3 event sound, a video and a
     * streamed MP3 sound over three frames, all exported so that writing it defines them.
     */
    static byte[] movie(byte[] jpeg, byte[] sound, byte[][] blocks, byte[][] videoFrames) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SwfStreamWriter w = new SwfStreamWriter(new SwfWriter(bytes));
        // The frame count given here matches blocks.length, because each stream block below is
        // followed by exactly one ShowFrame.
        w.onFrame(6, -1, 200 * 20, 100 * 20, 12, blocks.length, false);
        w.tagDefineBitsJpeg2(1, jpeg);
        w.tagDefineBitsLosslessData(2, 5, 3, 2, 0, zlib(ARGB), true);
        // The sample count is three MP3 frames of 1152 samples each, and two bytes go before the
        // sound data; the round-trip test skips those same two bytes when comparing.
        w.tagDefineSound(3, 2, 3, true, true, 3 * 1152, concat(new byte[] { 0, 0 }, sound));
        w.tagDefineVideoStream(4, videoFrames.length, 16, 16, VIDEO_HEAD);
        // One VideoFrame tag per entry, all for stream id 4.
        for (int i = 0; i < videoFrames.length; i++) w.tagVideoFrame(4, videoFrames[i]);
        // Exporting ids 1 to 4 under fixed names is what lets exports find the definitions again
        // after decoding.
        w.tagExportAssets(new String[] { "jpeg", "lossless", "sound", "video" }, new int[] { 1, 2, 3, 4 });
        w.tagSoundStreamHead2(3, true, true, 2, 3, true, true, 3 * 1152);
        // Block i is written before the i-th ShowFrame, so the blocks land in frames 1, 2 and 3,
        // as the round-trip test expects.
        for (int i = 0; i < blocks.length; i++) {
            w.tagSoundStreamBlock(blocks[i]);
            w.tagShowFrame();
        }
        w.tagEnd();
        return bytes.toByteArray();
    }

    static byte[] block(byte[] frames) {
        // Four fixed bytes go before the MP3 frames; in the round-trip test, MpegFrame.writeFrames
        // is expected to give back only the frames.
        return concat(new byte[] { (byte) 0x80, 0x0D, 0, 0 }, frames);
    }

    static List streamFrames(Movie movie) throws Exception {
        return streamBlocks(movie, false);
    }

    /** The stream blocks of the main timeline, or the frame numbers they are in. */
    static List streamBlocks(Movie movie, boolean frameNumbers) throws Exception {
        // Collects only StreamBlock elements; the flag chooses between the block bytes and
        // getValue, which the round-trip test reads as frame numbers 1, 2 and 3.
        final List blocks = new ArrayList();
        for (Iterator it = movie.getTimeline().iteratorFrom(movie.getFrameRate()); it.hasNext(); ) {
            SoundStreamElement e = (SoundStreamElement) it.next();
            if (e instanceof StreamBlock)
                blocks.add(frameNumbers ? (Object) Integer.valueOf(e.getValue()) : ((StreamBlock) e).getData());
        }
        return blocks;
    }

    @Test
    public void mediaGoToTheRepositoryAndComeBackIntoTheSameTags() throws Exception {
        byte[] jpeg = jpeg();
        byte[] sound = mp3(3, 1);
        // The event sound and the stream blocks use different seeds (1 versus 20, 40 and 60), so
        // their frames cannot be mistaken for each other in the files.
        byte[][] blocks = { block(mp3(3, 20)), block(mp3(3, 40)), block(mp3(3, 60)) };
        byte[][] video = { { 0, 0, 11, 12, 13 }, { 0, 1, 21, 22 } };
        Movie movie = decode(movie(jpeg, sound, blocks, video));

        // Loading moves the media out of the movie into files under tmp/clip, with images, sounds
        // and video in their own subfolders, and the exported definitions become references to
        // those files.
        new ResourceExtractor(RepositoryFactory.createRepository("clip.swf", tmp.getRoot().getPath())).load(movie);

        Map stored = exports(movie);
        LoadableImage image = (LoadableImage) stored.get("jpeg");
        assertSame(MediaKind.JPEG2, image.getPrimaryType());
        // The JPEG is stored as a .jpg file that ImageIO can read back at its 24-pixel width.
        File jpegFile = new File(tmp.getRoot(), "clip/images/" + image.getName());
        assertTrue(image.getName(), image.getName().endsWith(".jpg"));
        BufferedImage back = ImageIO.read(jpegFile);
        assertEquals(24, back.getWidth());

        LosslessImage lossless = (LosslessImage) stored.get("lossless");
        // The lossless image also gets a file in the images folder, with SWF as its secondary
        // kind.
        assertSame(MediaKind.SWF, lossless.getSecondaryType());
        assertTrue(new File(tmp.getRoot(), "clip/images/" + lossless.getName()).isFile());

        SoundResource eventSound = (SoundResource) stored.get("sound");
        assertTrue(eventSound.getLocation().endsWith(".mp3"));
        // The event sound file holds exactly the MP3 frames, without the two bytes that went
        // before them, and the extractor no longer holds it open.
        assertArrayEquals(sound, read(new File(tmp.getRoot(), "clip/sounds/" + eventSound.getLocation())));
        assertFalse(isOpen(new File(tmp.getRoot(), "clip/sounds/" + eventSound.getLocation())));

        VideoResource videoRef = (VideoResource) stored.get("video");
        assertTrue(new File(tmp.getRoot(), "clip/video/" + videoRef.getName()).isFile());
        // Both video frames are counted in the reference.
        assertEquals(2, videoRef.getNumFrames());

        AudioSource stream = null;
        // The streamed sound becomes an AudioSource on the main timeline; if there were several,
        // the last one found would be kept.
        for (Iterator it = movie.getTimeline().asList().iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof AudioSource) stream = (AudioSource) o;
        }
        assertNotNull(stream);
        assertTrue(stream.getSourceName().endsWith(".mp3"));
        // Its file holds the frames of the three blocks in order, with the four-byte block
        // prefixes removed.
        assertArrayEquals(concat(mp3(3, 20), mp3(3, 40), mp3(3, 60)),
                read(new File(tmp.getRoot(), "clip/sounds/" + stream.getSourceName())));

        // and back to SWF
        MovieWriter writer = new MovieWriter();
        writer.setMovie(movie);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(out);
        Movie again = decode(out.toByteArray());
        Map tags = exports(again);

        // The JPEG comes back in the form stripTables gives, not as the original ImageIO bytes.
        assertArrayEquals(JpegTableMerger.stripTables(jpeg), ((JpegImage) tags.get("jpeg")).getData());
        InflatedImage raster = (InflatedImage) tags.get("lossless");
        assertTrue(raster.isTransparent());
        // The lossless image keeps its transparency and its exact pixel bytes.
        assertArrayEquals(ARGB, raster.getPixels());
        EmbeddedSound soundTag = (EmbeddedSound) tags.get("sound");
        assertSame(AudioCodec.MP3, soundTag.getFormat());
        byte[] data = soundTag.getData();
        // The event sound's data again carries two leading bytes before the MP3 frames.
        assertArrayEquals(sound, java.util.Arrays.copyOfRange(data, 2, data.length));
        VideoStream videoTag = (VideoStream) tags.get("video");
        assertEquals(2, videoTag.getNumFrames());
        assertEquals(16, videoTag.getWidth());
        // dataChunks holds one entry per video frame, and the second entry equals the second input
        // frame.
        assertEquals(2, videoTag.dataChunks.size());
        assertArrayEquals(video[1], (byte[]) videoTag.dataChunks.get(1));

        List backBlocks = streamFrames(again);
        // The blocks are back in frames 1, 2 and 3, and with their prefixes removed they rebuild
        // the same MP3 data.
        assertEquals(java.util.Arrays.asList(new Integer[] { 1, 2, 3 }), streamBlocks(again, true));
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int i = 0; i < backBlocks.size(); i++) MpegFrame.writeFrames((byte[]) backBlocks.get(i), frames);
        assertArrayEquals(concat(mp3(3, 20), mp3(3, 40), mp3(3, 60)), frames.toByteArray());
    }

    @Test
    public void aRepositoryNameWithADotOnlyInItsDirectoryIsUsedWhole() {
        // "clip.swf" gives the folder "clip", while "media.d/clip" has its only dot in the
        // directory part and is used whole.
        RepositoryFactory.createRepository("media.d" + File.separator + "clip", tmp.getRoot().getPath());
        assertTrue(new File(tmp.getRoot(), "media.d/clip/images").isDirectory());
    }

    @Test
    public void anImageFileThatCannotBeDecodedIsLoggedAndTheMovieIsStillWritten() throws Exception {
        final StringBuffer log = new StringBuffer();
        LogFactory2.addSink(new MessageSink() {
            public void write(String msg) { log.append(msg); }
            public void flush() { }
        });
        // Creating the repository makes the broken/images folder that the bad file is then written
        // into.
        MediaRepository repository = RepositoryFactory.createRepository("broken.swf", tmp.getRoot().getPath());
        java.io.FileOutputStream bad = new java.io.FileOutputStream(new File(tmp.getRoot(), "broken/images/bad.png"));
        // Six bytes that are not a valid image.
        bad.write(new byte[] { 1, 2, 3, 4, 5, 6 });
        bad.close();
        // A movie built by hand at version 6 with no background colour; the image symbol refers to
        // the external file bad.png, while the JPEG is embedded directly.
        Movie movie = new Movie(100, 100, 12, 6, null);
        Symbol image = movie.getSymbolTable().defineSymbol(
                new LoadableImage(repository.getImageStore(), "bad.png", MediaKind.LOSSLESS, MediaKind.EXTERNAL));
        Symbol jpeg = movie.getSymbolTable().defineSymbol(new JpegImage(jpeg()));
        movie.setExportSymbols(new SymbolExport[] { new SymbolExport(image, "bad"), new SymbolExport(jpeg, "good") });
        movie.getTimeline().endFrame(); // one empty frame
        movie.getTimeline().compact();

        MovieWriter writer = new MovieWriter();
        writer.setMovie(movie);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(out);

        // The failed load is only logged: writing still finishes, the broken image comes back with
        // width 0 and the good JPEG is unchanged.
        assertTrue(log.toString(), log.indexOf("Error loading image") >= 0);
        Map tags = exports(decode(out.toByteArray()));
        assertEquals(0, ((RasterImage) tags.get("bad")).getWidth());
        assertArrayEquals(jpeg(), ((JpegImage) tags.get("good")).getData());
    }

    @Test
    public void fontGoesToTheRepositoryAndIsReadBack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SwfStreamWriter w = new SwfStreamWriter(new SwfWriter(bytes));
        w.onFrame(6, -1, 4000, 2000, 12, 1, false);
        // A to B kerned twice: the later adjustment is the one in force
        OutlineWriter glyphs = w.tagDefineFont2(5, 0, 1, "Arial", 2, 800, 200, 0, new int[] { 'A', 'B' },
                new int[] { 500, 600 }, new Rect[] { new Rect(0, 0, 100, 100), new Rect(0, 0, 50, 50) },
                new int[] { 'A', 'A' }, new int[] { 'B', 'B' }, new int[] { 20, 40 });
        // Each glyph is a closed triangle: the three relative moves, (100, 0), (0, 100) and (-100,
        // -100), sum to zero before endShape.
        glyphs.moveTo(0, 0); glyphs.lineTo(100, 0); glyphs.lineTo(0, 100); glyphs.lineTo(-100, -100); glyphs.endShape();
        glyphs.moveTo(0, 0); glyphs.lineTo(50, 0); glyphs.lineTo(0, 50); glyphs.lineTo(-50, -50); glyphs.endShape();
        // a second font of the same style, merged with the first
        glyphs = w.tagDefineFont2(6, 0, 1, "Arial", 1, 800, 200, 0, new int[] { 'A' },
                new int[] { 500 }, new Rect[] { new Rect(0, 0, 100, 100) }, null, null, null);
        // The second font's single glyph repeats the first glyph of font 5.
        glyphs.moveTo(0, 0); glyphs.lineTo(100, 0); glyphs.lineTo(0, 100); glyphs.lineTo(-100, -100); glyphs.endShape();
        // Only font 5 is exported, so after merging, the export name "font" leads to the merged
        // font.
        w.tagExportAssets(new String[] { "font" }, new int[] { 5 });
        w.tagShowFrame();
        w.tagEnd();
        Movie movie = decode(bytes.toByteArray());
        MediaRepository repository = RepositoryFactory.createRepository("fonts.swf", tmp.getRoot().getPath());

        // Merging runs before extraction, so the repository receives the already merged font.
        new RedundancyMerger(movie).mergeDuplicates();
        new ResourceExtractor(repository).load(movie);

        FontData font = ((GlyphCollector) exports(movie).get("font")).getFontSource();
        File file = new File(tmp.getRoot(), "fonts/fonts/" + font.getName());
        assertTrue(file.isFile());
        FontProvider fonts = repository.getFontStore();
        // Loading the stored file again must give the same index keys, two segments and the later
        // A-to-B kerning value of 2.0.
        FontData back = fonts.loadFont(font.getSource(), font.getName());
        assertEquals(2, back.getSegments().size());
        assertEquals(font.getIndexKeys(), back.getIndexKeys());
        assertEquals(2.0, back.getAdvanceTable().getAdvance('A', 'B'), 0);
        // and the kerning table, pairs and all, can be serialized
        new java.io.ObjectOutputStream(new ByteArrayOutputStream()).writeObject(back.getAdvanceTable());

        // a file that holds no font gives the default font, and is not left open
        File bad = new File(tmp.getRoot(), "fonts/fonts/bad.swf");
        // Nine bytes that hold no font; loading them gives a font with no segments, and isOpen
        // shows the file was closed afterwards.
        java.io.FileOutputStream out = new java.io.FileOutputStream(bad);
        out.write(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
        out.close();
        assertEquals(0, fonts.loadFont(font.getSource(), "bad.swf").getSegments().size());
        assertFalse(isOpen(bad));

        // with system fonts checked, a system font of the style is the one read
        FlashRepository files = (FlashRepository) fonts.getRoot();
        // With system fonts checked, the font file is moved to a fresh system folder as Arial.swf,
        // and loading by that name still gives both segments.
        files.checkSystemFonts = true;
        files.systemFontsDirectory = tmp.newFolder("system").getPath();
        assertTrue(file.renameTo(new File(files.systemFontsDirectory, "Arial.swf")));
        assertEquals(2, fonts.loadFont(font.getSource(), "Arial.swf").getSegments().size());
    }

    @Test
    public void streamInAnotherCodecGoesToASwfFileAndBack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SwfStreamWriter w = new SwfStreamWriter(new SwfWriter(bytes));
        w.onFrame(6, -1, 4000, 2000, 12, 3, false);
        w.tagSoundStreamHead2(3, true, true, 1, 3, true, true, 3675); // ADPCM
        // The blocks differ in length and first byte, so any reordering or trimming shows in the
        // comparison.
        byte[][] blocks = { { 1, 2, 3, 4, 5 }, { 2, 2, 3, 4 }, { 3, 2, 3 } };
        for (int i = 0; i < blocks.length; i++) {
            w.tagSoundStreamBlock(blocks[i]);
            w.tagShowFrame();
        }
        w.tagEnd();
        Movie movie = decode(bytes.toByteArray());

        // This stream is not MP3 and is stored as SWF_SOURCE in a file under adpcm/sounds.
        new ResourceExtractor(RepositoryFactory.createRepository("adpcm.swf", tmp.getRoot().getPath())).load(movie);

        AudioSource stream = (AudioSource) movie.getTimeline().asList().get(0);
        assertSame(MediaKind.SWF_SOURCE, stream.getKind());
        assertTrue(new File(tmp.getRoot(), "adpcm/sounds/" + stream.getSourceName()).isFile());
        MovieWriter writer = new MovieWriter();
        writer.setMovie(movie);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(out);
        List back = streamFrames(decode(out.toByteArray()));
        assertEquals(3, back.size());
        // After writing, the three blocks come back byte for byte and in order.
        for (int i = 0; i < blocks.length; i++) assertArrayEquals(blocks[i], (byte[]) back.get(i));
    }
}
