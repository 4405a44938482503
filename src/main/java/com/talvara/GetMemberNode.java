package com.talvara;

/**
 * Wrapper for binary op node.
 *
 */
public class GetMemberNode extends BinaryOp implements Operand {

  public boolean hasSideEffects() {
    return false;
  }

  /**
   * Same shape as PropertyPairNode, but passes 222 and also implements Operand.
   */
  public GetMemberNode(Node left, Node right) {
    super(222, left, right);
  }

  public Object accept(NodeVisitor v, Object data) {
    return v.visit(this, data);
  }
}
