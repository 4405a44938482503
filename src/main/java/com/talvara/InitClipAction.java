package com.talvara;

import java.io.Serializable;
import java.util.List;

/**
 * Actions run once when the sprite symbol they belong to is first loaded (init-action).
 */
public class InitClipAction implements Serializable {

    protected Symbol target;
    protected List actions;

    public InitClipAction(Symbol target, List actions) {
        this.target = target;
        this.actions = actions;
    }

    public Symbol getTarget() {
        return target;
    }

    public List getActions() {
        return actions;
    }
}
