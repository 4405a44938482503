package com.talvara;

/**
 * Operator node over a single operand.
 */
public class IntNode extends Operation {

  /**
   * Constructs this as operator node.
   *
   * @param operand Node to apply operator too
   */
  public IntNode(Node operand) {
    // Wraps the single operand in a one-element array. maxChildren below must stay 1 to match.
    super(267, new Node[] {operand});
  }

  /**
   * Check whether a type is inherent in the expression or whether it depends
   * upon context.
   *
   * @return false
   */
  public boolean isVoid() {
    return false;
  }

  /**
   * This operation has no side effects
   *
   * @return false
   */
  public boolean hasSideEffects() {
    return false;
  }

  /**
   * Allows exactly the one operand given to the constructor.
   */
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
