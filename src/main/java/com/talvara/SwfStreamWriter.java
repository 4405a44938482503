/*
 * Encodes SWF tags. Each tag method builds its body in a Body, which is a byte buffer with a
 * BinaryOutput over it, and passes the code, a long-form flag and the bytes through chunk() to the
 * RawTagWriter. Shape, font, text and action methods return stateful encoders. These gather
 * records and emit their tag later, from endShape, finish or collectOutput. The writer's version
 * and encoding are set by onFrame and read by every later Body and ActionSink. The field pending
 * holds the one action sink not yet collected. chunk() and the creation of any new ActionSink
 * collect it first, so its tag keeps its place in the stream.
 */
package com.talvara;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

/**
 * SWF tag encoder: each writer method encodes the body of one tag and hands it to the chunk
 * writer. The methods that return writers (shapes, fonts, texts, action blocks, sprites) return
 * encoders that write their tag when they are finished. The inverse of SwfTagDecoder.
 */
public class SwfStreamWriter implements SwfTagWriter {

    /** Tag code of the metadata written by writeTypedEntries: title, comment, count, records. */
    public static final int METADATA_TAG = 1000;

    /**
     * Receives every finished tag. For a sprite this is the buffering writer built in
     * tagDefineSprite, not the movie's own sink.
     */
    protected RawTagWriter out;
    /**
     * Stays 6 until onFrame supplies the header version. ActionSink construction, PlaceObject2
     * event widths and key-press records all read it.
     */
    protected int version = 6;
    /**
     * Taken from the configuration at construction. onFrame replaces it with UTF-8 for versions
     * above 5. Each Body copies it when created, so only Bodies made after the change use the new
     * value.
     */
    protected String encoding = Configuration.getInstance().getEncoding();

    public SwfStreamWriter(RawTagWriter out) {
        this.out = out;
    }

    /** A body being built: a byte buffer with a SWF output over it. */
    protected class Body {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryOutput out = new BinaryOutput(bytes);

        /**
         * The encoding is fixed when the Body is made, so a later change in the writer does not
         * affect a Body that already exists.
         */
        Body() {
            out.setEncoding(encoding);
        }

        /**
         * Flushes the output first, so anything BinaryOutput still holds reaches the array before
         * it is read.
         */
        byte[] toByteArray() throws IOException {
            out.flush();
            return bytes.toByteArray();
        }
    }

    protected Body body() {
        return new Body();
    }

    /**
     * Short-form tag: the raw writer picks the header form from the data size alone.
     */
    protected void tag(int code, Body body) throws IOException {
        chunk(code, false, body.toByteArray());
    }

    /**
     * With longForm set, the raw writer uses the long header even for small bodies. The sprite
     * writer below shows this: size > 62 or longForm selects the 63 marker plus an int length.
     */
    protected void tag(int code, boolean longForm, Body body) throws IOException {
        chunk(code, longForm, body.toByteArray());
    }

    /**
     * Writes one tag. An action sink whose tag must be written (a place or a button) and that was
     * never collected is written first, so its tag stays where it was asked for.
     */
    protected void chunk(int code, boolean longForm, byte[] data) throws IOException {
        // Collecting the pending sink writes its tag now, ahead of this one. For example, a
        // PlaceObject2 whose sink the caller never collected is written before the next ShowFrame.
        // collectOutput clears pending before it writes, so the sink's own tag call does not land
        // here again.
        if (pending != null) {
            pending.collectOutput();
        }
        out.writeChunk(code, longForm, data);
    }

    /** The last action sink handed out and not yet collected. */
    protected ActionSink pending;

    /**
     * Turns a string into bytes in the current encoding. If that encoding name is not supported,
     * the platform default charset is used instead. Callers write the resulting length as a byte
     * before the bytes.
     */
    protected byte[] encode(String s) throws IOException {
        try {
            return s.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    /**
     * Produces zlib-wrapped data through DeflaterOutputStream. finish() completes the compressed
     * stream before the buffer is read. Used for lossless bitmap data.
     */
    protected static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(bytes);
        z.write(data);
        z.finish();
        z.close();
        return bytes.toByteArray();
    }

    /** Bits to hold the unsigned value. */
    protected static int unsignedBits(int value) {
        // Counts the significant bits. For example, 0 gives 0, 1 gives 1, 3 gives 2 and 4 gives 3,
        // while any negative value gives 32. Used for style index widths and text glyph index
        // widths.
        return 32 - Integer.numberOfLeadingZeros(value);
    }

    // ---- stream

    /** The header; strings of movies above version 5 are UTF-8. */
    public void onFrame(int version, long length, int width, int height, int frameRate,
            int frameCount, boolean compressed) throws IOException {
        // Stored so that action sinks created later, and PlaceObject2 event fields, follow the
        // movie's version.
        this.version = version;
        // Only versions above 5 switch to UTF-8. Versions 5 and below keep the configured
        // encoding.
        if (version > 5) {
            encoding = "UTF-8";
        }
        // The header goes straight through and does not collect any pending action sink.
        out.onFrame(version, length, width, height, frameRate, frameCount, compressed);
    }

    /**
     * Goes through chunk() rather than straight to the raw writer, so a pending action sink is
     * written before this raw tag.
     */
    public void writeChunk(int code, boolean longForm, byte[] data) throws IOException {
        chunk(code, longForm, data);
    }

    /** End. */
    public void tagEnd() throws IOException {
        // End carries no body. The null data is sent as a zero-length tag, as the sprite writer's
        // size check shows.
        chunk(0, false, null);
    }

    /** ShowFrame. */
    public void tagShowFrame() throws IOException {
        chunk(1, false, null);
    }

    // ---- display list and frames

    /** PlaceObject. */
    public void tagPlaceObject(int id, int depth, TransformMatrix matrix, AlphaColorTransform cx) throws IOException {
        // Order of fields: character id, depth, matrix, then the optional colour transform.
        Body b = body();
        b.out.writeShort(id);
        b.out.writeShort(depth);
        (matrix != null ? matrix : new TransformMatrix()).write(b.out);
        // The colour transform is written only when given. It is the last field, so its presence
        // follows from the tag length.
        if (cx != null) {
            cx.write(b.out);
        }
        tag(4, b);
    }

    /**
     * PlaceObject2. The clip actions, if any, are written into the returned sink; the tag is
     * written when the sink's output is collected, or at once when no block comes.
     */
    public CodeVisitor tagPlaceObject2(final boolean move, final int clipDepth, final int depth, final int id,
            final TransformMatrix matrix, final AlphaColorTransform cx, final int ratio, final String name,
            final int events) throws IOException {
        // The sink is opened, so PlaceObject2 is written even if no clip action block ever
        // arrives. The tag is built only when the sink is collected, because the 0x80 flag depends
        // on how many blocks came.
        return new ActionSink() {
            protected void write() throws IOException {
                Body b = body();
                // Each optional field has a presence bit. An id or clip depth is present when
                // above 0, and a ratio when it is 0 or more, so -1 leaves the ratio out. Example:
                // move set, id 0, a matrix and a name give 0x01|0x04|0x20 = 0x25.
                int flags = (move ? 0x01 : 0) | (id > 0 ? 0x02 : 0) | (matrix != null ? 0x04 : 0)
                        | (cx != null ? 0x08 : 0) | (ratio >= 0 ? 0x10 : 0) | (name != null ? 0x20 : 0)
                        | (clipDepth > 0 ? 0x40 : 0) | (blocks.size() > 0 ? 0x80 : 0);
                b.out.writeByte(flags);
                b.out.writeShort(depth);
                // The optional fields follow in the same order as their flag bits, each written
                // only under the test that set its bit.
                if (id > 0) b.out.writeShort(id);
                if (matrix != null) matrix.write(b.out);
                if (cx != null) cx.writeColorTransform(b.out);
                if (ratio >= 0) b.out.writeShort(ratio);
                if (name != null) b.out.writeString(name);
                if (clipDepth > 0) b.out.writeShort(clipDepth);
                if (blocks.size() > 0) {
                    // The header event mask is the union of the events argument and every block's
                    // flags. For example, events 0 with blocks flagged 0x01 and 0x04 gives 0x05.
                    int all = events;
                    for (int i = 0; i < blocks.size(); i++) {
                        all |= ((Block) blocks.get(i)).flags;
                    }
                    // A zero short comes before the union mask.
                    b.out.writeShort(0);
                    // Masked to 24 bits, because each block's top byte carries its key code rather
                    // than event bits.
                    writeEvents(b.out, all & 0xFFFFFF);
                    for (int i = 0; i < blocks.size(); i++) {
                        Block block = (Block) blocks.get(i);
                        writeEvents(b.out, block.flags & 0xFFFFFF);
                        // from version 6 a key-press record has its key code (the flags' top
                        // byte) after the size
                        boolean keyPress = version >= 6 && (block.flags & 0x20000) != 0;
                        // The record size counts the key code byte when one is written. For
                        // example, a 10-byte key-press block on version 6 records 11.
                        b.out.writeInt(block.code.length + (keyPress ? 1 : 0));
                        // The key code comes from the top byte of the block flags. The unsigned
                        // shift keeps it within 0 to 255.
                        if (keyPress) b.out.writeByte(block.flags >>> 24);
                        b.out.writeBytes(block.code);
                    }
                    // A zero event mask ends the list of clip action records.
                    writeEvents(b.out, 0);
                }
                tag(26, b);
            }

            // Event masks are written as an int from version 6 and as a short before that. The
            // header union, each record and the terminator all go through here, so they share one
            // width.
            protected void writeEvents(BinaryOutput o, int flags) throws IOException {
                if (version >= 6) o.writeInt(flags);
                else o.writeShort(flags);
            }
        }.open();
    }

    /** RemoveObject. */
    public void tagRemoveObject(int id, int depth) throws IOException {
        // RemoveObject carries both the character id and the depth, unlike RemoveObject2.
        Body b = body();
        b.out.writeShort(id);
        b.out.writeShort(depth);
        tag(5, b);
    }

    /** RemoveObject2. */
    public void tagRemoveObject2(int depth) throws IOException {
        Body b = body();
        b.out.writeShort(depth);
        tag(28, b);
    }

    /** FrameLabel; a non-zero flag marks a named anchor. */
    public void tagFrameLabel(String label, int anchor) throws IOException {
        // The anchor byte is written only when the flag is non-zero. Without it the tag holds just
        // the label string.
        Body b = body();
        b.out.writeString(label);
        if (anchor != 0) b.out.writeByte(anchor);
        tag(43, b);
    }

    /** ScriptLimits is not written by the model; the value is the recursion depth. */
    public void tagScriptLimits(int depth) throws IOException {
        // The second field is always written as 15, whatever the argument. Only the first field
        // comes from the caller.
        Body b = body();
        b.out.writeShort(depth);
        b.out.writeShort(15);
        tag(65, b);
    }

    /** SetTabIndex. */
    public void tagSetTabIndex(int depth, int index) throws IOException {
        Body b = body();
        b.out.writeShort(depth);
        b.out.writeShort(index);
        tag(66, b);
    }

    /** SetBackgroundColor. */
    public void tagSetBackgroundColor(RgbColor color) throws IOException {
        Body b = body();
        color.write(b.out);
        tag(9, b);
    }

    /** DoAction. */
    public CodeVisitor tagDoAction() throws IOException {
        // Not opened, so if no block is ever written, collecting this sink writes no DoAction tag
        // at all. All blocks are joined in order into one body.
        return new ActionSink() {
            protected void write() throws IOException {
                Body b = body();
                for (int i = 0; i < blocks.size(); i++) {
                    b.out.writeBytes(((Block) blocks.get(i)).code);
                }
                tag(12, b);
            }
        };
    }

    /** DoInitAction for the sprite. */
    public CodeVisitor tagDoInitAction(final int sprite) throws IOException {
        // The sprite id comes before the joined action bytes. Like DoAction, this sink is not
        // opened, so with no block it writes nothing.
        return new ActionSink() {
            protected void write() throws IOException {
                Body b = body();
                b.out.writeShort(sprite);
                for (int i = 0; i < blocks.size(); i++) {
                    b.out.writeBytes(((Block) blocks.get(i)).code);
                }
                tag(59, b);
            }
        };
    }

    /** DefineSprite: the tags written to the returned writer, up to its End. */
    public SwfTagWriter tagDefineSprite(final int id) throws IOException {
        // Tags written to the returned writer go into a buffer, not the movie. They reach the
        // outer stream only as one DefineSprite, emitted when the sprite's End arrives.
        SwfStreamWriter sprite = new SwfStreamWriter(new RawTagWriter() {
            // Created through the outer writer, so it uses the outer encoding as it stands at this
            // moment.
            Body tags = body();
            // Counts ShowFrame tags, giving the sprite's frame count.
            int frames = 0;

            // A sprite has no header of its own, so header values are dropped.
            public void onFrame(int version, long length, int width, int height, int frameRate,
                    int frameCount, boolean compressed) {
            }

            public void writeChunk(int code, boolean longForm, byte[] data) throws IOException {
                // Builds the tag header the same way as the main stream. The code is shifted left
                // 6 and the size goes in the low bits, or 63 is used with a following int length.
                // Example: ShowFrame with no data gives 0x0040. A 100-byte PlaceObject2 gives (26
                // << 6) | 63 = 0x06BF, then 100.
                int size = data != null ? data.length : 0;
                boolean isLong = size > 62 || longForm;
                tags.out.writeShort((code << 6) | (isLong ? 63 : size));
                if (isLong) tags.out.writeInt(size);
                if (data != null) tags.out.writeBytes(data);
                // Only ShowFrame codes advance the count.
                if (code == 1) frames++;
                // The End tag has already been appended, so the sprite body ends with it.
                // DefineSprite then goes out through the outer tag(), which also collects the
                // outer writer's pending sink first.
                if (code == 0) {
                    Body b = body();
                    b.out.writeShort(id);
                    b.out.writeShort(frames);
                    b.out.writeBytes(tags.toByteArray());
                    tag(39, b);
                }
            }
        });
        // The nested writer starts with the defaults. Copying the outer version and encoding makes
        // its action sinks and strings match the movie. It keeps its own pending sink, separate
        // from the outer one.
        sprite.version = version;
        sprite.encoding = encoding;
        return sprite;
    }

    // ---- exports and imports

    /** ExportAssets. */
    public void tagExportAssets(String[] names, int[] ids) throws IOException {
        // The count comes from names. ids must have at least as many entries, or indexing throws
        // before any tag is written.
        Body b = body();
        b.out.writeShort(names.length);
        for (int i = 0; i < names.length; i++) {
            b.out.writeShort(ids[i]);
            b.out.writeString(names[i]);
        }
        tag(56, b);
    }

    /** ImportAssets. */
    public void tagImportAssets(String url, String[] names, int[] ids) throws IOException {
        // Same layout as ExportAssets, with the source URL string first.
        Body b = body();
        b.out.writeString(url);
        b.out.writeShort(names.length);
        for (int i = 0; i < names.length; i++) {
            b.out.writeShort(ids[i]);
            b.out.writeString(names[i]);
        }
        tag(57, b);
    }

    /** The movie metadata: title, comment and the records of the written symbols. */
    public void writeTypedEntries(String title, String comment, SymbolInfo[] records) throws IOException {
        // Title, comment, a record count, then each record writes itself. The tag is always sent
        // in long form under METADATA_TAG.
        Body b = body();
        b.out.writeString(title);
        b.out.writeString(comment);
        b.out.writeShort(records.length);
        for (int i = 0; i < records.length; i++) {
            records[i].writeTo(b.out);
        }
        tag(METADATA_TAG, true, b);
    }

    /** DefineMovie (a named external movie). */
    public void tagDefineQuickTimeMovie(int id, String name) throws IOException {
        // DefineMovie body: the id, then the name as a string.
        Body b = body();
        b.out.writeShort(id);
        b.out.writeString(name);
        tag(38, b);
    }

    // ---- raw tags without fields of their own

    /** Protect. */
    public void tagProtect(byte[] data) throws IOException {
        // A raw tag: data is passed unchanged, and null gives an empty body.
        chunk(24, false, data);
    }

    /** Protect. */
    public void writeAttribute(byte[] data) throws IOException {
        // Writes the same Protect tag as tagProtect.
        chunk(24, false, data);
    }

    /** EnableDebugger. */
    public void tagEnableDebugger(byte[] data) throws IOException {
        // Raw EnableDebugger body. The string form is tagEnableDebuggerPassword.
        chunk(58, false, data);
    }

    /** EnableDebugger with a password string. */
    public void tagEnableDebuggerPassword(String password) throws IOException {
        // Same tag code as tagEnableDebugger, with the body built from one string.
        Body b = body();
        b.out.writeString(password);
        tag(58, b);
    }

    /** EnableDebugger2. */
    public void tagEnableDebugger2(byte[] data) throws IOException {
        // Raw body, short form unless the raw writer needs the long form for size.
        chunk(64, false, data);
    }

    /** DebugID. */
    public void tagDebugId(byte[] data) throws IOException {
        // Raw DebugID body.
        chunk(63, false, data);
    }

    /** FileAttributes. */
    public void tagFileAttributes(byte[] data) throws IOException {
        // Raw FileAttributes body.
        chunk(69, false, data);
    }

    /** Metadata. */
    public void tagMetadata(byte[] data) throws IOException {
        // Raw Metadata body.
        chunk(77, false, data);
    }

    /** ExportAssets of a name table. */
    public void writeNameTable(String[] names, int[] ids) throws IOException {
        // No tag of its own: the same ExportAssets layout.
        tagExportAssets(names, ids);
    }

    // ---- images

    /** DefineBitsJPEG2. */
    public void tagDefineBitsJpeg2(int id, byte[] jpeg) throws IOException {
        // Image tags are always sent in long form, whatever their size.
        Body b = body();
        b.out.writeShort(id);
        b.out.writeBytes(jpeg);
        tag(21, true, b);
    }

    /** DefineBits (uses the JPEGTables). */
    public void tagDefineBits(int id, byte[] jpeg) throws IOException {
        // Holds only the id and image data. The tables come from a separate JPEGTables tag.
        Body b = body();
        b.out.writeShort(id);
        b.out.writeBytes(jpeg);
        tag(6, true, b);
    }

    /** JPEGTables. */
    public void tagJpegTables(byte[] tables) throws IOException {
        // Raw tables, forced to long form like the image tags.
        chunk(8, true, tables);
    }

    /** DefineBitsJPEG3: JPEG data and zlib alpha. */
    public void tagDefineBitsJpeg3(int id, byte[] jpeg, byte[] alpha) throws IOException {
        // The JPEG length comes before the JPEG bytes so a reader can find where the alpha data
        // begins. The alpha bytes are copied as given, with no deflating here.
        Body b = body();
        b.out.writeShort(id);
        b.out.writeInt(jpeg.length);
        b.out.writeBytes(jpeg);
        b.out.writeBytes(alpha);
        tag(35, true, b);
    }

    /**
     * DefineBitsLossless of the format (3 colour-mapped, 4 15-bit, 5 32-bit) from the palette
     * (format 3 only) and the pixels in SWF layout.
     */
    public void tagDefineBitsLossless(int id, int format, int width, int height, RgbColor[] palette,
            byte[] pixels) throws IOException {
        // Same path as the alpha version, except palette colours are written without alpha.
        writeLossless(id, format, width, height, palette, pixels, false);
    }

    /** DefineBitsLossless2: as tagDefineBitsLossless, with alpha. */
    public void tagDefineBitsLossless2(int id, int format, int width, int height, RgbColor[] palette,
            byte[] pixels) throws IOException {
        // With alpha, palette colours are written with their alpha component.
        writeLossless(id, format, width, height, palette, pixels, true);
    }

    protected void writeLossless(int id, int format, int width, int height, RgbColor[] palette,
            byte[] pixels, boolean alpha) throws IOException {
        // Builds the uncompressed payload: the palette first (format 3 only), then the pixels. The
        // whole payload is then deflated in one piece.
        Body data = body();
        int colors = 0;
        // The palette goes in only for format 3 with a palette given. Otherwise the colour count
        // stays 0.
        if (format == 3 && palette != null) {
            colors = palette.length;
            for (int i = 0; i < palette.length; i++) {
                if (alpha) palette[i].writeWithAlpha(data.out);
                else palette[i].write(data.out);
            }
        }
        data.out.writeBytes(pixels);
        // The compressed bytes and palette size go to the zlib entry point, which writes the
        // header.
        tagDefineBitsLosslessData(id, format, width, height, colors, deflate(data.toByteArray()), alpha);
    }

    /** DefineBitsLossless/2 from zlib data; colorCount counts the palette of format 3. */
    public void tagDefineBitsLosslessData(int id, int format, int width, int height, int colorCount, byte[] zlibData,
            boolean alpha) throws IOException {
        Body b = body();
        b.out.writeShort(id);
        b.out.writeByte(format);
        b.out.writeShort(width);
        b.out.writeShort(height);
        // The table size is stored minus one. For example, a 256-colour palette writes 255. Only
        // format 3 has this byte.
        if (format == 3) b.out.writeByte(colorCount - 1);
        b.out.writeBytes(zlibData);
        // The alpha flag alone chooses DefineBitsLossless2 (36) or DefineBitsLossless (20).
        tag(alpha ? 36 : 20, true, b);
    }

    // ---- sounds

    /** DefineSound. */
    public void tagDefineSound(int id, int format, int rate, boolean is16Bit, boolean stereo,
            int sampleCount, byte[] data) throws IOException {
        // The four sound format fields take 4 + 2 + 1 + 1 = 8 bits, one byte, before the sample
        // count.
        Body b = body();
        b.out.writeShort(id);
        b.out.writeBitsLong(4, format);
        b.out.writeBitsLong(2, rate);
        b.out.writeBitsLong(1, is16Bit ? 1 : 0);
        b.out.writeBitsLong(1, stereo ? 1 : 0);
        b.out.writeInt(sampleCount);
        b.out.writeBytes(data);
        tag(14, true, b);
    }

    /**
     * Each optional field has a presence bit. A start or end point counts only when it is 0 or
     * more, a loop count only when it is not 1, and an envelope only when it has points. Example:
     * loop count 3 with a 2-point envelope gives 0x08|0x04 = 0x0C, then the loop count, then 2,
     * then both points.
     */
    protected void writeSoundInfo(BinaryOutput o, SoundInfo info) throws IOException {
        EnvelopePoint[] envelope = info.getEnvelopes();
        boolean hasEnvelope = envelope != null && envelope.length > 0;
        int flags = (info.isStopPlaying() ? 0x20 : 0) | (info.isUniquePlay() ? 0x10 : 0)
                | (hasEnvelope ? 0x08 : 0) | (info.getLoopCount() != 1 ? 0x04 : 0)
                | (info.getEndPoint() >= 0 ? 0x02 : 0) | (info.getStartPoint() >= 0 ? 0x01 : 0);
        o.writeByte(flags);
        // The optional fields follow in low-bit-first order: start, end, loops, envelope.
        if (info.getStartPoint() >= 0) o.writeInt(info.getStartPoint());
        if (info.getEndPoint() >= 0) o.writeInt(info.getEndPoint());
        if (info.getLoopCount() != 1) o.writeShort(info.getLoopCount());
        if (hasEnvelope) {
            // The envelope point count is written as one byte before the points.
            o.writeByte(envelope.length);
            for (int i = 0; i < envelope.length; i++) {
                o.writeInt(envelope[i].mark);
                o.writeShort(envelope[i].leftVolume);
                o.writeShort(envelope[i].rightVolume);
            }
        }
    }

    /** StartSound. */
    public void tagStartSound(int soundId, SoundInfo info) throws IOException {
        Body b = body();
        b.out.writeShort(soundId);
        // A default info is written when none is given, so the record is never missing.
        writeSoundInfo(b.out, info != null ? info : new SoundInfo(false, false, null, -1, -1, 1));
        tag(15, b);
    }

    /** DefineButtonSound: four states, each a sound id (0 = none) and its info. */
    public void tagDefineButtonSound(int id, int s0, SoundInfo i0, int s1, SoundInfo i1, int s2, SoundInfo i2,
            int s3, SoundInfo i3) throws IOException {
        // Each of the four states writes its sound id. The info follows only for a non-zero id, so
        // a state with id 0 takes just its id.
        Body b = body();
        b.out.writeShort(id);
        int[] sounds = { s0, s1, s2, s3 };
        SoundInfo[] infos = { i0, i1, i2, i3 };
        for (int i = 0; i < 4; i++) {
            b.out.writeShort(sounds[i]);
            if (sounds[i] != 0) {
                // As in tagStartSound, a missing info for a real sound gets the default.
                writeSoundInfo(b.out, infos[i] != null ? infos[i] : new SoundInfo(false, false, null, -1, -1, 1));
            }
        }
        tag(17, b);
    }

    /**
     * Shared by SoundStreamHead and SoundStreamHead2, which differ only in tag code. Four zero
     * bits lead, then the playback fields, then the stream fields.
     */
    protected void writeStreamHead(int code, int playbackRate, boolean playback16, boolean playbackStereo,
            int format, int streamRate, boolean stream16, boolean streamStereo, int samples) throws IOException {
        Body b = body();
        b.out.writeBitsLong(4, 0);
        b.out.writeBitsLong(2, playbackRate);
        b.out.writeBitsLong(1, playback16 ? 1 : 0);
        b.out.writeBitsLong(1, playbackStereo ? 1 : 0);
        b.out.writeBitsLong(4, format);
        b.out.writeBitsLong(2, streamRate);
        b.out.writeBitsLong(1, stream16 ? 1 : 0);
        b.out.writeBitsLong(1, streamStereo ? 1 : 0);
        b.out.writeShort(samples);
        // For format 2 an extra zero short follows the sample count.
        if (format == 2) b.out.writeShort(0);
        tag(code, b);
    }

    /** SoundStreamHead. */
    public void tagSoundStreamHead(int playbackRate, boolean playback16, boolean playbackStereo, int format,
            int streamRate, boolean stream16, boolean streamStereo, int samples) throws IOException {
        // Tag code 18. The fields are laid out by writeStreamHead.
        writeStreamHead(18, playbackRate, playback16, playbackStereo, format, streamRate, stream16,
                streamStereo, samples);
    }

    /** SoundStreamHead2. */
    public void tagSoundStreamHead2(int playbackRate, boolean playback16, boolean playbackStereo, int format,
            int streamRate, boolean stream16, boolean streamStereo, int samples) throws IOException {
        // Tag code 45, same layout as SoundStreamHead.
        writeStreamHead(45, playbackRate, playback16, playbackStereo, format, streamRate, stream16,
                streamStereo, samples);
    }

    /** SoundStreamBlock. */
    public void tagSoundStreamBlock(byte[] block) throws IOException {
        // Stream blocks are raw and always in long form.
        chunk(19, true, block);
    }

    // ---- video

    /** DefineVideoStream: the rest holds the flags and codec bytes. */
    public void tagDefineVideoStream(int id, int frames, int width, int height, byte[] rest) throws IOException {
        // The four leading fields come from the arguments. The rest is copied unchanged.
        Body b = body();
        b.out.writeShort(id);
        b.out.writeShort(frames);
        b.out.writeShort(width);
        b.out.writeShort(height);
        b.out.writeBytes(rest);
        tag(60, b);
    }

    /** VideoFrame: the rest holds the frame number and data. */
    public void tagVideoFrame(int streamId, byte[] rest) throws IOException {
        // Frames are always sent in long form. The stream id comes before the raw rest.
        Body b = body();
        b.out.writeShort(streamId);
        b.out.writeBytes(rest);
        tag(61, true, b);
    }

    // ---- buttons

    /** DefineButton: layers (ButtonLayer) and one action block. */
    public CodeVisitor tagDefineButton(final int id, final Vector layers) throws IOException {
        // Opened, so the button is written even with no action block. Only the first block is
        // used, and any later blocks are ignored.
        return new ActionSink() {
            protected void write() throws IOException {
                Body b = body();
                b.out.writeShort(id);
                ButtonLayer.writeAll(b.out, layers);
                if (blocks.size() > 0) {
                    b.out.writeBytes(((Block) blocks.get(0)).code);
                } else {
                    // With no block, a single zero byte takes the place of the actions.
                    b.out.writeByte(0);
                }
                tag(7, b);
            }
        }.open();
    }

    /** DefineButton2: layers (CxformButtonLayer) and one action block per condition. */
    public CodeVisitor tagDefineButton2(final int id, final boolean menu, final Vector layers)
            throws IOException {
        // The layers are encoded into their own buffer first, so their length is known before the
        // action offset is written.
        return new ActionSink() {
            protected void write() throws IOException {
                Body records = body();
                CxformButtonLayer.writeAll(records.out, layers);
                byte[] layerBytes = records.toByteArray();
                Body b = body();
                b.out.writeShort(id);
                b.out.writeByte(menu ? 0x01 : 0);
                // The action offset counts the offset field itself. For example, 30 layer bytes
                // give 32. It is 0 when the button has no actions.
                b.out.writeShort(blocks.size() > 0 ? layerBytes.length + 2 : 0);
                b.out.writeBytes(layerBytes);
                for (int i = 0; i < blocks.size(); i++) {
                    Block block = (Block) blocks.get(i);
                    // Each condition record's offset covers its code plus the 4 bytes of the
                    // offset and flags shorts. For example, 20 bytes of code give 24. The last
                    // record writes 0.
                    b.out.writeShort(i + 1 < blocks.size() ? block.code.length + 4 : 0);
                    b.out.writeShort(block.flags);
                    b.out.writeBytes(block.code);
                }
                tag(34, b);
            }
        }.open();
    }

    /** DefineButtonCxform. */
    public void tagDefineButtonCxform(int id, ColorTransform cx) throws IOException {
        // DefineButtonCxform body: the button id, then its colour transform.
        Body b = body();
        b.out.writeShort(id);
        cx.writeColorTransform(b.out);
        tag(23, b);
    }

    // ---- shapes

    /** DefineShape. */
    public ShapeWriter tagDefineShape(int id, Rect bounds) throws IOException {
        // The level chooses the style form: 1 and 2 write colours without alpha, and 3 writes them
        // with alpha. Levels above 1 allow extended style counts.
        return new ShapeSink(2, id, bounds, null, 1);
    }

    /** DefineShape2. */
    public ShapeWriter tagDefineShape2(int id, Rect bounds) throws IOException {
        return new ShapeSink(22, id, bounds, null, 2);
    }

    /** DefineShape3. */
    public ShapeWriter tagDefineShape3(int id, Rect bounds) throws IOException {
        return new ShapeSink(32, id, bounds, null, 3);
    }

    /** DefineMorphShape: the start shape, then the end shape. */
    public ShapeWriter tagDefineMorphShape(int id, Rect start, Rect end) throws IOException {
        // The morph uses level 3, and a second endShape call is needed before its tag appears.
        return new ShapeSink(46, id, start, end, 3);
    }

    /** Shape records of one shape: styles, style changes and edges. */
    protected static class Records {
        /**
         * The initial styles, filled until the first record starts. Later styles go to newFills
         * and newLines.
         */
        List fills = new ArrayList();
        List lines = new ArrayList();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryOutput out = new BinaryOutput(bytes);
        /**
         * Set by the first start(). After that, style widths are fixed and further styles open a
         * new style group.
         */
        boolean started;
        int fillBits;
        int lineBits;
        /**
         * Non-null once a new style group is pending. When it is created, both lists are created
         * together.
         */
        List newFills;
        List newLines;
        /**
         * The move and style selections wait here until the next edge or end. A selection of -1
         * means unchanged.
         */
        boolean moved;
        int moveX, moveY;
        int fill0 = -1, fill1 = -1, line = -1;
        /** For glyphs: the fill style index that the first move selects. */
        int glyphFill = 0;

        /**
         * Before start, a fill joins the initial list. After start, it opens or extends a new
         * style group, so the edge data written so far keeps its style widths.
         */
        void addFill(Object fill) {
            if (newFills != null) newFills.add(fill);
            else if (started) { newFills = new ArrayList(); newLines = new ArrayList(); newFills.add(fill); }
            else fills.add(fill);
        }

        void addLine(Object line) {
            if (newLines != null) newLines.add(line);
            else if (started) { newFills = new ArrayList(); newLines = new ArrayList(); newLines.add(line); }
            else lines.add(line);
        }

        /**
         * Runs once. The fill and line index widths come from the initial style counts. For
         * example, 3 fills and 1 line give widths 2 and 1. These bits open the edge bytes, and the
         * style arrays are placed before them separately.
         */
        void start() throws IOException {
            if (!started) {
                started = true;
                fillBits = unsignedBits(fills.size());
                lineBits = unsignedBits(lines.size());
                out.writeBitsLong(4, fillBits);
                out.writeBitsLong(4, lineBits);
            }
        }

        /** Writes the pending new styles and style changes as style change records. */
        void change(StyleWriter styles) throws IOException {
            // start() runs first, so the width fields always come before any record.
            start();
            if (newFills != null) {
                // A record with only the new-styles bit set. The style arrays are byte-aligned, so
                // the bit buffer is flushed before writeStyles.
                out.writeBitsLong(1, 0);
                out.writeBitsLong(5, 0x10);
                out.flushBitBuffer();
                styles.writeStyles(out, newFills, newLines);
                // Indices after the new group use widths sized to the new group, not the initial
                // one.
                fillBits = unsignedBits(newFills.size());
                lineBits = unsignedBits(newLines.size());
                out.writeBitsLong(4, fillBits);
                out.writeBitsLong(4, lineBits);
                newFills = null;
                newLines = null;
            }
            // In a glyph, the first move also selects the placeholder fill as fill 0. glyphFill is
            // then cleared, so only the first move does this.
            if (glyphFill > 0 && moved) {
                fill0 = glyphFill;
                glyphFill = 0;
            }
            // Example: a move with a line selection gives 0x09. The move field comes first, then
            // fill 0, fill 1 and the line.
            int flags = (moved ? 0x01 : 0) | (fill0 >= 0 ? 0x02 : 0) | (fill1 >= 0 ? 0x04 : 0)
                    | (line >= 0 ? 0x08 : 0);
            // With nothing pending, no record is written. Six zero bits are what end() uses as the
            // end marker, so an empty change record would end the shape early.
            if (flags == 0) return;
            out.writeBitsLong(1, 0);
            out.writeBitsLong(5, flags);
            if (moved) {
                // Both coordinates share one width, the larger of their signed lengths, written in
                // a 5-bit field.
                int bits = Math.max(BinaryOutput.signedBitLength(moveX), BinaryOutput.signedBitLength(moveY));
                out.writeBitsLong(5, bits);
                out.writeBits(bits, moveX);
                out.writeBits(bits, moveY);
            }
            if (fill0 >= 0) out.writeBitsLong(fillBits, fill0);
            if (fill1 >= 0) out.writeBitsLong(fillBits, fill1);
            if (line >= 0) out.writeBitsLong(lineBits, line);
            // Resetting makes each selection or move apply once. A later edge with no new calls
            // writes no change record.
            moved = false;
            fill0 = fill1 = line = -1;
        }

        void lineTo(StyleWriter styles, int dx, int dy) throws IOException {
            change(styles);
            // The width field stores bits minus 2, so at least 2 bits are used. A zero-length edge
            // still encodes.
            int bits = Math.max(2, Math.max(BinaryOutput.signedBitLength(dx), BinaryOutput.signedBitLength(dy)));
            // Two bits mark a straight edge: edge flag, then straight flag.
            out.writeBitsLong(2, 3);
            out.writeBitsLong(4, bits - 2);
            // Both deltas non-zero: the general flag is set and both values are written. Otherwise
            // one flag bit and a vertical bit select a single delta.
            if (dx != 0 && dy != 0) {
                out.writeBitsLong(1, 1);
                out.writeBits(bits, dx);
                out.writeBits(bits, dy);
            } else if (dx == 0) {
                out.writeBitsLong(2, 1);
                out.writeBits(bits, dy);
            } else {
                out.writeBitsLong(2, 0);
                out.writeBits(bits, dx);
            }
        }

        void curveTo(StyleWriter styles, int cx, int cy, int ax, int ay) throws IOException {
            change(styles);
            // All four deltas share the widest signed length, with the same minimum of 2 bits as
            // straight edges.
            int bits = Math.max(Math.max(BinaryOutput.signedBitLength(cx), BinaryOutput.signedBitLength(cy)),
                    Math.max(BinaryOutput.signedBitLength(ax), BinaryOutput.signedBitLength(ay)));
            bits = Math.max(2, bits);
            // Edge flag set, straight flag clear: a curve.
            out.writeBitsLong(2, 2);
            out.writeBitsLong(4, bits - 2);
            out.writeBits(bits, cx);
            out.writeBits(bits, cy);
            out.writeBits(bits, ax);
            out.writeBits(bits, ay);
        }

        /**
         * Pending moves or selections are written first, then six zero bits end the shape. The
         * final flush pads to a whole byte. The result starts with the width fields from start().
         */
        byte[] end(StyleWriter styles) throws IOException {
            change(styles);
            out.writeBitsLong(6, 0);
            out.flush();
            return bytes.toByteArray();
        }
    }

    /** Writes style arrays in the form of the tag being written. */
    protected interface StyleWriter {
        /**
         * Records calls this for each new style group, so the owner chooses how styles are
         * written. GlyphSink writes none.
         */
        void writeStyles(BinaryOutput out, List fills, List lines) throws IOException;
    }

    /** A line style: width in twips and colour. */
    protected static class LineSpec {
        /**
         * Written as a short width then the colour. Alpha is included at level 3 and in morph
         * pairs.
         */
        int width;
        RgbColor color;

        LineSpec(int width, RgbColor color) {
            this.width = width;
            this.color = color;
        }
    }

    /** Encoder of one DefineShape/2/3 or (two shapes) DefineMorphShape. */
    protected class ShapeSink implements ShapeWriter, StyleWriter {
        int code;
        int id;
        Rect bounds;
        /**
         * Non-null only for DefineMorphShape, whose end bounds follow the start bounds.
         */
        Rect endBounds;
        /**
         * Fixed by the tag method: 1, 2 or 3.
         */
        int level;
        /**
         * Receives the style and edge calls. For a morph it is replaced after the first shape
         * ends.
         */
        Records records = new Records();
        /**
         * The morph's first shape, kept from its endShape until the second one ends.
         */
        Records start;

        ShapeSink(int code, int id, Rect bounds, Rect endBounds, int level) {
            this.code = code;
            this.id = id;
            this.bounds = bounds;
            this.endBounds = endBounds;
            this.level = level;
        }

        /**
         * Used both for the initial styles in endShape and for new style groups inside
         * Records.change.
         */
        public void writeStyles(BinaryOutput o, List fills, List lines) throws IOException {
            writeCount(o, fills.size());
            for (int i = 0; i < fills.size(); i++) {
                ((FillSpec) fills.get(i)).write(o, level >= 3);
            }
            writeCount(o, lines.size());
            for (int i = 0; i < lines.size(); i++) {
                LineSpec l = (LineSpec) lines.get(i);
                o.writeShort(l.width);
                if (level >= 3) l.color.writeWithAlpha(o);
                else l.color.write(o);
            }
        }

        void writeCount(BinaryOutput o, int count) throws IOException {
            // From level 2, counts of 255 and over use 0xFF followed by a short. For example, 300
            // fills in DefineShape2 give 0xFF then 300. Level 1 always writes a single byte.
            if (count >= 0xFF && level > 1) {
                o.writeByte(0xFF);
                o.writeShort(count);
            } else {
                o.writeByte(count);
            }
        }

        public void addSolidFill(RgbColor color) throws IOException {
            // Styles go through Records, which puts them in the initial or a new group depending
            // on whether edges have begun.
            records.addFill(new FillSpec(color));
        }

        public void addGradientFill(TransformMatrix matrix, int[] ratios, RgbColor[] colors, boolean radial)
                throws IOException {
            records.addFill(new FillSpec(matrix, ratios, colors, radial));
        }

        public void addBitmapFill(int bitmap, TransformMatrix matrix, boolean clipped) throws IOException {
            records.addFill(new FillSpec(bitmap, matrix, clipped));
        }

        public void addStrokeStyle(int width, RgbColor color) throws IOException {
            records.addLine(new LineSpec(width, color));
        }

        /** New styles follow. */
        public void newStyles(boolean fills, int fillCount, boolean lines, int lineCount, boolean advanced,
                int bits) throws IOException {
            // The arguments are ignored. A new group is opened only once edges have started and
            // none is open yet. Before that, styles stay in the initial lists.
            if (records.started && records.newFills == null) {
                records.newFills = new ArrayList();
                records.newLines = new ArrayList();
            }
        }

        public void selectFillStyle0(int fill0) throws IOException {
            // Stored until the next edge or end, when Records.change writes it.
            records.fill0 = fill0;
        }

        public void selectFillStyle1(int fill1) throws IOException {
            records.fill1 = fill1;
        }

        public void selectLineStyle(int line) throws IOException {
            records.line = line;
        }

        public void moveTo(int x, int y) throws IOException {
            // Coordinates are absolute, stored until the next change record.
            records.moved = true;
            records.moveX = x;
            records.moveY = y;
        }

        /**
         * Delegates with this as the StyleWriter, so pending new styles are written in this
         * shape's form.
         */
        public void lineTo(int dx, int dy) throws IOException {
            records.lineTo(this, dx, dy);
        }

        public void curveTo(int cx, int cy, int ax, int ay) throws IOException {
            records.curveTo(this, cx, cy, ax, ay);
        }

        /**
         * For a morph, the first call only stores the start shape and begins a new Records for the
         * end shape. The tag is written on the second call.
         */
        public void endShape() throws IOException {
            if (code == 46 && start == null) {
                start = records;
                records = new Records();
                return;
            }
            Body b = body();
            b.out.writeShort(id);
            bounds.writeTo(b.out);
            // Morph body: both bounds, the offset to the end edges, the paired styles, then the
            // start edges and end edges.
            if (code == 46) {
                endBounds.writeTo(b.out);
                // Both shapes are ended before their lengths are needed for the offset.
                byte[] startEdges = start.end(this);
                byte[] endEdges = records.end(this);
                Body styles = body();
                writeMorphStyles(styles.out, start, records);
                byte[] styleBytes = styles.toByteArray();
                // The offset covers the styles and the start edges, pointing at where the end
                // edges begin.
                b.out.writeInt(styleBytes.length + startEdges.length);
                b.out.writeBytes(styleBytes);
                b.out.writeBytes(startEdges);
                b.out.writeBytes(endEdges);
            } else {
                // Plain shapes: the initial style arrays go before the edge bytes, which begin
                // with the width fields.
                byte[] edges = records.end(this);
                writeStyles(b.out, records.fills, records.lines);
                b.out.writeBytes(edges);
            }
            // Shape tags are always sent in long form.
            tag(code, true, b);
        }

        /**
         * Each start style is paired with the one at the same index in the end shape. The end
         * shape needs at least as many fills and lines, or the lookup throws. The counts come from
         * the start shape, and colours are always written with alpha.
         */
        void writeMorphStyles(BinaryOutput o, Records from, Records to) throws IOException {
            writeCount(o, from.fills.size());
            for (int i = 0; i < from.fills.size(); i++) {
                FillSpec.writePair(o, (FillSpec) from.fills.get(i), (FillSpec) to.fills.get(i));
            }
            writeCount(o, from.lines.size());
            for (int i = 0; i < from.lines.size(); i++) {
                LineSpec a = (LineSpec) from.lines.get(i);
                LineSpec z = (LineSpec) to.lines.get(i);
                o.writeShort(a.width);
                o.writeShort(z.width);
                a.color.writeWithAlpha(o);
                z.color.writeWithAlpha(o);
            }
        }
    }

    // ---- fonts

    /** DefineFont: the glyph outlines, one endShape after each. */
    public OutlineWriter tagDefineFont(int id, int count) throws IOException {
        // Without a Font2, the glyphs are written as DefineFont once count outlines have ended.
        return new GlyphSink(id, count, null);
    }

    /** DefineFont2 with its codes and, when advances are given, the layout. */
    public OutlineWriter tagDefineFont2(final int id, final int flags, final int language, final String name,
            final int count, final int ascent, final int descent, final int leading, final int[] codes,
            final int[] advances, final Rect[] bounds, final int[] kernFrom, final int[] kernTo,
            final int[] kernAdjust) throws IOException {
        return new GlyphSink(id, count, new Font2() {
            public void write(List glyphs) throws IOException {
                int total = 0;
                // Sums the glyph byte lengths to decide the width of the offset table.
                for (int i = 0; i < glyphs.size(); i++) total += ((byte[]) glyphs.get(i)).length;
                // Offsets are wide when the caller asks for it, or when a short table cannot reach
                // the data. Example: 10 glyphs totalling 65000 bytes give 22 + 65000 = 65022,
                // which is at most 0xFFFF, so short offsets are used.
                boolean wide = (flags & 0x08) != 0 || (count + 1) * 2 + total > 0xFFFF;
                boolean wideCodes = (flags & 0x04) != 0;
                // The caller's 0x80 bit is replaced by whether advances are given. 0x08 is added
                // whenever wide offsets were chosen.
                int f = (flags & ~0x80) | (wide ? 0x08 : 0) | (advances != null ? 0x80 : 0);
                Body b = body();
                b.out.writeShort(id);
                b.out.writeByte(f);
                b.out.writeByte(language);
                // A null name is written as an empty one. The byte length, not the character
                // count, comes first.
                byte[] nameBytes = encode(name != null ? name : "");
                b.out.writeByte(nameBytes.length);
                b.out.writeBytes(nameBytes);
                b.out.writeShort(count);
                // count + 1 entries: one per glyph plus the final end offset. For example, with
                // count 3 and short offsets, glyphs of 10, 12 and 6 bytes give 8, 18, 30 and 36.
                int offset = (count + 1) * (wide ? 4 : 2);
                for (int i = 0; i <= glyphs.size(); i++) {
                    if (wide) b.out.writeInt(offset);
                    else b.out.writeShort(offset);
                    if (i < glyphs.size()) offset += ((byte[]) glyphs.get(i)).length;
                }
                for (int i = 0; i < glyphs.size(); i++) b.out.writeBytes((byte[]) glyphs.get(i));
                // One code per glyph. Missing or short code arrays are padded with 0.
                for (int i = 0; i < count; i++) {
                    int c = codes != null && i < codes.length ? codes[i] : 0;
                    if (wideCodes) b.out.writeShort(c);
                    else b.out.writeByte(c);
                }
                // The layout section is written only with advances. It also reads bounds when
                // given, and kernTo and kernAdjust at every kernFrom index.
                if (advances != null) {
                    b.out.writeShort(ascent);
                    b.out.writeShort(descent);
                    b.out.writeShort(leading);
                    for (int i = 0; i < count; i++) b.out.writeShort(advances[i]);
                    for (int i = 0; i < count; i++) {
                        (bounds != null && bounds[i] != null ? bounds[i] : new Rect(0, 0, 0, 0)).writeTo(b.out);
                    }
                    int kernings = kernFrom != null ? kernFrom.length : 0;
                    b.out.writeShort(kernings);
                    for (int i = 0; i < kernings; i++) {
                        if (wideCodes) {
                            b.out.writeShort(kernFrom[i]);
                            b.out.writeShort(kernTo[i]);
                        } else {
                            b.out.writeByte(kernFrom[i]);
                            b.out.writeByte(kernTo[i]);
                        }
                        b.out.writeShort(kernAdjust[i]);
                    }
                }
                tag(48, true, b);
            }
        });
    }

    /**
     * Lets GlyphSink leave the writing of the final tag to DefineFont2.
     */
    protected interface Font2 {
        void write(List glyphs) throws IOException;
    }

    /** Collects glyph outlines and writes the font after the last one. */
    protected class GlyphSink implements OutlineWriter, StyleWriter {
        int id;
        int count;
        Font2 font2;
        List glyphs = new ArrayList();
        /**
         * Runs before the constructor body. The first glyph's Records is ready before any outline
         * call.
         */
        Records records = newGlyph();

        GlyphSink(int id, int count, Font2 font2) {
            this.id = id;
            this.count = count;
            this.font2 = font2;
        }

        /**
         * One placeholder fill makes the fill width unsignedBits(1) = 1 and the line width 0.
         * glyphFill 1 makes the first move select that fill.
         */
        Records newGlyph() {
            Records r = new Records();
            r.fills.add(null);
            r.glyphFill = 1;
            return r;
        }

        /**
         * Glyphs carry no style arrays. This sink has no style calls, so no new group can arise.
         */
        public void writeStyles(BinaryOutput o, List fills, List lines) {
        }

        public void moveTo(int x, int y) throws IOException {
            records.moved = true;
            records.moveX = x;
            records.moveY = y;
        }

        public void lineTo(int dx, int dy) throws IOException {
            records.lineTo(this, dx, dy);
        }

        public void curveTo(int cx, int cy, int ax, int ay) throws IOException {
            records.curveTo(this, cx, cy, ax, ay);
        }

        public void endShape() throws IOException {
            // Each endShape ends one glyph and starts a fresh Records. With count 0 nothing is
            // added and the font is written at once with no glyphs.
            if (count > 0) {
                glyphs.add(records.end(this));
                records = newGlyph();
            }
            // The tag waits until count glyphs have ended.
            if (glyphs.size() < count) return;
            if (font2 != null) {
                font2.write(glyphs);
                return;
            }
            Body b = body();
            b.out.writeShort(id);
            // Offsets start past the table of count shorts. For example, 2 glyphs of 7 and 9 bytes
            // give 4 and 11.
            int offset = count * 2;
            for (int i = 0; i < glyphs.size(); i++) {
                b.out.writeShort(offset);
                offset += ((byte[]) glyphs.get(i)).length;
            }
            for (int i = 0; i < glyphs.size(); i++) b.out.writeBytes((byte[]) glyphs.get(i));
            tag(10, true, b);
        }
    }

    /** DefineFontInfo (language 0 and no wide-code flag) or DefineFontInfo2. */
    public void tagDefineFontInfo(int id, String name, int flags, int[] codes, int language) throws IOException {
        Body b = body();
        b.out.writeShort(id);
        byte[] nameBytes = encode(name != null ? name : "");
        b.out.writeByte(nameBytes.length);
        b.out.writeBytes(nameBytes);
        b.out.writeByte(flags);
        // A non-zero language selects DefineFontInfo2, which writes the language byte and always
        // uses short codes.
        boolean info2 = language != 0;
        if (info2) b.out.writeByte(language);
        // Without the language, the 0x01 flag alone chooses short codes over byte codes.
        boolean wide = info2 || (flags & 0x01) != 0;
        for (int i = 0; i < codes.length; i++) {
            if (wide) b.out.writeShort(codes[i]);
            else b.out.writeByte(codes[i]);
        }
        tag(info2 ? 62 : 13, b);
    }

    // ---- texts

    /** DefineText. */
    public TextRecordWriter tagDefineText(int id, Rect bounds, TransformMatrix matrix) throws IOException {
        return new TextSink(11, id, bounds, matrix);
    }

    /** DefineText2 (colours with alpha). */
    public TextRecordWriter tagDefineText2(int id, Rect bounds, TransformMatrix matrix) throws IOException {
        return new TextSink(33, id, bounds, matrix);
    }

    /** One text record. */
    protected static class TextRecordData {
        /**
         * A font of -1 means no font change. The height is written only alongside a font.
         */
        int font = -1, height;
        RgbColor color;
        boolean hasX, hasY;
        int x, y;
        int[] glyphs, advances;
    }

    /**
     * Each call sets a field of the current record. writeArrays then closes that record and starts
     * a new one. Nothing is written until finish.
     */
    protected class TextSink implements TextRecordWriter {
        int code;
        int id;
        Rect bounds;
        TransformMatrix matrix;
        List records = new ArrayList();
        TextRecordData current = new TextRecordData();

        TextSink(int code, int id, Rect bounds, TransformMatrix matrix) {
            this.code = code;
            this.id = id;
            this.bounds = bounds;
            this.matrix = matrix;
        }

        /** The font and height of the record. */
        public void moveTo(int font, int height) {
            // Marks this record as changing the font. Its height goes with it.
            current.font = font;
            current.height = height;
        }

        public void writeObject(RgbColor color) {
            // Any non-null colour sets the record's colour flag.
            current.color = color;
        }

        public void writeInt(int x) {
            // Sets the x offset flag. The value is written as a short.
            current.hasX = true;
            current.x = x;
        }

        public void writeByte(int y) {
            // Sets the y offset flag. The value is written as a short.
            current.hasY = true;
            current.y = y;
        }

        public void writeArrays(int[] glyphs, int[] advances) {
            current.glyphs = glyphs;
            current.advances = advances;
            // Only records closed here are written. Settings made after the last writeArrays are
            // dropped.
            records.add(current);
            current = new TextRecordData();
        }

        public void finish() throws IOException {
            // The bit widths are the largest needed over every glyph in every record. For example,
            // glyph indices up to 5 need 3 bits. Each advances array must be at least as long as
            // its glyphs array.
            int glyphBits = 0;
            int advanceBits = 0;
            for (Iterator it = records.iterator(); it.hasNext(); ) {
                TextRecordData r = (TextRecordData) it.next();
                for (int i = 0; i < r.glyphs.length; i++) {
                    glyphBits = Math.max(glyphBits, unsignedBits(r.glyphs[i]));
                    advanceBits = Math.max(advanceBits, BinaryOutput.signedBitLength(r.advances[i]));
                }
            }
            Body b = body();
            b.out.writeShort(id);
            bounds.writeTo(b.out);
            (matrix != null ? matrix : new TransformMatrix()).write(b.out);
            b.out.writeByte(glyphBits);
            b.out.writeByte(advanceBits);
            for (Iterator it = records.iterator(); it.hasNext(); ) {
                TextRecordData r = (TextRecordData) it.next();
                // 0x80 marks a style record, and the other bits follow the fields set. Example: a
                // font and x only give 0x89.
                int flags = 0x80 | (r.font >= 0 ? 0x08 : 0) | (r.color != null ? 0x04 : 0)
                        | (r.hasY ? 0x02 : 0) | (r.hasX ? 0x01 : 0);
                b.out.writeByte(flags);
                if (r.font >= 0) b.out.writeShort(r.font);
                if (r.color != null) {
                    // DefineText2 writes colours with alpha. DefineText writes them without.
                    if (code == 33) r.color.writeWithAlpha(b.out);
                    else r.color.write(b.out);
                }
                if (r.hasX) b.out.writeShort(r.x);
                if (r.hasY) b.out.writeShort(r.y);
                if (r.font >= 0) b.out.writeShort(r.height);
                // The glyph count is one byte, and each entry pairs an unsigned index with a
                // signed advance.
                b.out.writeByte(r.glyphs.length);
                for (int i = 0; i < r.glyphs.length; i++) {
                    b.out.writeBitsLong(glyphBits, r.glyphs[i]);
                    b.out.writeBits(advanceBits, r.advances[i]);
                }
                // Each record's bit-packed entries are padded to a byte before the next record.
                b.out.flushBitBuffer();
            }
            // A zero byte ends the record list.
            b.out.writeByte(0);
            tag(code, true, b);
        }
    }

    /**
     * DefineEditText; the flags are the SWF field and say which values are written, except the
     * font flag, which is set when a font id is given.
     */
    public void tagDefineEditText(int id, String variable, String text, Rect bounds, int flags, RgbColor color,
            int align, int font, int height, int maxLength, int left, int right, int indent, int leading)
            throws IOException {
        // A font id above 0 forces the font flag. Font 0 leaves the caller's flag as it is.
        if (font > 0) flags |= 0x01;
        Body b = body();
        b.out.writeShort(id);
        bounds.writeTo(b.out);
        b.out.writeShort(flags);
        if ((flags & 0x01) != 0) {
            b.out.writeShort(font);
            b.out.writeShort(height);
        }
        // The colour, max length and layout fields are written only when their flag bits are set,
        // in this order.
        if ((flags & 0x04) != 0) color.writeWithAlpha(b.out);
        if ((flags & 0x02) != 0) b.out.writeShort(maxLength);
        if ((flags & 0x2000) != 0) {
            b.out.writeByte(align);
            b.out.writeShort(left);
            b.out.writeShort(right);
            b.out.writeShort(indent);
            b.out.writeShort(leading);
        }
        // The variable name is always written. The initial text is written only under 0x80.
        b.out.writeString(variable != null ? variable : "");
        if ((flags & 0x80) != 0) b.out.writeString(text != null ? text : "");
        tag(37, b);
    }

    // ---- actions

    /** One finished action block with its event or condition flags. */
    protected static class Block {
        /**
         * Event flags for PlaceObject2 or condition flags for DefineButton2. Unused by DoAction.
         */
        int flags;
        byte[] code;

        Block(int flags, byte[] code) {
            this.flags = flags;
            this.code = code;
        }
    }

    /**
     * Action encoder: ActionWriter turns the action calls (or whole blocks given to onBlob) into
     * action bytes, one block per begin(flags); the sink writes its tag when the output is
     * collected.
     */
    protected abstract class ActionSink extends ActionWriter {
        /**
         * Finished blocks, in order. A sink's write() reads them only at collection.
         */
        protected List blocks = new ArrayList();
        /**
         * Flags for the block being built, stored on it when it closes.
         */
        protected int flags;
        /**
         * Makes collectOutput write the tag at most once.
         */
        protected boolean collected;

        protected abstract void write() throws IOException;

        /** Sinks whose tag must be written even when no block comes. */
        protected boolean required;

        /**
         * Takes the writer's version at creation, so a later onFrame does not change an existing
         * sink.
         */
        protected ActionSink() {
            super(SwfStreamWriter.this.version);
        }

        /**
         * Marks the sink as required, so its tag is written even with no block.
         */
        protected ActionSink open() {
            required = true;
            return this;
        }

        {
            // Runs after the superclass constructor. Any earlier uncollected sink is written
            // first, so tags keep the order they were asked for. The constructor declares no
            // IOException, so a failure is wrapped in RuntimeException.
            if (pending != null) {
                try {
                    pending.collectOutput();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            pending = this;
        }

        /**
         * An empty block is dropped. Otherwise its bytes are stored with the current flags, and
         * the writer is reset for the next block.
         */
        protected void closeBlock() {
            if (actions.isEmpty()) return;
            blocks.add(new Block(flags, toByteArray()));
            reset();
        }

        // block structure

        public void begin(int flags) {
            // The previous block is closed under its own flags before the new flags are stored.
            // Swapping the two lines would label it with the next block's flags.
            closeBlock();
            this.flags = flags;
        }

        /** Ends the block with the END action. */
        public void end() {
            // super.end() appends the END action before the block closes, so END belongs to this
            // block.
            super.end();
            closeBlock();
        }

        /** Writes the tag, once. */
        public void collectOutput() throws IOException {
            // Closes any open block even on repeated calls. The tag itself is written only on the
            // first call.
            closeBlock();
            if (!collected) {
                collected = true;
                // Clearing pending before write() keeps chunk() inside write from collecting this
                // sink again.
                if (pending == this) pending = null;
                // Sinks that were not opened and got no blocks write no tag.
                if (required || blocks.size() > 0) write();
            }
        }
    }
}
