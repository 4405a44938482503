/*
 * Binary node whose accept dispatches to the visitor's PropertyPairNode overload, and which
 * reports no side effects.
 */
package com.talvara;

/**
 * Wrapper for binary op node.
 *
 */
public class PropertyPairNode extends BinaryOp {

  public boolean hasSideEffects() {
    return false;
  }

  public PropertyPairNode(Node left, Node right) {
    super(281, left, right);
  }

  public Object accept(NodeVisitor v, Object data) {
    return v.visit(this, data);
  }
}
