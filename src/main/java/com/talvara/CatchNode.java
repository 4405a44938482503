/*
 * Catch clause node that hands its name and block to CatchClause and routes visitors to their
 * CatchNode overload.
 */
package com.talvara;

public class CatchNode extends CatchClause {
    public CatchNode(String name, ActionBlock p) {
        super(288, name, p);
    }
    public Object accept (NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
}
