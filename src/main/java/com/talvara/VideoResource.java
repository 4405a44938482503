/*
 * Refers from a movie to a video kept in a repository: it holds the provider, the stored path name
 * and the media kind. When the movie writes its definitions, writeDefinition loads the stored
 * video through the provider and writes that video's tags under the given header.
 * VideoStore.storeVideo creates these after writing the video out.
 */
package com.talvara;

import java.io.IOException;

public class VideoResource extends VideoDefinition {
    protected int count = 0;
    protected String name;
    protected MediaKind kind;
    protected VideoProvider resolver;

    public VideoResource(VideoProvider x, String name, MediaKind kind,
                      int offsetX, int offsetY, int width, int height)
                      throws IOException {
        // The four numbers pass positionally to VideoDefinition, whose parameters are frame count,
        // width, height and codec, in that order.
        super(offsetX,offsetY, width, height);
        resolver = x;
        this.name = name;
        this.kind = kind;
    }

    public VideoProvider getResolver() {
        return resolver;
    }

    public String getName() {
        return name;
    }

    public MediaKind getMediaKind() {
        return kind;
    }

    /**
     * The entity is resolved by name and kind on every writeDefinition, with no caching. The header
     * length is returned unchanged.
     */
    protected int writeDefinition(MovieOutput c,int headerLength,String header)
                                           throws IOException {
        // VideoStore.loadVideo returns null when loading fails, and the next line then throws
        // NullPointerException.
        VideoDefinition f = resolver.loadVideo(name,kind);
        f.writeDefinition(c,headerLength,header);
        return headerLength;
    }

    public Object accept(Visitor v, Object param) throws Exception {
        return v.visit(this, param);
    }

}
