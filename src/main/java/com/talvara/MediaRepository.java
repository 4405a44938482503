/*
 * Hands out one store for each of sounds, video, images and fonts, creating each on first request
 * with the shared StreamProvider and returning that same instance afterwards.
 */
package com.talvara;

public class MediaRepository {

    private StreamProvider context;

    /**
     * Each provider field stays null until its getter runs; lineBuilder holds fonts, arcBuilder
     * images, textBuilder sounds and imageBuilder video.
     */
    private FontProvider lineBuilder = null;

    private ImageProvider arcBuilder = null;

    private SoundProvider textBuilder = null;

    private VideoProvider imageBuilder = null;

    public MediaRepository(StreamProvider context) {
        this.context = context;
    }

    public SoundProvider getSoundStore() {
        if(textBuilder == null) {
            textBuilder = new SoundStore(this.context);
        }
        return textBuilder;
    }

    public VideoProvider getVideoStore() {
        if(imageBuilder == null) {
            imageBuilder = new VideoStore(this.context);
        }
        return imageBuilder;
    }

    public ImageProvider getImageStore() {
        if(arcBuilder == null) {
            arcBuilder = new ImageStore(context);
        }
        return arcBuilder;
    }

    public FontProvider getFontStore() {
        if(lineBuilder == null) {
            lineBuilder = new FontStore(context);
        }
        return lineBuilder;
    }

}
