package com.talvara;

public class MediaRepository {

    /**
     * Passed unchanged to every object this factory creates.
     */
    private StreamProvider context;

    private ImageSourceFactory fontStore = null;

    private ResourceProvider imageStore = null;

    private ResourceOpener soundStore = null;

    private Resolver videoStore = null;

    /**
     * Each getter creates its object on the first call and returns that same instance afterwards.
     */
    public MediaRepository(StreamProvider context) {
        this.context = context;
    }

    public ResourceOpener getSoundStore() {
        if(soundStore == null) {
            soundStore = new SoundExporter(this.context);
        }
        return soundStore;
    }

    public Resolver getVideoStore() {
        if(videoStore == null) {
            videoStore = new ResourceResolver(this.context);
        }
        return videoStore;
    }

    public ResourceProvider getImageStore() {
        if(imageStore == null) {
            imageStore = new eM(context);
        }
        return imageStore;
    }

    public ImageSourceFactory getFontStore() {
        if(fontStore == null) {
            fontStore = new FontStore(context);
        }
        return fontStore;
    }

}
