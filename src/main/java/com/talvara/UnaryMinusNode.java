/*
 * Single-child node for numeric negation. It reports type NEGATE, is never void and always reports
 * side effects. maxChildren limits it to one child, and accept sends visitors to its own overload.
 */
package com.talvara;

public class UnaryMinusNode extends Operation implements Typed {
  private static OperatorType NODE_TYPE = Types.NEGATE;

  public UnaryMinusNode(Node childNode) {
    super(238, new Node[] {childNode});
  }

  public OperatorType getType() {
    return NODE_TYPE;
  }

  public boolean isVoid() {
    return false;
  }

  public boolean hasSideEffects() {
    return true;
  }

  protected int maxChildren() {
    return 1;
  }

  public Object accept(NodeVisitor v, Object args) {
    return v.visit(this, args);
  }
}
