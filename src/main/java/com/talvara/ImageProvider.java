package com.talvara;

import java.io.IOException;

/**
 * Implementations open streams, supply a token source and turn loaded data into images.
 */
public interface ImageProvider
{

    public abstract void setReadOnly(boolean flag);

    public abstract BaseData openStream(String path, MediaKind defRect, MediaKind user)
        throws IOException;

    public abstract StreamProvider getTokenSource();

    public abstract LoadableImage resolve(BaseData data, String bufferKey);

 }
