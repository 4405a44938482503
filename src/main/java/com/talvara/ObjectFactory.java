package com.talvara;

public class ObjectFactory {

    /**
     * Passed unchanged to every object this factory creates.
     */
    private StreamProvider context;

    private FontProvider lineBuilder = null;

    private ImageProvider arcBuilder = null;

    private SoundProvider textBuilder = null;

    private VideoProvider imageBuilder = null;

    /**
     * Each getter creates its object on the first call and returns that same instance afterwards.
     */
    public ObjectFactory(StreamProvider context) {
        this.context = context;
    }

    public SoundProvider getTextBuilder() {
        if(textBuilder == null) {
            textBuilder = new SoundStore(this.context);
        }
        return textBuilder;
    }

    public VideoProvider getImageBuilder() {
        if(imageBuilder == null) {
            imageBuilder = new VideoStore(this.context);
        }
        return imageBuilder;
    }

    public ImageProvider getArcBuilder() {
        if(arcBuilder == null) {
            arcBuilder = new ImageStore(context);
        }
        return arcBuilder;
    }

    public FontProvider getLineBuilder() {
        if(lineBuilder == null) {
            lineBuilder = new FontStore(context);
        }
        return lineBuilder;
    }

}
