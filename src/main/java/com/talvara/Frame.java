/*
 * Collects one timeline frame's actions, tags and labels, and writeActions emits them in a fixed
 * order. It writes the actions through the action codec, then an optional empty action block, each
 * tag in the order added, each label, and finally the show-frame tag. The three add overloads
 * share one tag list, and maxDepth records the deepest display list command seen.
 */
package com.talvara;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class Frame implements Serializable {
    protected Logger2 logger = LogFactory2.getLog(Frame.class);

    protected int id;
    /**
     * Null until the first addLabel; each later label grows the array by one, keeping insertion
     * order.
     */
    protected FrameLabel[] entries = null;
    protected Vector tags;
    /**
     * When true, writeActions emits an empty action block right after the actions.
     */
    protected boolean wrapBlock;

    protected Timeline timeline;
    /**
     * Null until addActions or serialize creates it.
     */
    protected List actions;

    /**
     * Starts at 1 and only rises through add(DisplayListCommand).
     */
    protected int maxDepth = 1;

    protected Frame(int id,Timeline timeline) {
        tags = new Vector();
        this.id = id;
        this.timeline = timeline;
    }

    public void add(PlaySoundCommand c) {
        tags.add(c);
    }

    public void add(DisplayListCommand x) {
        tags.add(x);
        // A command's depth can only raise maxDepth, so it never drops below 1.
        int c = x.getDepth();
        if(c > maxDepth) {
            maxDepth = c;
        }
    }

    /**
     * Dispatches on runtime type, so maxDepth is updated even when a DisplayListCommand arrives as a
     * plain Tag.
     */
    public void add(Tag tag) {
        if(tag instanceof DisplayListCommand) {
            add((DisplayListCommand)tag);
        }
        else {
            tags.add(tag);
        }
    }

    public List getActions() {
        return actions;
    }

    /**
     * The list exists after any call, even with a null argument, so getActions no longer returns
     * null.
     */
    public void addActions(List list) {
        if(actions == null) {
            actions = new ArrayList();
        }
        if(list != null) {
            actions.addAll(list);
        }
    }

    public CodeVisitor serialize(ActionCodec s) {
        if(actions == null) {
            actions = new ArrayList();
        }
        return s.createShape(actions);
    }

    public int getId() {
        return id;
    }

    /**
     * A snapshot array; tags added later don't show up in it.
     */
    public Tag[] getTags() {
        Tag[] tagArray = new Tag[tags.size()];
        tags.copyInto(tagArray);
        return tagArray;
    }

    public FrameLabel[] getLabels() {
        return entries;
    }

    public void addLabel(String text,int priBound) {
        if(entries == null) {
            entries = new FrameLabel[1];
            entries[0] = new FrameLabel(priBound,text);
        }
        else {
            FrameLabel[] tmp = new FrameLabel[entries.length+1];
            System.arraycopy(entries,0,tmp,0,entries.length);
            tmp[tmp.length-1] = new FrameLabel(priBound,text);
            entries = tmp;
        }
    }

    protected void writeActions(MovieOutput c) throws IOException {
        // A WrappedException from the codec is logged with its cause, and writing carries on with
        // the tags; an IOException propagates.
        try {
            c.getActionCodec().emit(c,actions);
        }
        catch(WrappedException x) {
            logger.error("FrameActions Problem:",x.getCause());
        }
        if(wrapBlock) {
            // wrap the actions with an empty block
            CodeVisitor w = c.getTimelineWriter().tagDoAction();
            w.begin(0);
            w.end();
            w.collectOutput();
        }
        Enumeration eachTag = tags.elements();
        while(eachTag.hasMoreElements()) {
            Tag tag = (Tag)eachTag.nextElement();
            tag.writeTo(c);
        }
        if(entries != null) {
            for(int i=0;i<entries.length;i++) {
                FrameLabel entry = entries[i];
                c.getTimelineWriter().tagFrameLabel(entry.label,entry.priority);
            }
        }
        c.getTimelineWriter().tagShowFrame();
    }

    protected static class FrameLabel {
        protected int priority;
        protected String label;

        protected FrameLabel(int code,String text) {
            this.priority = code;
            this.label = text;
        }

        public int getPriority() {
            return priority;
        }

        public String getLabel() {
            return label;
        }
    }
}
