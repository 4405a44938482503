package com.talvara;

/**
 * Binary operator node with a fixed result type.
 */
public class LogicalAndNode extends BinaryOp implements Typed {

  /**
   * Shared by all instances, so getType always returns the same type.
   */
  private static OperatorType type = Types.LOGICAL_AND;

  public LogicalAndNode(Node operand1, Node operand2) {
    // Every instance uses the fixed opcode 206 with two operands.
    super(206, operand1, operand2);
  }

  /**
   * Compute the type in context.
   *
   * @return the fixed result type
   */
  public OperatorType getType() {
    return type;
  }

  /**
   * This operation has no side effects.
   *
   * @return false
   */
  public boolean hasSideEffects() {
    return false;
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
