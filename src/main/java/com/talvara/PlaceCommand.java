package com.talvara;

import java.io.IOException;
import java.util.List;

/**
 * Place command (place-object-2): puts a symbol on a depth with a matrix, colour transform,
 * ratio, instance name, clip depth and clip actions. Replace (ReplaceCommand) sets replace, which
 * is written as the move flag.
 */
public class PlaceCommand extends PlacedShape {

    protected boolean replace = false;
    protected String instanceName;
    protected int clipDepth;
    protected List clipActions;

    public PlaceCommand(Symbol symbol, int depth, TransformMatrix matrix, AlphaColorTransform colorTransform) {
        this(symbol, depth, matrix, colorTransform, -1, null, 0, null);
    }

    /** A ratio of -1 and a clip depth of 0 mean none. */
    public PlaceCommand(Symbol symbol, int depth, TransformMatrix matrix, AlphaColorTransform colorTransform,
            int ratio, String instanceName, int clipDepth, List clipActions) {
        super(symbol, depth, matrix, colorTransform, ratio);
        this.instanceName = instanceName;
        this.clipDepth = clipDepth;
        this.clipActions = clipActions;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public int getClipDepth() {
        return clipDepth;
    }

    /** May be null. */
    public List getClipActions() {
        return clipActions;
    }

    /** Defines the symbol if needed, then places it; the clip actions go into the tag. */
    public void writeTo(MovieOutput emitter) throws IOException {
        int id = getSymbol().evaluate(emitter);
        if (id < 0) {
            return;
        }
        CodeVisitor actions = emitter.getTimelineWriter().tagPlaceObject2(replace, clipDepth, getDepth(), id,
                getMatrix(), getColorTransform(), getRatio(), instanceName, 0);
        if (clipActions != null && actions != null) {
            try {
                emitter.getActionCodec().render(actions, clipActions);
            } catch (WrappedException x) {
                log.error("ClipActions Problem:", x.getCause());
            }
        }
    }

    public Object execute(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }
}
