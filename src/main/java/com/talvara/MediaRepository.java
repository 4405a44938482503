package com.talvara;

public class MediaRepository {

    /**
     * Passed unchanged to every object this factory creates.
     */
    private StreamProvider context;

    private ImageSourceFactory lineBuilder = null;

    private ResourceProvider arcBuilder = null;

    private ResourceOpener textBuilder = null;

    private Resolver imageBuilder = null;

    /**
     * Each getter creates its object on the first call and returns that same instance afterwards.
     */
    public MediaRepository(StreamProvider context) {
        this.context = context;
    }

    public ResourceOpener getSoundStore() {
        if(textBuilder == null) {
            textBuilder = new SoundExporter(this.context);
        }
        return textBuilder;
    }

    public Resolver getVideoStore() {
        if(imageBuilder == null) {
            imageBuilder = new ResourceResolver(this.context);
        }
        return imageBuilder;
    }

    public ResourceProvider getImageStore() {
        if(arcBuilder == null) {
            arcBuilder = new eM(context);
        }
        return arcBuilder;
    }

    public ImageSourceFactory getFontStore() {
        if(lineBuilder == null) {
            lineBuilder = new FontStore(context);
        }
        return lineBuilder;
    }

}
