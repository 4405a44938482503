package com.talvara;

/**
 * Wrapper for unary op node.
 *
 */
public class RandomNode extends Operation {

  public RandomNode(Node operand) {
    super(248, new Node[] {operand});
  }

  public boolean isVoid() {
    return false;
  }

  /**
   * Never reports side effects, unlike EnumerateNode.
   */
  public boolean hasSideEffects() {
    return false;
  }

  protected int maxChildren() {
    return 1;
  }

  public Object accept(NodeVisitor v, Object data) {
    return v.visit(this, data);
  }
}
