package com.talvara;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One MPEG audio frame. The header fields are unpacked, and data holds the body that follows the 4
 * header bytes.
 */
public class MpegFrame {

    protected int version;

    protected int layer;
    protected boolean crcProtected;
    protected int bitRate;
    protected int sampleRate;
    protected boolean padding;
    protected int channelMode;
    protected int modeExtension;
    protected boolean copyright;
    protected boolean original;
    protected int emphasis;

    protected byte[] data; // the frame data

    protected int bitRateIndex;
    protected int sampleRateIndex;

    /**
     * Indexed by the 4-bit bit-rate field. Entries 0 and 15 are 0, and readFrame rejects them.
     */
    protected static final int[] bitRatesMpeg1 =
        { 0, 32000, 40000, 48000, 56000, 64000, 80000, 96000,
          112000, 128000, 160000, 192000, 224000, 256000, 320000, 0 };
    protected static final int[] bitRatesMpeg2 =
        { 0, 8000, 16000, 24000, 32000, 40000, 48000, 56000,
          64000, 80000, 96000, 112000, 128000, 144000, 160000, 0 };

    /**
     * Indexed by the 2-bit sampling field. Index 3 is reserved and maps to 0.
     */
    protected static final int[] sampleRatesMpeg1 =
        { 44100, 48000, 32000, 0 };
    protected static final int[] sampleRatesMpeg2 =
        { 22050, 24000, 16000, 0 };
    protected static final int[] sampleRatesMpeg25 =
        { 11025, 12000, 8000, 0 };

    private static int samplesPerFrameMpeg1 =  1152;
    private static int samplesPerFrameMpeg2 =   576;

    protected static Logger2 logger = LogFactory2.getLog(MpegFrame.class);

    public MpegFrame() {
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Channel mode 3 is mono; every other mode has two channels.
     */
    public boolean isStereo() {
        if(channelMode == 3) {
            return false;
        }
        return true;
    }

    public int getDataLength() {
        return data.length;
    }

    public int getSamplesPerFrame() {
        if(version == 0x3) {
            return samplesPerFrameMpeg1;
        }
        return samplesPerFrameMpeg2;
    }

    /**
     * Scans byte by byte for 0xFF followed by a byte with its top three bits set. Candidates that
     * fail a check restart the scan at the next byte. Returns null at end of stream.
     */
    public static MpegFrame readFrame(InputStream in) throws IOException {

        MpegFrame frame = new MpegFrame();

        int header = 0, temp = 0;
        while(header >= 0) {
            // A rejected 0xFF may itself start the next header, so it is not read past.
            if(header != 0xFF) {
                header = in.read();
            }
            if(header < 0) {
                break;
            }
            if(header != 0xFF) {
                continue;
            }
            // header byte 1: 3 bit sync, 1110 0000
            // 2 bit version, 0001 1000, 0=2.5,1=reserved,2=2,3=1
            // 2 bit layer, 0000 0110, 2=2,1=3
            // 1 bit CRC protected, 0000 0001, 0=yes,1=no
            header = in.read();
            if(header < 0) {
                break;
            }
            if((header & 0xE0) != 0xE0) {
                continue;
            }
            frame.version = (header & 0x18) >> 3;
            frame.layer = (header & 0x6) >> 1;
            frame.crcProtected = (header & 0x1) == 0;

            if(frame.layer != 1) {
                continue;
            }

            // What we're really reading is Layer III.

            // header byte 2: 4 bit bit-rate, 1111 0000
            // 2 bit sampling rate, 0000 1100,3=res
            // 1 bit padding, 0000 0010
            // 1 bit private, 0000 0001
            header = in.read();
            if(header < 0) {
                break;
            }
            frame.bitRateIndex = (header & 0xF0) >> 4;
            if(frame.version == 0x3) {
                frame.bitRate = bitRatesMpeg1[frame.bitRateIndex];
            }
            else {
                frame.bitRate = bitRatesMpeg2[frame.bitRateIndex];
            }


            frame.sampleRateIndex = (header & 0x0C) >> 2;
            if(frame.version == 0x3) {
                frame.sampleRate = sampleRatesMpeg1[frame.sampleRateIndex];
            }
            else if(frame.version == 0x2) {
                frame.sampleRate = sampleRatesMpeg2[frame.sampleRateIndex];
            }
            else {
                frame.sampleRate = sampleRatesMpeg25[frame.sampleRateIndex];
            }

            if(frame.bitRate == 0 || frame.sampleRate == 0) {
                // free-format or reserved values, not a usable frame header
                continue;
            }

            frame.padding = (header & 0x02) != 0;
            // ignore priv bit [header & 0x01]

            // header byte 3: 2 bit channel mode, 1100 0000 0=stereo,3=single-ch
            // 2 bit mode-extension, 0011 0000
            // 1 bit copyright, 0000 1000
            // 1 bit own audio, 0000 0100 1=orig,0=copy
            // 2 bit emphasis, 0000 0011
            header = in.read();
            if(header < 0) {
                break;
            }

            frame.channelMode = (header & 0xC0) >> 6;
            frame.modeExtension = (header & 0x30) >> 4;
            frame.copyright = (header & 0x8) >> 3 != 0;
            frame.original = (header & 0x4) >> 2 != 0;
            frame.emphasis = header & 0x3;

            if(frame.crcProtected) {
                // The two CRC bytes follow the 4 header bytes; they are dropped and the frame is
                // written back as not protected.
                in.read();
                in.read(); // dump 16bit CRC
            }

            // Example: MPEG-1 at 128000 bit/s and 44100 Hz gives 18432000 / 44100 = 417 by integer
            // division. With no padding that leaves 413 body bytes.
            temp = frame.version == 0x3 ? frame.bitRate * 144 : frame.bitRate * 72;
            int frameSize = temp / frame.sampleRate + (frame.padding ? 1 : 0) - 4 - (frame.crcProtected ? 2 : 0);
            // - 4 for above header bytes, - 2 for the CRC
            if(frameSize < 0) {
                continue;
            }

            byte[] buff = new byte[frameSize];
            // Keeps reading until the buffer is full or the stream ends. A short stream leaves the
            // rest of buff zero.
            for(int i=0, len = 0; (len = in.read(buff,i,frameSize - i)) >= 0; i += len) {
                // read body of frame
                if(i >= frameSize) {
                    break;
                }
            }

            frame.data = buff;
            return frame;
        }

        return null;
    }

    /**
     * data[1] and data[2] form a little-endian 16-bit value; zero means no frames. Frames are read
     * from offset 4 until readFrame finds no more sync.
     */
    public static boolean writeFrames(byte[] data,OutputStream out)
                         throws IOException {
        // Check the size from the 16bits starting at offset 1
        if((data[1] + (data[2] << 8)) == 0) {
            return false;
        }
        // frames start after the first 4 bytes
        ByteArrayInputStream in = new ByteArrayInputStream(data,4,data.length-4);
        MpegFrame frame = MpegFrame.readFrame(in);
        while(frame != null) {
            frame.writeFrame(out);
            frame = MpegFrame.readFrame(in);
        }
        return true;
    }

    public void writeFrame(OutputStream out) throws IOException {
        // header byte 1: sync, version, layer; CRC bit set to "not protected"
        out.write(0xFF);
        // 0xE1 sets the low three sync bits and the "not protected" bit.
        out.write(0xE1 | (version << 3) | (layer << 1));
        // header byte 2: 4 bit bit-rate, 1111 0000
        // 2 bit sampling rate, 0000 1100
        // 1 bit padding, 0000 0010

        int temp = (bitRateIndex << 4) | (sampleRateIndex << 2);
        if(padding) {
            temp |= 2;
        }
        out.write(temp);

        // header byte 3: channel mode, mode-extension, emphasis
        out.write((channelMode << 6) | (modeExtension << 4) | emphasis);

        out.write(data);
    }

    /**
     * Version value 1 (reserved) prints as "null".
     */
    public String toString() {
        String s = null;
        if(version == 0x3) {
            s = "1";
        }
        else if(version == 0x2) {
            s = "2";
        }
        else if(version == 0x0) {
            s = "2.5";
        }
        return "MP3 Frame: "
                + " version=" + s + " bit-rate=" + bitRate + " sample-rate="
                + sampleRate + " stereo=" + (channelMode != 3);
    }
}
