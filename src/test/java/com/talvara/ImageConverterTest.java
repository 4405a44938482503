package com.talvara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Lossless images go to the repository as PNG and come back from PNG, GIF or JPEG files.
 */
public class ImageConverterTest {

    private static byte[] png(RasterImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageConverter.writeImage(out, image);
        byte[] bytes = out.toByteArray();
        assertEquals((byte) 0x89, bytes[0]);
        assertEquals('P', bytes[1]);
        return bytes;
    }

    private static RasterImage read(byte[] data) {
        return ImageConverter.readImage(new ByteArrayInputStream(data), "test.png");
    }

    private static String rgba(RgbColor c) {
        return c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + c.getAlpha();
    }

    @Test
    public void colourMappedImageWithAlphaKeepsItsColours() throws Exception {
        RgbColor[] palette = { new RgbColor(255, 0, 0, 255), new RgbColor(0, 255, 0, 128), new RgbColor(0, 0, 255, 0) };
        int width = 5, height = 3, stride = 8; // rows are padded to four bytes
        byte[] pixels = new byte[stride * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                pixels[y * stride + x] = (byte) ((x + y) % 3);

        RasterImage back = read(png(new RasterImage(palette, pixels, width, height, true, 3)));

        assertEquals(3, back.getTransparentIndex());
        assertTrue(back.isTransparent());
        assertEquals(width, back.getWidth());
        assertEquals(height, back.getHeight());
        assertEquals(stride * height, back.getPixels().length);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                assertEquals(rgba(palette[pixels[y * stride + x]]),
                        rgba(back.getPalette()[back.getPixels()[y * stride + x] & 0xff]));
    }

    /** SWF keeps the colours premultiplied by alpha, the PNG straight. */
    @Test
    public void argbImageComesBackByteForByte() throws Exception {
        int width = 3, height = 2;
        byte[] argb = new byte[width * height * 4];
        for (int i = 0; i < width * height; i++) {
            argb[i * 4] = (byte) (i * 40 + 10);
            argb[i * 4 + 1] = (byte) (i * 40 + 10);
            argb[i * 4 + 2] = (byte) (i * 3);
            argb[i * 4 + 3] = (byte) ((i * 40 + 10) / 2);
        }

        byte[] png = png(new RasterImage(new RgbColor[0], argb, width, height, true, 5));
        RasterImage back = read(png);

        assertEquals(0xaaff1280, javax.imageio.ImageIO.read(new ByteArrayInputStream(png)).getRGB(1, 1));
        assertEquals(5, back.getTransparentIndex());
        assertTrue(back.isTransparent());
        assertArrayEquals(argb, back.getPixels());
    }

    @Test
    public void fifteenBitImageIsScaledToEightBitsPerChannel() throws Exception {
        // one pixel: red 31, green 16, blue 0, packed 0rrrrrgg gggbbbbb; the row is padded to 4 bytes
        int packed = (31 << 10) | (16 << 5);
        byte[] pixels = { (byte) (packed >> 8), (byte) packed, 0, 0 };

        RasterImage back = read(png(new RasterImage(new RgbColor[0], pixels, 1, 1, false, 4)));

        byte[] p = back.getPixels();
        assertEquals(255, p[1] & 0xff);
        assertEquals(131, p[2] & 0xff);
        assertEquals(0, p[3] & 0xff);
    }

    @Test
    public void undecodableImageIsLoggedAndGivesAnEmptyImage() throws Exception {
        final StringBuffer log = new StringBuffer();
        LogFactory2.addAppender2(new MessageSink() {
            public void write(String msg) { log.append(msg); }
            public void flush() { }
        });

        RasterImage image = read(new byte[] { 1, 2, 3, 4, 5 });

        assertEquals(0, image.getWidth());
        assertEquals(0, image.getHeight());
        assertTrue(log.toString(), log.indexOf("Error loading image") >= 0);
    }
}
