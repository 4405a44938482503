/*
 * Binary expression node typed BIT_AND that reports side effects and dispatches to the visitor's
 * BitAndNode overload.
 */
package com.talvara;

public class BitAndNode extends BinaryOp implements Typed
{
  private static OperatorType DEFAULT_TYPE = Types.BIT_AND;

  public BitAndNode(Node l, Node r) {
    super(195, l, r); }

  public OperatorType getType() { return DEFAULT_TYPE; }

  public boolean hasSideEffects() {
    return true; } 
  public Object accept(NodeVisitor visitor, Object o) { return visitor.visit(this, o); }

}
