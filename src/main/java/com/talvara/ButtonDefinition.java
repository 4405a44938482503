package com.talvara;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Button definition: layers (ButtonRecord), the action blocks run on its events, the drag-target
 * (track as menu) flag and its sounds.
 */
public class ButtonDefinition extends SymbolDefinition {

    protected List records;
    protected List actions;
    protected boolean dragTarget;
    protected ButtonSounds sounds;

    /** Actions and sounds may be null. */
    public ButtonDefinition(List records, List actions, boolean dragTarget, ButtonSounds sounds) {
        this.records = records != null ? records : new ArrayList();
        this.actions = actions;
        this.dragTarget = dragTarget;
        this.sounds = sounds;
    }

    public SymbolType getKind() {
        return SymbolType.BUTTON;
    }

    public List getRecords() { return records; }

    /** May be null. */
    public List getActions() { return actions; }

    public boolean isDragTarget() { return dragTarget; }

    /** May be null. */
    public ButtonSounds getSounds() { return sounds; }

    public void setSounds(ButtonSounds sounds) { this.sounds = sounds; }

    /**
     * A button that is no menu, whose layers have no colour transform and whose actions all run
     * on release is a first-version button (DefineButton).
     */
    protected boolean isFirstVersion() {
        if (dragTarget) return false;
        for (Iterator it = records.iterator(); it.hasNext(); ) {
            if (((ButtonRecord) it.next()).getColorTransform() != null) return false;
        }
        if (actions != null) {
            for (Iterator it = actions.iterator(); it.hasNext(); ) {
                Object block = it.next();
                if (!(block instanceof EventHandlerNode) || ((EventHandlerNode) block).getSize() != 0x08) return false;
            }
        }
        return true;
    }

    /**
     * Defines the layer symbols, then writes the button (DefineButton, or DefineButton2) with its
     * actions, then its sounds.
     */
    protected int writeDefinition(MovieOutput emitter, int id, String name) throws IOException {
        boolean first = isFirstVersion();
        Vector layers = new Vector();
        for (Iterator it = records.iterator(); it.hasNext(); ) {
            ButtonRecord r = (ButtonRecord) it.next();
            int charId = r.getSymbol().evaluate(emitter);
            if (charId < 0) continue;
            TransformMatrix matrix = r.getMatrix() != null ? r.getMatrix() : new TransformMatrix();
            if (first) {
                layers.add(new ButtonLayer(charId, r.getDepth(), matrix, r.getStates()));
            } else {
                AlphaColorTransform cx = r.getColorTransform() != null ? r.getColorTransform() : new AlphaColorTransform();
                layers.add(new CxformButtonLayer(r.getStates(), charId, matrix, cx, r.getDepth()));
            }
        }
        CodeVisitor sink = first ? emitter.getTagWriter().tagDefineButton(id, layers)
                : emitter.getTagWriter().tagDefineButton2(id, dragTarget, layers);
        if (actions != null) {
            try {
                emitter.getActionCodec().store(sink, actions);
            } catch (WrappedException x) {
                log.error("ButtonActions Problem:", x.getCause());
            }
        }
        sink.collectOutput();
        if (sounds != null) {
            sounds.renderButton(emitter, id, name);
        }
        return id;
    }

    public Object accept(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }
}
