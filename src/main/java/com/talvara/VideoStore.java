package com.talvara;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores videos through a StreamProvider, each as a one-symbol SWF, and reads them back.
 */
public class VideoStore implements VideoProvider {

    protected static Logger2 LOG = LogFactory2.getLog(VideoStore.class);

    private StreamProvider provider;

    protected VideoStore(StreamProvider provider) {
        this.provider = provider;
    }

    public StreamProvider getRoot() {
        return provider;
    }

    /**
     * Loads the stored video through VideoLoader; null after a warning when it cannot be
     * loaded.
     */
    public VideoDefinition loadVideo(String path, MediaKind kind) throws IOException {
        InputStream input = provider.openVideoInput(path, kind);
        VideoLoader loader = new VideoLoader();
        if (loader.load(input, path)) {
            return loader.getVideo();
        }
        LOG.warn("Cannot load video from repository: " + path);
        return null;
    }

    /**
     * Writes the video to the repository and returns the resource that refers to it.
     */
    public VideoResource storeVideo(VideoStream video, String name) throws IOException {
        MediaKind kind = MediaKind.SWF_ONLY;
        String path = provider.buildVideoPath(video, name, kind);
        OutputStream output = provider.createVideoOutput(path, kind);
        writeSwf(output, video);
        return new VideoResource(this, path, kind, video.getNumFrames(), video.getWidth(),
                video.getHeight(), video.codec);
    }

    /**
     * A one-frame movie that defines the video and places it.
     */
    private void writeSwf(OutputStream output, VideoStream video) throws IOException {
        SwfStreamWriter writer = new SwfStreamWriter(new SwfWriter(output));
        Movie context = new Movie(video.getWidth(), video.getHeight(), 1, 6, null);
        Symbol symbol = context.getSymbolTable().defineSymbol(video);
        Timeline tags = context.getTimeline();
        tags.getCurrentFrame().add(new PlaceCommand(symbol, 1, new TransformMatrix(), null));
        tags.endFrame();
        tags.compact();
        MovieOutput emitter = new MovieWriter();
        emitter.setTimelineWriter(writer);
        emitter.setTagWriter(writer);
        context.write(emitter);
        output.close();
    }
}
