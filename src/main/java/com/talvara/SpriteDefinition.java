package com.talvara;

import java.io.IOException;
import java.util.Iterator;

public class SpriteDefinition extends SymbolDefinition {
    protected Timeline timeline = new FrameTimeline();

    protected int priority = 1;

    public SpriteDefinition() {
    }

    public SymbolType getKind() {
        return SymbolType.MOVIE_CLIP;
    }

    public Timeline getTimeline() {
        return timeline;
    }

    // Writes the frame blocks, emitting each sound stream element before the
    // frame whose index it has reached.
    protected int writeDefinition(MovieOutput c,int headerLen,String header)
              throws IOException {

        // Output is redirected to a writer begun at headerLen. The previous writer is restored
        // only on normal return; an exception leaves c on this writer.
        TimelineTagWriter writer = c.getTagWriter().tagDefineSprite(headerLen);
        TimelineTagWriter tempWriter = c.getTimelineWriter();
        c.setTimelineWriter(writer);

        // The sound streams are placed at the movie's frame rate. Each element's value is the
        // 1-based slot index it must be written before.
        Iterator it = timeline.iteratorFrom(c.getMovie().getFrameRate());

        int indexIdx = 1;
        int actionsIdx = 0;
        SoundStreamElement actions = null;
        if(it.hasNext()) {
            actions = (SoundStreamElement)it.next();
            actionsIdx = actions.getValue();
        }
        Iterator tagsIt = timeline.iterator();
        while(tagsIt.hasNext()) {
            FrameBlock segment = (FrameBlock)tagsIt.next();
            int count = segment.getCount();
            // A slot with count n takes n indices, each ended by tagShowFrame. A slot with count 0
            // emits its payload and takes one index.
            if(count > 0) {
                for(int i=0;i<count;i++) {
                    // Every pending element whose value is at or below the current index goes
                    // first. Values below 1 therefore all land before slot 1.
                    while(actions != null && actionsIdx <= indexIdx) {
                        actions.accept(writer);
                        if(it.hasNext()) {
                            actions = (SoundStreamElement)it.next();
                            actionsIdx = actions.getValue();
                        }
                        else {
                            actions = null;
                        }
                    }
                    writer.tagShowFrame();
                    indexIdx++;
                }
            }
            else{
                while(actions != null && actionsIdx <= indexIdx) {
                    actions.accept(writer);
                    if(it.hasNext()) {
                        actions = (SoundStreamElement)it.next();
                        actionsIdx = actions.getValue();
                    }
                    else {
                        actions = null;
                    }
                }
                Frame seg = segment.getPayload();
                seg.writeActions(c);
                indexIdx++;
            }
        }

        // Coded elements with a value past the last index are never written.
        writer.tagEnd();

        c.setTimelineWriter(tempWriter);
        return headerLen; // no header changes
    }

    public Object accept(Visitor v, Object param) throws Exception {
        return v.visit(this, param);
    }

}
