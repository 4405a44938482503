/*
 * A display list command whose writeTo emits a remove-object tag at its depth through the timeline
 * writer, writing nothing when the depth is negative.
 */
package com.talvara;

import java.io.IOException;

public class RemoveCommand extends DisplayListCommand {

    public RemoveCommand(Symbol seg,int priBound) {
        super(seg,priBound);
    }

    public void writeTo(MovieOutput c) throws IOException {
        int depth = getDepth();
        if(depth < 0) {
            // nothing to write without a valid depth
            return;
        }
        TimelineTagWriter writer = c.getTimelineWriter();
        writer.tagRemoveObject2(depth);
    }

    public Object execute(Visitor v, Object param) throws Exception {
        return v.visit(this, param);
    }

}
