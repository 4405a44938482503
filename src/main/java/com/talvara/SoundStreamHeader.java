package com.talvara;

import java.io.IOException;

/**
 * The sound-stream head of a timeline, written before the frame its value names.
 */
public class SoundStreamHeader extends SoundStreamElement {

    protected SoundStreamFormat header;

    public SoundStreamHeader(int frame, SoundStreamFormat header) {
        super(frame);
        this.header = header;
    }

    public SoundStreamFormat getHeader() {
        return header;
    }

    /** Write failures are logged, as for stream blocks. */
    public void accept(TimelineTagWriter writer) {
        try {
            header.write(writer);
        } catch (IOException ex) {
            LogFactory2.getLog(SoundStreamHeader.class.getName()).error("Error writing out Stream header", ex);
        }
    }
}
