package com.talvara;

import java.io.IOException;

/**
 * Implementations load images from a repository root and store images into it.
 */
public interface ImageProvider
{

    public abstract void setStoreLosslessExternal(boolean flag);

    public abstract BaseData loadImage(String path, MediaKind type, MediaKind outType)
        throws IOException;

    public abstract StreamProvider getRoot();

    public abstract LoadableImage storeImage(BaseData image, String basePath);

 }
