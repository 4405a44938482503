/*
 * Decodes the bodies of SWF tags into calls on a tag handler, and runs nested decoders for sprites
 * and their tag bodies. The path starts with onFrame, which sets the shared version and string
 * encoding. Each later writeChunk call then wraps one tag body in a fresh SwfInputStream and sends
 * it by tag code to a read method. Most read methods read every field of the tag before calling
 * the handler, so each call gets complete values. Where the handler returns a sub-writer, shapes,
 * glyphs, text records and action blocks are streamed into that writer. A sprite body gets its own
 * decoder, which inherits the parent's version and encoding and is fed by a TagReader.
 */
package com.talvara;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Turns the body of each SWF tag into the typed calls of the SwfTagWriter given to the
 * constructor. It is the inverse of the tag encoder: shapes, glyphs and text records are replayed
 * on the writers the handler returns, action records go through a CodeDecoder into the action sink
 * the handler returns, and sprites are decoded onto the handler's sub-writer. Tags without a
 * writer method are passed on unchanged through writeChunk. A handler method may return null for a
 * sub-writer, in which case the rest of that tag is skipped.
 */
public class SwfTagDecoder implements RawTagWriter {

    protected static Logger2 log = LogFactory2.getLog(SwfTagDecoder.class);

    /**
     * Receives every decoded call; a decoder made for a sprite holds the sprite's writer here
     * instead of the movie's handler.
     */
    protected SwfTagWriter handler;

    /**
     * Zero until onFrame runs. While it is below 6, clip event flags are read as 16 bits and no
     * key code is taken from clip action records.
     */
    protected int version;

    /**
     * Starts from the configured default and is replaced by UTF-8 for movies above version 5. It
     * is applied to each tag's stream and passed to CodeDecoder and readName, so every string in
     * one movie uses one charset.
     */
    protected String encoding = Configuration.getInstance().getEncoding();

    public SwfTagDecoder(SwfTagWriter handler) {
        // Version and encoding stay at their defaults until onFrame is called or a parent decoder
        // copies them in.
        this.handler = handler;
    }

    /**
     * Strings of movies above version 5 are UTF-8.
     */
    public void onFrame(int version, long fileLength, int width, int height, int frameRate,
            int frameCount, boolean compressed) throws IOException {
        // Stored before the handler is called, so any read method that runs afterwards sees the
        // new version.
        this.version = version;
        if (version > 5)
            encoding = "UTF-8";
        handler.onFrame(version, fileLength, width, height, frameRate, frameCount, compressed);
    }

    /**
     * TagReader sends code 0 with null data at the end of a broken stream; it ends the movie like
     * the End tag does.
     */
    public void writeChunk(int code, boolean isLong, byte[] body) throws IOException {
        // An empty array lets the stream and the body.length arithmetic work; for code 0 only
        // tagEnd is called and nothing is read.
        if (body == null)
            body = new byte[0];
        // A new stream per tag starts at position 0, so getPosition is an offset inside this tag's
        // body and can be compared with body.length.
        SwfInputStream in = new SwfInputStream(body);
        in.setEncoding(encoding);

        switch (code) {
        case 0:
            handler.tagEnd();
            break;
        case 1:
            handler.tagShowFrame();
            break;
        case 2:
        case 22:
        case 32:
            readShape(code, in);
            break;
        case 46:
            readMorphShape(in);
            break;
        case 4:
            readPlace(in, body.length);
            break;
        case 26:
            readPlace2(in);
            break;
        case 5: {
            // Character id comes first, then depth; both are 16-bit.
            int id = in.readUI16();
            handler.tagRemoveObject(id, in.readUI16());
            break;
        }
        case 28:
            handler.tagRemoveObject2(in.readUI16());
            break;
        case 43: {
            String label = in.readString();
            // The trailing byte is read only when bytes remain after the label; a body that ends
            // with the label passes 0.
            handler.tagFrameLabel(label, in.getPosition() < body.length ? in.readUI8() : 0);
            break;
        }
        case 9:
            handler.tagSetBackgroundColor(RgbColor.readRgb(in));
            break;
        case 12: {
            CodeVisitor v = handler.tagDoAction();
            // The whole body is action records, and the block starts with flags 0.
            readActions(v, 0, body);
            closeActions(v);
            break;
        }
        case 59: {
            int sprite = in.readUI16();
            CodeVisitor v = handler.tagDoInitAction(sprite);
            // The first two bytes are the sprite id, so the action bytes are the body minus those
            // 2.
            readActions(v, 0, in.readBytes(body.length - 2));
            closeActions(v);
            break;
        }
        case 10:
            readFont(in, body);
            break;
        case 48:
            readFont2(in, body);
            break;
        case 13:
        case 62:
            readFontInfo(code, in, body.length);
            break;
        case 11:
        case 33:
            readText(code, in);
            break;
        case 37:
            readEditText(in);
            break;
        case 7:
            readButton(in, body.length);
            break;
        case 34:
            readButton2(in, body.length);
            break;
        case 17:
            readButtonSound(in);
            break;
        case 23: {
            int id = in.readUI16();
            handler.tagDefineButtonCxform(id, new ColorTransform(in));
            break;
        }
        case 6: {
            int id = in.readUI16();
            // Image data is everything after the 2-byte id.
            handler.tagDefineBits(id, in.readBytes(body.length - 2));
            break;
        }
        case 8:
            handler.tagJpegTables(body);
            break;
        case 21: {
            int id = in.readUI16();
            handler.tagDefineBitsJpeg2(id, in.readBytes(body.length - 2));
            break;
        }
        case 35: {
            int id = in.readUI16();
            // The 2-byte id and the 4-byte JPEG length make a 6-byte header. The alpha data is
            // whatever follows the JPEG: a 100-byte body with jpegLength 60 gives 34 alpha bytes.
            int jpegLength = (int) in.readUI32();
            byte[] jpeg = in.readBytes(jpegLength);
            handler.tagDefineBitsJpeg3(id, jpeg, in.readBytes(body.length - 6 - jpegLength));
            break;
        }
        case 20:
        case 36:
            readLossless(code, in, body.length);
            break;
        case 14: {
            int id = in.readUI16();
            // The four bit fields add up to one byte. With the 2-byte id and the 4-byte sample
            // count, the header is 7 bytes, which is why the sound data is body.length - 7.
            int format = (int) in.readUBits(4);
            int rate = (int) in.readUBits(2);
            boolean is16Bit = in.readUBits(1) == 1;
            boolean stereo = in.readUBits(1) == 1;
            long sampleCount = in.readUI32();
            handler.tagDefineSound(id, format, rate, is16Bit, stereo, (int) sampleCount,
                    in.readBytes(body.length - 7));
            break;
        }
        case 15: {
            int id = in.readUI16();
            handler.tagStartSound(id, readSoundInfo(in));
            break;
        }
        case 18:
        case 45:
            readStreamHead(code, in);
            break;
        case 19:
            // Stream blocks are passed on as raw bytes without parsing.
            handler.tagSoundStreamBlock(body);
            break;
        case 39:
            readSprite(in, body.length);
            break;
        case 56: {
            int count = in.readUI16();
            String[] names = new String[count];
            int[] ids = new int[count];
            // Entries are pairs of id then name; names[i] and ids[i] describe the same asset.
            for (int i = 0; i < count; i++) {
                ids[i] = in.readUI16();
                names[i] = in.readString();
            }
            handler.tagExportAssets(names, ids);
            break;
        }
        case 57: {
            // The URL of the source movie precedes the same id and name pairs that ExportAssets
            // uses.
            String url = in.readString();
            int count = in.readUI16();
            String[] names = new String[count];
            int[] ids = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = in.readUI16();
                names[i] = in.readString();
            }
            handler.tagImportAssets(url, names, ids);
            break;
        }
        case 38: {
            int id = in.readUI16();
            handler.tagDefineQuickTimeMovie(id, in.readString());
            break;
        }
        case 60: {
            int id = in.readUI16();
            int frames = in.readUI16();
            int width = in.readUI16();
            int height = in.readUI16();
            // Four 16-bit fields make the 8 bytes taken off the body length.
            handler.tagDefineVideoStream(id, frames, width, height, in.readBytes(body.length - 8));
            break;
        }
        case 61: {
            int id = in.readUI16();
            handler.tagVideoFrame(id, in.readBytes(body.length - 2));
            break;
        }
        case 24:
            handler.tagProtect(body);
            break;
        case 1000: {
            // The movie metadata: title, comment, then the records of the named symbols.
            String title = in.readString();
            String comment = in.readString();
            // The record count is a 16-bit value read before the records themselves.
            SymbolInfo[] records = new SymbolInfo[in.readUI16()];
            for (int i = 0; i < records.length; i++)
                records[i] = SymbolInfo.read(in);
            handler.writeTypedEntries(title, comment, records);
            break;
        }
        default:
            // Unknown codes keep their long-header flag, so the handler can write them out in the
            // same form.
            handler.writeChunk(code, isLong, body);
        }
    }

    // ---- actions

    /**
     * Starts a block with the given event flags and decodes the action records into it.
     */
    protected void readActions(CodeVisitor v, int flags, byte[] code) throws IOException {
        // A null visitor drops the actions; readActions and closeActions both accept null, so
        // callers pass on whatever the handler returned.
        if (v == null)
            return;
        v.begin(flags);
        // Action strings are decoded with the same charset as the tag's other strings.
        new CodeDecoder(v, encoding).feed(code);
    }

    protected void closeActions(CodeVisitor v) throws IOException {
        // Called once per tag after all its blocks, so several blocks (button conditions, clip
        // events) go into one visitor, each opened by begin.
        if (v != null)
            v.collectOutput();
    }

    // ---- display list

    protected void readPlace(SwfInputStream in, int length) throws IOException {
        int id = in.readUI16();
        int depth = in.readUI16();
        TransformMatrix matrix = new TransformMatrix(in);
        AlphaColorTransform cx = null;
        // The color transform is optional and is present only when bytes remain after the matrix.
        if (in.getPosition() < length)
            cx = new AlphaColorTransform(new ColorTransform(in));
        handler.tagPlaceObject(id, depth, matrix, cx);
    }

    protected void readPlace2(SwfInputStream in) throws IOException {
        int flags = in.readUI8();
        int depth = in.readUI16();
        // Each flag bit guards one optional field, and the fields are read in bit order. Absent
        // fields default to id 0, null matrix and transform, ratio -1, null name and clip depth 0.
        int id = (flags & 0x02) != 0 ? in.readUI16() : 0;
        TransformMatrix matrix = (flags & 0x04) != 0 ? new TransformMatrix(in) : null;
        AlphaColorTransform cx = (flags & 0x08) != 0 ? new AlphaColorTransform(in) : null;
        int ratio = (flags & 0x10) != 0 ? in.readUI16() : -1;
        String name = (flags & 0x20) != 0 ? in.readString() : null;
        int clipDepth = (flags & 0x40) != 0 ? in.readUI16() : 0;
        int allEvents = 0;
        if ((flags & 0x80) != 0) {
            // The 16-bit value before the all-events flags is read and discarded; the flags that
            // follow are 16 or 32 bits depending on version.
            in.readUI16();
            allEvents = readEventFlags(in);
        }
        // The handler gets the union of events before any clip action record is decoded. Bit 0x01
        // tells it whether this placement moves an existing object.
        CodeVisitor v = handler.tagPlaceObject2((flags & 0x01) != 0, clipDepth, depth, id, matrix, cx,
                ratio, name, allEvents);
        // Without the clip-actions bit no records follow, so the visitor is neither begun nor
        // closed.
        if ((flags & 0x80) == 0)
            return;
        // Each clip action record: event flags (0 ends the list), the record size, an optional
        // key code for key-press events, then the action records. The key code goes to the sink
        // in the top byte of the flags, as the ActionScript parser gives it.
        int events;
        while ((events = readEventFlags(in)) != 0) {
            int size = (int) in.readUI32();
            // The key code byte is counted in the record size, so one is taken off. For example,
            // events 0x20000 with size 10 and key 65 become flags 0x41020000, followed by 9 action
            // bytes; the mask clears the top byte before the key is put there.
            if (version >= 6 && (events & 0x20000) != 0) {
                events = (events & 0xFFFFFF) | (in.readUI8() << 24);
                size--;
            }
            readActions(v, events, in.readBytes(size));
        }
        closeActions(v);
    }

    protected int readEventFlags(SwfInputStream in) throws IOException {
        // Version 6 and later use 32-bit event flags; earlier versions use 16 bits, which keeps
        // the 0x20000 bit clear.
        return version >= 6 ? (int) in.readUI32() : in.readUI16();
    }

    protected void readSprite(SwfInputStream in, int length) throws IOException {
        int id = in.readUI16();
        in.readUI16(); // frame count: the writer counts the frames again
        // A null writer skips the nested tags without reading them.
        SwfTagWriter sprite = handler.tagDefineSprite(id);
        if (sprite == null)
            return;
        SwfTagDecoder inner = new SwfTagDecoder(sprite);
        // A sprite body has no movie header, so onFrame never runs for the nested decoder; the
        // parent's version and encoding are copied in instead.
        inner.version = version;
        inner.encoding = encoding;
        // The nested tags are the body minus the 2-byte id and the 2-byte frame count. An end tag
        // inside them reaches the sprite writer's tagEnd.
        SwfInputStream tags = new SwfInputStream(in.readBytes(length - 4));
        new TagReader(inner, tags).readTags();
    }

    // ---- buttons and sounds

    protected void readButton(SwfInputStream in, int length) throws IOException {
        int id = in.readUI16();
        // The layer records are read first; the rest of the body is the single action block.
        Vector records = ButtonLayer.readAll(in);
        CodeVisitor v = handler.tagDefineButton(id, records);
        // The one action block of a first-version button runs on release.
        readActions(v, 0x08, in.readBytes(length - (int) in.getPosition()));
        closeActions(v);
    }

    protected void readButton2(SwfInputStream in, int length) throws IOException {
        int id = in.readUI16();
        // Only bit 0 of the flags byte is kept, as the menu flag.
        boolean menu = (in.readUI8() & 0x01) != 0;
        // A zero offset means no condition records follow the layers.
        int offset = in.readUI16();
        Vector records = CxformButtonLayer.readAll(in);
        CodeVisitor v = handler.tagDefineButton2(id, menu, records);
        if (offset != 0) {
            // Each condition: its size (0 for the last one), the condition flags, the actions.
            int size;
            do {
                size = in.readUI16();
                int conditions = in.readUI16();
                // The size counts its own 2 bytes and the 2 condition bytes, so size 20 leaves 16
                // action bytes. The last record (size 0) runs to the end of the body.
                int actionLength = size != 0 ? size - 4 : length - (int) in.getPosition();
                readActions(v, conditions, in.readBytes(actionLength));
            } while (size != 0);
        }
        closeActions(v);
    }

    protected void readButtonSound(SwfInputStream in) throws IOException {
        int id = in.readUI16();
        // Slots follow the four button states. Sound id 0 means no SOUNDINFO follows, and that
        // slot's info stays null.
        int[] sounds = new int[4];
        SoundInfo[] infos = new SoundInfo[4];
        for (int i = 0; i < 4; i++) {
            sounds[i] = in.readUI16();
            if (sounds[i] != 0)
                infos[i] = readSoundInfo(in);
        }
        handler.tagDefineButtonSound(id, sounds[0], infos[0], sounds[1], infos[1], sounds[2], infos[2],
                sounds[3], infos[3]);
    }

    /**
     * SOUNDINFO: flags, then in point, out point, loop count and envelope when flagged. Absent
     * points are -1 and an absent loop count is 1.
     */
    protected SoundInfo readSoundInfo(SwfInputStream in) throws IOException {
        int flags = in.readUI8();
        int inPoint = (flags & 0x01) != 0 ? (int) in.readUI32() : -1;
        int outPoint = (flags & 0x02) != 0 ? (int) in.readUI32() : -1;
        int loops = (flags & 0x04) != 0 ? in.readUI16() : 1;
        EnvelopePoint[] envelope = null;
        if ((flags & 0x08) != 0) {
            // The point count is one byte. Each point is a 32-bit mark followed by two 16-bit
            // levels.
            envelope = new EnvelopePoint[in.readUI8()];
            for (int i = 0; i < envelope.length; i++) {
                int mark = (int) in.readUI32();
                int left = in.readUI16();
                envelope[i] = new EnvelopePoint(mark, left, in.readUI16());
            }
        }
        // The 0x20 and 0x10 bits become the two leading booleans.
        return new SoundInfo((flags & 0x20) != 0, (flags & 0x10) != 0, envelope, inPoint,
                outPoint, loops);
    }

    protected void readStreamHead(int code, SwfInputStream in) throws IOException {
        // The first four bits are read only to reach the playback fields.
        in.readUBits(4);
        int playbackRate = (int) in.readUBits(2);
        boolean playback16 = in.readUBits(1) == 1;
        boolean playbackStereo = in.readUBits(1) == 1;
        int format = (int) in.readUBits(4);
        int streamRate = (int) in.readUBits(2);
        boolean stream16 = in.readUBits(1) == 1;
        boolean streamStereo = in.readUBits(1) == 1;
        // Both stream head codes share this layout; the tag code picks which handler method
        // receives it.
        int samples = in.readUI16();
        if (code == 18)
            handler.tagSoundStreamHead(playbackRate, playback16, playbackStereo, format, streamRate,
                    stream16, streamStereo, samples);
        else
            handler.tagSoundStreamHead2(playbackRate, playback16, playbackStereo, format, streamRate,
                    stream16, streamStereo, samples);
    }

    // ---- images

    protected void readLossless(int code, SwfInputStream in, int length) throws IOException {
        int id = in.readUI16();
        int format = in.readUI8();
        int width = in.readUI16();
        int height = in.readUI16();
        int colors = 0;
        // The header is 2 bytes of id, 1 byte of format and 2 bytes each for width and height.
        // Format 3 adds a byte for the color table size, which is stored minus one: a byte of 255
        // gives 256 colors and the data is length - 8.
        int header = 7;
        if (format == 3) {
            colors = in.readUI8() + 1;
            header++;
        }
        // Code 36 is reported through the final boolean, so one handler method covers both
        // lossless tags.
        handler.tagDefineBitsLosslessData(id, format, width, height, colors, in.readBytes(length - header),
                code == 36);
    }

    // ---- shapes

    protected void readShape(int code, SwfInputStream in) throws IOException {
        int id = in.readUI16();
        Rect bounds = new Rect(in);
        ShapeWriter e;
        int level;
        // The level decides whether colors are RGB or RGBA (level 3) and whether style counts may
        // use the 0xFF escape (level 2 or higher).
        if (code == 2) {
            e = handler.tagDefineShape(id, bounds);
            level = 1;
        } else if (code == 22) {
            e = handler.tagDefineShape2(id, bounds);
            level = 2;
        } else {
            e = handler.tagDefineShape3(id, bounds);
            level = 3;
        }
        // A null writer leaves the rest of the shape unread.
        if (e == null)
            return;
        readFillStyles(in, e, level);
        readLineStyles(in, e, level);
        readShapeRecords(in, e, level);
    }

    protected void readFillStyles(SwfInputStream in, ShapeWriter e, int level)
            throws IOException {
        int count = in.readUI8();
        // At level 1 a count byte of 0xFF stays 255; higher levels read the real count as 16 bits.
        if (count == 0xFF && level > 1)
            count = in.readUI16();
        for (int i = 0; i < count; i++) {
            int type = in.readUI8();
            if (type == 0x00) {
                e.addSolidFill(readColor(in, level));
            } else if (type == 0x10 || type == 0x12 || type == 0x13) {
                TransformMatrix matrix = new TransformMatrix(in);
                // Only the low four bits hold the gradient stop count.
                int stops = in.readUI8() & 0x0F;
                int[] ratios = new int[stops];
                RgbColor[] colors = new RgbColor[stops];
                for (int n = 0; n < stops; n++) {
                    ratios[n] = in.readUI8();
                    colors[n] = readColor(in, level);
                }
                if (type == 0x13)
                    in.readUI16(); // focal point
                // The last argument is false only for type 0x10; types 0x12 and 0x13 pass true.
                e.addGradientFill(matrix, ratios, colors, type != 0x10);
            } else if (type >= 0x40 && type <= 0x43) {
                int bitmap = in.readUI16();
                // Types 0x41 and 0x43 pass true for the last argument, and 0x40 and 0x42 pass
                // false.
                e.addBitmapFill(bitmap, new TransformMatrix(in), type == 0x41 || type == 0x43);
            } else {
                // The exception leaves writeChunk, so the writer keeps whatever styles it already
                // received for this shape.
                throw new IOException("Unknown fill style type " + type);
            }
        }
    }

    protected void readLineStyles(SwfInputStream in, ShapeWriter e, int level)
            throws IOException {
        int count = in.readUI8();
        if (count == 0xFF && level > 1)
            count = in.readUI16();
        for (int i = 0; i < count; i++) {
            int width = in.readUI16();
            e.addStrokeStyle(width, readColor(in, level));
        }
    }

    protected RgbColor readColor(SwfInputStream in, int level) throws IOException {
        // Only level 3 reads a fourth, alpha, byte.
        return level >= 3 ? RgbColor.readRgba(in) : RgbColor.readRgb(in);
    }

    /**
     * Reads the style bit widths and the shape records up to the end record, and ends the shape.
     * New styles of a style change record are sent before its move and style indices, because
     * those indices refer to the new styles.
     */
    protected void readShapeRecords(SwfInputStream in, ShapeWriter e, int level)
            throws IOException {
        // These widths size the style index fields of the records that follow.
        int fillBits = (int) in.readUBits(4);
        int lineBits = (int) in.readUBits(4);
        while (true) {
            // A type bit of 0 marks a non-edge record; five zero flag bits then form the end
            // record.
            if (in.readUBits(1) == 0) {
                int flags = (int) in.readUBits(5);
                if (flags == 0)
                    break;
                int x = 0, y = 0, fill0 = 0, fill1 = 0, line = 0;
                if ((flags & 0x01) != 0) {
                    // A 5-bit count gives the width of both signed move coordinates.
                    int bits = (int) in.readUBits(5);
                    x = in.readSBits(bits);
                    y = in.readSBits(bits);
                }
                if ((flags & 0x02) != 0)
                    fill0 = (int) in.readUBits(fillBits);
                if ((flags & 0x04) != 0)
                    fill1 = (int) in.readUBits(fillBits);
                if ((flags & 0x08) != 0)
                    line = (int) in.readUBits(lineBits);
                // At level 1 the new-styles bit is read but nothing follows it.
                if ((flags & 0x10) != 0 && level > 1) {
                    // The style arrays are byte aligned; the record stream then continues with
                    // new bit widths.
                    in.resetBits();
                    // The writer is told that a new style set starts before its fill and line
                    // styles arrive.
                    e.newStyles(true, 0, true, 0, false, 0);
                    readFillStyles(in, e, level);
                    readLineStyles(in, e, level);
                    // The new widths apply to every later record of the shape.
                    fillBits = (int) in.readUBits(4);
                    lineBits = (int) in.readUBits(4);
                }
                if ((flags & 0x01) != 0)
                    e.moveTo(x, y);
                if ((flags & 0x02) != 0)
                    e.selectFillStyle0(fill0);
                if ((flags & 0x04) != 0)
                    e.selectFillStyle1(fill1);
                if ((flags & 0x08) != 0)
                    e.selectLineStyle(line);
            } else {
                readEdge(in, e);
            }
        }
        // Called only after the end record, once per call.
        e.endShape();
    }

    /**
     * Reads one edge record after its type bit and sends it as a line or a curve of deltas.
     */
    protected void readEdge(SwfInputStream in, OutlineWriter t) throws IOException {
        boolean straight = in.readUBits(1) == 1;
        // The 4-bit field is stored as width minus 2: a value of 0 gives 2-bit deltas and 15 gives
        // 17-bit deltas.
        int bits = (int) in.readUBits(4) + 2;
        if (straight) {
            int dx = 0, dy = 0;
            // If the general-line bit is clear, the next bit picks between a vertical line (dy
            // only) and a horizontal line (dx only); the other delta stays 0.
            if (in.readUBits(1) == 1) {
                dx = in.readSBits(bits);
                dy = in.readSBits(bits);
            } else if (in.readUBits(1) == 1) {
                dy = in.readSBits(bits);
            } else {
                dx = in.readSBits(bits);
            }
            t.lineTo(dx, dy);
        } else {
            // The control deltas come first, then the anchor deltas, each with the same bit width.
            int cx = in.readSBits(bits);
            int cy = in.readSBits(bits);
            int ax = in.readSBits(bits);
            t.curveTo(cx, cy, ax, in.readSBits(bits));
        }
    }

    /**
     * The morph styles hold a start and an end value; the start shape is sent with the start
     * values and its edges, then the end shape with the end values and its edges.
     */
    protected void readMorphShape(SwfInputStream in) throws IOException {
        int id = in.readUI16();
        Rect start = new Rect(in);
        Rect end = new Rect(in);
        ShapeWriter e = handler.tagDefineMorphShape(id, start, end);
        if (e == null)
            return;
        // The end edges are reached by reading the start edges in sequence, so this offset is not
        // needed.
        in.readUI32(); // offset of the end edges
        int fills = in.readUI8();
        // Morph style counts always accept the 0xFF escape, and their colors are always RGBA.
        if (fills == 0xFF)
            fills = in.readUI16();
        // Each entry holds the start half followed by an end half of the same length: 2 items for
        // a solid fill, 8 for a gradient and 6 for a bitmap. emitMorphFill splits each entry by
        // that length.
        Object[][] fillStyles = new Object[fills][];
        for (int i = 0; i < fills; i++) {
            int type = in.readUI8();
            if (type == 0x00) {
                RgbColor from = RgbColor.readRgba(in);
                fillStyles[i] = new Object[] { from, RgbColor.readRgba(in) };
            } else if (type == 0x10 || type == 0x12) {
                TransformMatrix fromMatrix = new TransformMatrix(in);
                TransformMatrix toMatrix = new TransformMatrix(in);
                int stops = in.readUI8() & 0x0F;
                int[] fromRatios = new int[stops], toRatios = new int[stops];
                RgbColor[] fromColors = new RgbColor[stops], toColors = new RgbColor[stops];
                for (int n = 0; n < stops; n++) {
                    fromRatios[n] = in.readUI8();
                    fromColors[n] = RgbColor.readRgba(in);
                    toRatios[n] = in.readUI8();
                    toColors[n] = RgbColor.readRgba(in);
                }
                // The same radial flag goes in both halves, since one type byte covers start and
                // end.
                Boolean radial = Boolean.valueOf(type == 0x12);
                fillStyles[i] = new Object[] { fromMatrix, fromRatios, fromColors, radial,
                        toMatrix, toRatios, toColors, radial };
            } else if (type >= 0x40 && type <= 0x43) {
                // The bitmap id and clip flag are repeated in both halves; only the matrices
                // differ.
                Integer bitmap = new Integer(in.readUI16());
                Boolean clipped = Boolean.valueOf(type == 0x41 || type == 0x43);
                TransformMatrix fromMatrix = new TransformMatrix(in);
                fillStyles[i] = new Object[] { bitmap, fromMatrix, clipped, bitmap,
                        new TransformMatrix(in), clipped };
            } else {
                throw new IOException("Unknown morph fill style type " + type);
            }
        }
        int lines = in.readUI8();
        if (lines == 0xFF)
            lines = in.readUI16();
        int[][] widths = new int[lines][2];
        RgbColor[][] colors = new RgbColor[lines][2];
        for (int i = 0; i < lines; i++) {
            widths[i][0] = in.readUI16();
            widths[i][1] = in.readUI16();
            colors[i][0] = RgbColor.readRgba(in);
            colors[i][1] = RgbColor.readRgba(in);
        }
        // Pass 0 sends the start styles and start edges, and pass 1 sends the end values and end
        // edges. Each pass ends with endShape, so the writer gets two shapes in a row.
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < fills; i++)
                emitMorphFill(e, fillStyles[i], side);
            for (int i = 0; i < lines; i++)
                e.addStrokeStyle(widths[i][side], colors[i][side]);
            // Realigns to a byte before the bit widths, because the previous records may end
            // partway through a byte.
            in.resetBits();
            readShapeRecords(in, e, 3);
        }
    }

    /**
     * Sends one half (0 = start, 1 = end) of a morph fill style read by readMorphShape.
     */
    protected void emitMorphFill(ShapeWriter e, Object[] style, int side) throws IOException {
        // The half length tells the kinds apart: 1 for a solid fill, 4 for a gradient and 3 for a
        // bitmap. For a gradient, side 1 starts reading at index 4.
        int half = style.length / 2;
        int at = side * half;
        if (half == 1)
            e.addSolidFill((RgbColor) style[side]);
        else if (half == 4)
            e.addGradientFill((TransformMatrix) style[at], (int[]) style[at + 1],
                    (RgbColor[]) style[at + 2], ((Boolean) style[at + 3]).booleanValue());
        else
            e.addBitmapFill(((Integer) style[at]).intValue(), (TransformMatrix) style[at + 1],
                    ((Boolean) style[at + 2]).booleanValue());
    }

    // ---- fonts and text

    protected void readFont(SwfInputStream in, byte[] body) throws IOException {
        int id = in.readUI16();
        int count = 0;
        int[] offsets = new int[0];
        if (body.length > 2) {
            int first = in.readUI16();
            // The first offset equals the size of the offset table, so it also gives the glyph
            // count. A first offset of 8 means 4 glyphs, with offsets[0] = 8 and three more read.
            // A body holding only the id gives 0 glyphs.
            count = first / 2;
            offsets = new int[count];
            if (count > 0)
                offsets[0] = first;
            for (int i = 1; i < count; i++)
                offsets[i] = in.readUI16();
        }
        OutlineWriter t = handler.tagDefineFont(id, count);
        if (t == null)
            return;
        // Offsets count from just after the 2-byte id, so the base is 2 and the last glyph runs to
        // the end of the body.
        readGlyphs(t, body, 2, offsets, body.length);
    }

    /**
     * Glyph i spans from offsets[i] to the next offset (or end), counted from base in body.
     */
    protected void readGlyphs(OutlineWriter t, byte[] body, int base, int[] offsets, int end)
            throws IOException {
        // Each glyph gets its own stream, so its bit reading starts aligned. With base 2, offsets
        // {8, 20} and end 50, the glyphs span bytes 10 to 22 and 22 to 50.
        for (int i = 0; i < offsets.length; i++) {
            int from = base + offsets[i];
            int to = i + 1 < offsets.length ? base + offsets[i + 1] : end;
            readGlyph(new SwfInputStream(slice(body, from, to)), t);
        }
        // With no glyphs the writer still gets one endShape.
        if (offsets.length == 0)
            t.endShape();
    }

    /**
     * A glyph is a shape without styles: only moves and edges reach the table.
     */
    protected void readGlyph(SwfInputStream in, OutlineWriter t) throws IOException {
        // The widths are read only so that the style index fields of each glyph can be skipped.
        int fillBits = (int) in.readUBits(4);
        int lineBits = (int) in.readUBits(4);
        while (true) {
            if (in.readUBits(1) == 0) {
                int flags = (int) in.readUBits(5);
                if (flags == 0)
                    break;
                if ((flags & 0x01) != 0) {
                    int bits = (int) in.readUBits(5);
                    int x = in.readSBits(bits);
                    t.moveTo(x, in.readSBits(bits));
                }
                // Style indices are read and discarded to keep the bit position correct.
                if ((flags & 0x02) != 0)
                    in.readUBits(fillBits);
                if ((flags & 0x04) != 0)
                    in.readUBits(fillBits);
                if ((flags & 0x08) != 0)
                    in.readUBits(lineBits);
            } else {
                readEdge(in, t);
            }
        }
        t.endShape();
    }

    protected void readFont2(SwfInputStream in, byte[] body) throws IOException {
        int id = in.readUI16();
        // Flag 0x08 selects 32-bit offsets, 0x04 selects 16-bit codes and 0x80 marks the layout
        // block.
        int flags = in.readUI8();
        int language = in.readUI8();
        // The name is a length byte followed by that many bytes.
        String name = readName(in, in.readUI8());
        int count = in.readUI16();
        boolean wideOffsets = (flags & 0x08) != 0;
        boolean wideCodes = (flags & 0x04) != 0;
        // The offset table starts here, and glyph offsets and the code-table offset are both
        // counted from this position.
        int base = (int) in.getPosition();
        int[] offsets = new int[count];
        for (int i = 0; i < count; i++)
            offsets[i] = wideOffsets ? (int) in.readUI32() : in.readUI16();
        int codeOffset = 0;
        // The code-table offset is read when there are glyphs or when bytes remain. Otherwise it
        // stays 0, and no codes or layout are read.
        if (count > 0 || in.getPosition() < body.length)
            codeOffset = wideOffsets ? (int) in.readUI32() : in.readUI16();
        int[] codes = new int[count];
        int[] advances = null;
        Rect[] bounds = null;
        int[] kernFrom = null, kernTo = null, kernAdjust = null;
        int ascent = 0, descent = 0, leading = 0;
        SwfInputStream rest = null;
        if (codeOffset > 0) {
            // Codes, and then any layout data, are read from a separate stream that starts at the
            // code table.
            rest = new SwfInputStream(slice(body, base + codeOffset, body.length));
            for (int i = 0; i < count; i++)
                codes[i] = wideCodes ? rest.readUI16() : rest.readUI8();
        }
        // The layout block follows the code table, so it is read only when that stream exists.
        // Without it, advances, bounds and the kerning arrays stay null.
        if ((flags & 0x80) != 0 && rest != null) {
            ascent = rest.readSI16();
            descent = rest.readSI16();
            leading = rest.readSI16();
            advances = new int[count];
            for (int i = 0; i < count; i++)
                advances[i] = rest.readSI16();
            bounds = new Rect[count];
            for (int i = 0; i < count; i++)
                bounds[i] = new Rect(rest);
            int kernings = rest.readUI16();
            kernFrom = new int[kernings];
            kernTo = new int[kernings];
            kernAdjust = new int[kernings];
            for (int i = 0; i < kernings; i++) {
                kernFrom[i] = wideCodes ? rest.readUI16() : rest.readUI8();
                kernTo[i] = wideCodes ? rest.readUI16() : rest.readUI8();
                kernAdjust[i] = rest.readSI16();
            }
        }
        OutlineWriter t = handler.tagDefineFont2(id, flags, language, name, count, ascent, descent,
                leading, codes, advances, bounds, kernFrom, kernTo, kernAdjust);
        if (t == null)
            return;
        // The last glyph ends where the code table begins, or at the end of the body when there is
        // no code table.
        readGlyphs(t, body, base, offsets, codeOffset > 0 ? base + codeOffset : body.length);
    }

    protected void readFontInfo(int code, SwfInputStream in, int length) throws IOException {
        int id = in.readUI16();
        String name = readName(in, in.readUI8());
        int flags = in.readUI8();
        // Code 62 always adds a language byte and always uses 16-bit codes; code 13 uses 16-bit
        // codes only when flag 0x01 is set.
        int language = code == 62 ? in.readUI8() : 0;
        boolean wide = code == 62 || (flags & 0x01) != 0;
        // The code count comes from the bytes left in the body: 10 bytes with wide codes gives 5
        // codes.
        int[] codes = new int[(length - (int) in.getPosition()) / (wide ? 2 : 1)];
        for (int i = 0; i < codes.length; i++)
            codes[i] = wide ? in.readUI16() : in.readUI8();
        handler.tagDefineFontInfo(id, name, flags, codes, language);
    }

    /**
     * A length-prefixed font name; a trailing zero byte is dropped.
     */
    protected String readName(SwfInputStream in, int length) throws IOException {
        byte[] bytes = in.readBytes(length);
        // With length 0, an empty string results.
        if (length > 0 && bytes[length - 1] == 0)
            length--;
        try {
            return new String(bytes, 0, length, encoding);
        } catch (UnsupportedEncodingException e) {
            // If the charset name is not supported, the platform default charset is used.
            return new String(bytes, 0, length);
        }
    }

    protected void readText(int code, SwfInputStream in) throws IOException {
        int id = in.readUI16();
        Rect bounds = new Rect(in);
        TransformMatrix matrix = new TransformMatrix(in);
        TextRecordWriter t = code == 11 ? handler.tagDefineText(id, bounds, matrix)
                : handler.tagDefineText2(id, bounds, matrix);
        // A null writer leaves the text records unread.
        if (t == null)
            return;
        // These widths size every glyph index and advance in the records.
        int glyphBits = in.readUI8();
        int advanceBits = in.readUI8();
        int flags;
        // A zero flags byte ends the record list.
        while ((flags = in.readUI8()) != 0) {
            // The 0x08 bit covers both the font id and the height, although the height is read
            // last, after the offsets.
            int font = (flags & 0x08) != 0 ? in.readUI16() : 0;
            RgbColor color = null;
            if ((flags & 0x04) != 0)
                color = readColor(in, code == 11 ? 1 : 3);
            int x = (flags & 0x01) != 0 ? in.readSI16() : 0;
            int y = (flags & 0x02) != 0 ? in.readSI16() : 0;
            int height = (flags & 0x08) != 0 ? in.readUI16() : 0;
            int count = in.readUI8();
            int[] glyphs = new int[count];
            int[] advances = new int[count];
            for (int i = 0; i < count; i++) {
                glyphs[i] = (int) in.readUBits(glyphBits);
                advances[i] = in.readSBits(advanceBits);
            }
            // Only the fields present in this record are sent, in the order font, color, x, y,
            // followed by the glyph arrays.
            if ((flags & 0x08) != 0)
                t.moveTo(font, height);
            if ((flags & 0x04) != 0)
                t.writeObject(color);
            if ((flags & 0x01) != 0)
                t.writeInt(x);
            if ((flags & 0x02) != 0)
                t.writeByte(y);
            t.writeArrays(glyphs, advances);
        }
        // Called once after the end byte, including when there were no records.
        t.finish();
    }

    protected void readEditText(SwfInputStream in) throws IOException {
        int id = in.readUI16();
        Rect bounds = new Rect(in);
        // The 16-bit flags decide which optional fields follow. Absent values stay 0, and the
        // color stays null.
        int flags = in.readUI16();
        int font = 0, height = 0, maxLength = 0;
        int align = 0, left = 0, right = 0, indent = 0, leading = 0;
        RgbColor color = null;
        if ((flags & 0x01) != 0) {
            font = in.readUI16();
            height = in.readUI16();
        }
        if ((flags & 0x04) != 0)
            color = RgbColor.readRgba(in);
        if ((flags & 0x02) != 0)
            maxLength = in.readUI16();
        if ((flags & 0x2000) != 0) {
            align = in.readUI8();
            left = in.readUI16();
            right = in.readUI16();
            indent = in.readUI16();
            leading = in.readSI16();
        }
        String variable = in.readString();
        // The initial text is present only with flag 0x80; otherwise null is passed.
        String text = (flags & 0x80) != 0 ? in.readString() : null;
        handler.tagDefineEditText(id, variable, text, bounds, flags, color, align, font, height,
                maxLength, left, right, indent, leading);
    }

    protected static byte[] slice(byte[] data, int from, int to) {
        // A negative span gives an empty array. A range that goes past the end of data makes
        // arraycopy throw IndexOutOfBoundsException.
        byte[] part = new byte[Math.max(0, to - from)];
        System.arraycopy(data, from, part, 0, part.length);
        return part;
    }
}
