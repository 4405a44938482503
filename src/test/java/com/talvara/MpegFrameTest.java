package com.talvara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * MP3 frame headers as read from sound data and written back to MP3 files and stream blocks.
 */
public class MpegFrameTest {

    /** One frame: 4 header bytes and a body of the size the header gives, filled with a pattern. */
    static byte[] frame(int b1, int b2, int b3, int bodyLength) {
        byte[] f = new byte[4 + bodyLength];
        f[0] = (byte) 0xFF; f[1] = (byte) b1; f[2] = (byte) b2; f[3] = (byte) b3;
        for (int i = 0; i < bodyLength; i++) f[4 + i] = (byte) (i * 31 + 7);
        return f;
    }

    /** MPEG-1 Layer III, 128 kbit/s, 44100 Hz, no CRC, no padding: 417 bytes in all. */
    static byte[] mpeg1Frame() {
        return frame(0xFB, 0x90, 0x00, 413);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    @Test
    public void readsMpeg1HeaderAndBodyAndWritesTheSameBytes() throws Exception {
        byte[] f = mpeg1Frame();
        MpegFrame frame = MpegFrame.readFrame(new ByteArrayInputStream(f));

        assertEquals(44100, frame.getSampleRate());
        assertEquals(1152, frame.getSamplesPerFrame());
        assertEquals(413, frame.getDataLength());
        assertTrue(frame.isStereo()); // stereo channel mode

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.writeFrame(out);
        assertArrayEquals(f, out.toByteArray());
    }

    @Test
    public void mpeg2FrameHasHalfTheSamplesAndPaddingAddsAByte() throws Exception {
        // MPEG-2 Layer III, 64 kbit/s (index 8), 22050 Hz, padded, single channel:
        // 72 * 64000 / 22050 = 208, + 1 padding = 209 bytes.
        byte[] f = frame(0xF3, 0x82, 0xC0, 205);
        MpegFrame frame = MpegFrame.readFrame(new ByteArrayInputStream(f));

        assertEquals(22050, frame.getSampleRate());
        assertEquals(576, frame.getSamplesPerFrame());
        assertEquals(205, frame.getDataLength());
        assertFalse(frame.isStereo()); // single channel
    }

    @Test
    public void crcIsDroppedAndTheFrameWrittenBackAsNotProtected() throws Exception {
        // as mpeg1Frame, but protected: header, 2 CRC bytes, 411 body bytes
        byte[] f = frame(0xFA, 0x90, 0x00, 413);
        f[4] = (byte) 0xAB; f[5] = (byte) 0xCD;
        MpegFrame frame = MpegFrame.readFrame(new ByteArrayInputStream(f));

        assertEquals(44100, frame.getSampleRate());
        assertEquals(411, frame.getDataLength());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.writeFrame(out);
        byte[] written = out.toByteArray();
        assertEquals((byte) 0xFB, written[1]);
        assertEquals(4 + 411, written.length);
        assertEquals(f[6], written[4]);
    }

    @Test
    public void skipsGarbageAndFreeFormatHeadersUntilAUsableFrame() throws Exception {
        byte[] garbage = { 1, 2, (byte) 0xFF, 0x10, 3 };
        byte[] freeFormat = { (byte) 0xFF, (byte) 0xFB, 0x00, 0x00 };
        MpegFrame frame = MpegFrame.readFrame(new ByteArrayInputStream(concat(garbage, freeFormat, mpeg1Frame())));

        assertEquals(413, frame.getDataLength());
        assertNull(MpegFrame.readFrame(new ByteArrayInputStream(garbage)));
    }

    @Test
    public void writeFramesCopiesTheFramesOfAStreamBlock() throws Exception {
        byte[] frames = concat(mpeg1Frame(), mpeg1Frame());
        byte[] block = concat(new byte[] { (byte) 0x80, 0x09, 0, 0 }, frames);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        assertTrue(MpegFrame.writeFrames(block, out));
        assertArrayEquals(frames, out.toByteArray());

        byte[] empty = concat(new byte[] { 0, 0, 0, 0 }, mpeg1Frame());
        assertFalse(MpegFrame.writeFrames(empty, new ByteArrayOutputStream()));
    }

    @Test
    public void blockReaderSplitsFramesIntoBlocksPerMovieFrame() throws Exception {
        byte[][] frames = new byte[10][];
        for (int i = 0; i < frames.length; i++) frames[i] = mpeg1Frame();
        // 12 frames per second: 44100 / 1152 = 38 MP3 frames a second, 38 / 12 = 3 per block,
        // with 44100 / 12 - 3 * 1152 = 219 samples carried over each block.
        Mp3BlockReader reader = new Mp3BlockReader(new ByteArrayInputStream(concat(frames)), 12, 0);

        SoundStreamFormat format = reader.getFormat();
        assertEquals(AudioCodec.MP3, format.getCodec());

        byte[] first = reader.readBlock();
        assertEquals(4 + 3 * 417, first.length);
        assertEquals(3 * 1152, (first[0] & 0xff) | (first[1] & 0xff) << 8);
        assertEquals(0, (first[2] & 0xff) | (first[3] & 0xff) << 8);

        byte[] second = reader.readBlock();
        assertEquals(219, (second[2] & 0xff) | (second[3] & 0xff) << 8);

        reader.readBlock();
        assertFalse(reader.isEndOfStream());
        byte[] last = reader.readBlock();
        assertEquals(4 + 417, last.length);
        assertTrue(reader.isEndOfStream());

        assertTrue(new Mp3BlockReader(new ByteArrayInputStream(new byte[0]), 12, 0).isEndOfStream());
    }
}
