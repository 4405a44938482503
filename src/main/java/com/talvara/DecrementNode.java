/*
 * Decrement operator node whose operator type follows two inherited flags: when dirty is false it
 * is DECREMENT, otherwise POST_DECREMENT if enabled is set and PRE_DECREMENT if not.
 */
package com.talvara;

public class DecrementNode extends UnaryExpression implements Typed {
  private static OperatorType typeDefault = Types.PRE_DECREMENT;
  private static OperatorType typeWhenFlag = Types.POST_DECREMENT;
  private static OperatorType typeElse = Types.DECREMENT;  

  public DecrementNode(Node c) {
    super(211, c);
  }

  public OperatorType getType() {
    if (super.dirty)
      if (enabled)
        return typeWhenFlag;
      else 
        return typeDefault;
    else 
    return typeElse;
  }

  public Object accept(NodeVisitor v, Object arg) {
    return v.visit(this, arg);
  }
}
