package com.talvara;

public class DecrementNode extends UnaryExpression implements Typed {
  private static Sized typeDefault = Types.CONDITIONAL_DEFAULT;
  private static Sized typeWhenFlag = Types.CONDITIONAL_ENABLED;
  private static Sized typeElse = Types.CONDITIONAL_CLEAN;  

  public DecrementNode(Node c) {
    super(211, c);
  }

  /**
   * Dirty and enabled selects ENABLED, and dirty alone selects DEFAULT. When not dirty, CLEAN is
   * returned and enabled is ignored.
   */
  public Sized getType() {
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
