/*
 * Round-trips RasterImage values through ImageConverter, writing them as PNG bytes and reading
 * them back, and also reads BMP files made by ImageIO. The cases cover a palette with alpha,
 * premultiplied ARGB, 15-bit colour and a stream that reports nothing available. The last test
 * checks that unreadable bytes give an empty image and a log message rather than an exception.
 * Pixel positions in the checks follow the byte layout of each format, including padding at the
 * end of each row.
 */
package com.talvara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

/**
 * Lossless images go to the repository as PNG and come back from PNG, GIF or JPEG files.
 */
public class ImageConverterTest {

    /**
     * Writes the image and checks that the output starts with the first two bytes of the PNG
     * signature before handing it back.
     */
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

        // The format number passed in, 3, must be the one reported after the round trip.
        RasterImage back = read(png(new RasterImage(palette, pixels, width, height, true, 3)));

        assertEquals(3, back.getBitmapFormat());
        assertTrue(back.isTransparent());
        assertEquals(width, back.getWidth());
        assertEquals(height, back.getHeight());
        assertEquals(stride * height, back.getPixels().length);
        // Colours are compared through each image's own palette, so the test still passes if the
        // indices come back numbered differently.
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
            // Each pixel is stored alpha first; alpha is half the first byte, and the red byte
            // equals the alpha byte.
            argb[i * 4 + 3] = (byte) ((i * 40 + 10) / 2);
        }

        byte[] png = png(new RasterImage(new RgbColor[0], argb, width, height, true, 5));
        RasterImage back = read(png);

        // Pixel (1,1) is index 4: alpha 170, red 170, green 12, blue 85. Divided by alpha 170 and
        // scaled to 255, these give red 255, green 18 and blue 127.5, which rounds to 128, so the
        // PNG holds the straight colour 0xaaff1280.
        assertEquals(0xaaff1280, javax.imageio.ImageIO.read(new ByteArrayInputStream(png)).getRGB(1, 1));
        assertEquals(5, back.getBitmapFormat());
        assertTrue(back.isTransparent());
        // The premultiplied bytes read back must match the input exactly, so dividing on write and
        // multiplying on read lose nothing here.
        assertArrayEquals(argb, back.getPixels());
    }

    @Test
    public void fifteenBitImageIsScaledToEightBitsPerChannel() throws Exception {
        // one pixel: red 31, green 16, blue 0, packed 0rrrrrgg gggbbbbb; the row is padded to 4 bytes
        int packed = (31 << 10) | (16 << 5);
        // The 16-bit value is stored high byte first.
        byte[] pixels = { (byte) (packed >> 8), (byte) packed, 0, 0 };

        RasterImage back = read(png(new RasterImage(new RgbColor[0], pixels, 1, 1, false, 4)));

        byte[] p = back.getPixels();
        // Each 5-bit channel scales as value * 255 / 31, truncated: 31 gives 255 and 16 gives 131
        // (131.6); the channels sit at bytes 1 to 3.
        assertEquals(255, p[1] & 0xff);
        assertEquals(131, p[2] & 0xff);
        assertEquals(0, p[3] & 0xff);
    }

    /** 16- and 32-bit BMP files decode to a direct colour model with one band per channel. */
    @Test
    public void directColourImagesAreReadPixelByPixel() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_USHORT_555_RGB);
        image.setRGB(1, 1, 0xff8040);
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        ImageIO.write(image, "bmp", bmp);
        byte[] p = read(bmp.toByteArray()).getPixels();
        // rows of 3 pixels take 6 bytes plus 2 padding; red 31, green 16, blue 8
        int packed = (31 << 10) | (16 << 5) | 8;
        // Row 1 starts at byte 8, and pixel 1 of that row is 2 bytes in, so it sits at bytes 10
        // and 11, high byte first; 0xff, 0x80 and 0x40 reduce to 31, 16 and 8.
        assertEquals((byte) (packed >> 8), p[10]);
        assertEquals((byte) packed, p[11]);

        image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xff8040);
        ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("bmp").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType("BI_BITFIELDS"); // 32 bits per pixel
        bmp.reset();
        ImageOutputStream out = ImageIO.createImageOutputStream(bmp);
        writer.setOutput(out);
        writer.write(null, new IIOImage(image, null, null), param);
        out.close();
        p = read(bmp.toByteArray()).getPixels();
        // In 32-bit form each row is 12 bytes, so pixel (1,1) starts at byte 16, with a zero byte
        // ahead of red, green and blue.
        assertArrayEquals(new byte[] { 0, (byte) 0xff, (byte) 0x80, 0x40 }, java.util.Arrays.copyOfRange(p, 16, 20));
    }

    /** A pipe or a socket may have nothing buffered yet when reading starts. */
    @Test
    public void imageIsReadFromAStreamWithNothingBufferedYet() throws Exception {
        byte[] png = png(new RasterImage(new RgbColor[0], new byte[2 * 2 * 4], 2, 2, true, 5));
        // Because available() always returns 0, the reader has to keep reading until the end of
        // the stream rather than stop when the count reaches zero.
        RasterImage image = ImageConverter.readImage(new FilterInputStream(new ByteArrayInputStream(png)) {
            public int available() { return 0; }
        }, "test.png");
        assertEquals(2, image.getWidth());
    }

    @Test
    public void undecodableImageIsLoggedAndGivesAnEmptyImage() throws Exception {
        final StringBuffer log = new StringBuffer();
        // The sink collects every logged message, so the check below can look for the error text.
        LogFactory2.addSink(new MessageSink() {
            public void write(String msg) { log.append(msg); }
            public void flush() { }
        });

        // Five bytes match no image format.
        RasterImage image = read(new byte[] { 1, 2, 3, 4, 5 });

        // Instead of throwing, a failed read gives a 0 by 0 image.
        assertEquals(0, image.getWidth());
        assertEquals(0, image.getHeight());
        assertTrue(log.toString(), log.indexOf("Error loading image") >= 0);
    }
}
