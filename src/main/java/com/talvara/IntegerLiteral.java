package com.talvara;

/**
 * Holds an integer constant
 */
public class IntegerLiteral extends Operation implements NumberSupplier {

  /**
   * Summary of the constant
   *
   * @serial
   */
  protected int value;

  /**
   * Constructs this as a class generating integer value
   *
   * @param value Number to represent (assumed to be of type int)
   */
  public IntegerLiteral(int value) {
    // Uses the default opcode 233.
    this(233, value);
  }

  /**
   * Constructs this as a class generating integer value
   *
   * @param value Number to represent (assumed to be of type int)
   */
  public IntegerLiteral(int opcode, int value) {
    super(opcode);
    this.value = value;
  }

  /**
   * Summary of the destination value described in this expression
   *
   * @return value Integer value returned
   */
  public int getIntValue() {
    return value;
  }

  /**
   * Summary of the destination value described in this expression
   *
   * @return value Number of default type int
   */
  public Number getNumber() {
    // Boxes a new Integer on each call.
    return new Integer(value);
  }

  /**
   * Check whether a type is inherent in the expression or whether it depends
   * upon context.
   *
   * @return true
   */
  public final boolean isVoid() {
    return true;
  }

  /**
   * Is an integer value has no side effects
   *
   * @return false
   */
  public final boolean hasSideEffects() {
    return false;
  }

  /**
   * Will test for value equality
   *
   * @param candidate Other object
   * @return true if other is an int of the same value
   */
  public boolean equals(Object candidate) {
    // Compares only the value, so two literals with different opcodes but the same value are
    // equal.
    if (candidate instanceof IntegerLiteral) {
      IntegerLiteral ic = (IntegerLiteral) candidate;
      if (value == ic.value) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * A literal is a leaf and takes no operands.
   */
  protected int maxChildren() {
    return 0;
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
