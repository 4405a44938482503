package com.talvara;

public class GreaterThanNode extends BinaryOp implements Typed
{
  /**
   * Every instance reports this same shared type.
   */
  private static Sized DEFAULT_TYPE = Types.COMMUTATIVE_RESULT_B;

  public GreaterThanNode(Node l, Node r) {
    super(228, l, r); }

  public Sized getType() { return DEFAULT_TYPE; }

  /**
   * Always reports side effects.
   */
  public boolean hasSideEffects() {
    return true; } 
  public Object accept(NodeVisitor visitor, Object o) { return visitor.visit(this, o); }

}
