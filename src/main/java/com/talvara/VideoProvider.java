/*
 * Contract for loading and storing videos by path, both able to throw IOException, plus a root
 * provider.
 */
package com.talvara;

import java.io.IOException;

public interface VideoProvider {

    StreamProvider getRoot();

    VideoDefinition loadVideo(String path,MediaKind preferredKind) throws IOException;

    VideoResource storeVideo(VideoStream node,String source) throws IOException;
}
