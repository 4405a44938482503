package com.talvara;

public class PopToRegisterNode extends Expression {

  int index;

  /**
   * Constructs this node over a single operand.
   */
  public PopToRegisterNode(Node operand, int index) {
    // Takes exactly one operand. The index is stored apart from the children and is not checked
    // here.
    super(284, new Node[] {operand});
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  protected int maxChildren() {
    return 1;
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
