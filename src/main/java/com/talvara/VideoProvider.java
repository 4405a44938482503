package com.talvara;

import java.io.IOException;

/**
 * Looks up entities and remote calls by path; lookups may throw IOException.
 */
public interface VideoProvider {

    StreamProvider getRoot();

    Entity loadVideo(String path,MediaKind preferredKind) throws IOException;

    RemoteCall storeVideo(VideoStream node,String source) throws IOException;
}
