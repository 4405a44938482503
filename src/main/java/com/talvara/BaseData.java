package com.talvara;

/**
 * Image data held in the movie: decoded pixels or encoded bytes, with the media kind they are
 * stored as.
 */
public abstract class BaseData extends ImageFormat {

    public BaseData() {
    }

    public abstract MediaKind getMediaKind();

    public abstract int getWidth();

    public abstract int getHeight();
}
