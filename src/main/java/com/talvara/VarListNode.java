package com.talvara;

public class VarListNode extends Expression {

  /**
   * Constructs this as an expression node without operands.
   */
  public VarListNode() {
    // Starts with no operands. maxChildren sets no practical limit on how many may be added.
    super(283);
  }

  protected int maxChildren() {
    return Integer.MAX_VALUE;
  }

  /**
   * Accept a visitor.  When receiving a visit this node will call the handler
   * method of the visitor appropriate to the operation represented by
   * Expression.
   *
   * @param visitor NodeVisitor
   * @return visitor response code
   */
  public Object accept(NodeVisitor visitor, Object arg) {
    return visitor.visit(this, arg);
  }

}
