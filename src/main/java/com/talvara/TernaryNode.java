/*
 * Conditional operation with three children in fixed order: condition, value when true, value when
 * false. It shares one CONDITIONAL operator type across instances and reports a non-void result
 * with side effects.
 */
package com.talvara;

/**
 * Represents the inline conditional expression
 * flag ? exp : exp
 *
 */
public class TernaryNode extends Operation
   implements Typed {

    /**
     * Static, so every conditional node returns the same operator type object.
     */
    private static OperatorType type = Types.CONDITIONAL;

    public TernaryNode(Node flagNode) {
        // Both branches start as EmptyExpression placeholders, to be replaced through setSecond and
        // setSource.
        this(flagNode, new EmptyExpression(), new EmptyExpression());
    }

    public TernaryNode(Node flagNode, Node ifTrue, Node ifFalse) {
        super(207, new Node[] {flagNode, ifTrue, ifFalse});
    }

    public void setSecond(Node val1) {
        setChild(val1, 1);
    }

    /**
     * setSource replaces index 2, the false branch.
     */
    public void setSource(Node val2) {
        setChild(val2, 2);
    }  

    public Node getFirst() {
        return getChild(0);
    }

    public Node getSecond() {
        return getChild(1);
    }   

    public Node getThird() {
        return getChild(2);
    }   

    public OperatorType getType() {
        return type;
    }

    public boolean isVoid() {
        return false;
    }

    /**
     * Reported unconditionally, whatever the branches contain.
     */
    public boolean hasSideEffects() {
        return true;
    }

    protected int maxChildren() {
        return 3;
    }

    public Object accept(NodeVisitor v, Object state) {
        return v.visit(this, state);
    }
}
