package com.talvara;

/**
 * Binary expression node typed GREATER that reports side effects and dispatches to the visitor's
 * GreaterThanNode overload.
 */
public class GreaterThanNode extends BinaryOp implements Typed
{
  private static OperatorType DEFAULT_TYPE = Types.GREATER;

  public GreaterThanNode(Node l, Node r) {
    super(228, l, r); }

  public OperatorType getType() { return DEFAULT_TYPE; }

  public boolean hasSideEffects() {
    return true; } 
  public Object accept(NodeVisitor visitor, Object o) { return visitor.visit(this, o); }

}
