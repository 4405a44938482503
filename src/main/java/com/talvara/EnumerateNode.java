package com.talvara;

/**
 * Wrapper for unary op node.
 *
 */
public class EnumerateNode extends Operation {

  public EnumerateNode(Node operand) {
    super(218, new Node[] {operand});
  }

  public boolean isVoid() {
    return false;
  }

  /**
   * Always reports side effects; RandomNode reports none.
   */
  public boolean hasSideEffects() {
    return true;
  }

  protected int maxChildren() {
    return 1;
  }

  public Object accept(NodeVisitor v, Object data) {
    return v.visit(this, data);
  }

}
