/*
 * Reads and writes images through javax.imageio.ImageIO, reaching it only by reflection. read
 * passes the stream to ImageIO.read and closes the stream in every case; write encodes the image
 * as PNG with ImageIO.write. The parameter Class objects are looked up on first use and cached in
 * static fields.
 */
package com.talvara;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

class ImageIOCodec implements ImageFileCodec {
    public RenderedImage read(InputStream in, String resourceId) throws InvalidImageException {

    BufferedImage ret = null;

    try {
        Class ImageIOClass = null;
        try {
            ImageIOClass = Class.forName("javax.imageio.ImageIO");
        } catch (Exception ioe) {
            throw new InvalidImageException(ioe, resourceId);
        }
        try {
        Class[] argTypes = {
            inputStreamClass != null ? inputStreamClass : (inputStreamClass = loadClass("java.io.InputStream"))
        };

        // Any failure here, such as a missing method or an exception thrown inside ImageIO.read,
        // becomes an InvalidImageException tagged with resourceId.
        Method readMethod = ImageIOClass.getMethod("read", argTypes);
        Object[] args = {in};
        if (readMethod != null)
        ret = (BufferedImage)readMethod.invoke(null, args);

        } catch (Exception ioe) {
        throw new InvalidImageException(ioe, resourceId);
        }

    } finally {
        // Runs on success and on failure; an error while closing is ignored, so it never replaces
        // the read's result or exception.
        try {
        in.close();
        } catch (IOException ioe) {}
    }
    // ImageIO.read yields null when no installed reader can decode the stream, so callers can
    // receive null.
    return ret;
    }

    public void write(OutputStream out, RenderedImage ri) throws IOException{
    Class ImageIOClass = null;
    try {
        ImageIOClass = Class.forName("javax.imageio.ImageIO");
    } catch (Exception ioe) {
        throw new IOException(ioe.getMessage());
    }
    try {
        Class[] argTypes
        = { (renderedImageClass != null ? renderedImageClass
             : (renderedImageClass
            = loadClass("java.awt.image.RenderedImage"))),
        (stringClass != null ? stringClass
             : (stringClass = loadClass("java.lang.String"))),
        (outputStreamClass != null ? outputStreamClass
             : (outputStreamClass
            = loadClass("java.io.OutputStream"))) };

        Method writeMethod = ImageIOClass.getMethod("write", argTypes);
        Object[] args = {ri, "png", out};
        if (writeMethod != null)
        writeMethod.invoke(null, args);

    } catch (Exception ioe) {
        // Only the message is carried over; the original exception is not attached as a cause.
        throw new IOException(ioe.getMessage());
    }
    }

    // Resolves a class by name, failing like a missing class reference would
    static Class loadClass(String name) {
    try {
        return Class.forName(name);
    } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
    }

    static Class renderedImageClass;
    static Class inputStreamClass;
    static Class stringClass;
    static Class outputStreamClass;

}
