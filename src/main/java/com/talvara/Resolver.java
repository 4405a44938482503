package com.talvara;

import java.io.IOException;

/**
 * Looks up entities and remote calls by path; lookups may throw IOException.
 */
public interface Resolver {

    StreamProvider getRoot();

    VideoDefinition resolveEntity(String path,MediaKind preferredKind) throws IOException;

    VideoResource resolveNode(BitmapDataTag node,String source) throws IOException;
}
