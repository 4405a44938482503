/*
 * Binary expression node for string inequality that reports a fixed operator type and always
 * claims side effects.
 */
package com.talvara;

public class StringNotEqualsNode extends BinaryOp implements Typed
{
  /**
   * Shared by every instance, and getType returns it as is.
   */
  private static OperatorType defaultStyle = Types.STRING_NOT_EQUALS;

  public StringNotEqualsNode(Node expr1,
                          Node expr2)
  {
    super(263, expr1, expr2);
  }

  public OperatorType getType()
  {
    return defaultStyle;
  }
  
  public boolean hasSideEffects()
  {
    return true;
  }
  
  public Object accept(NodeVisitor v, Object context)
  {
    return v.visit(this, context);
  }

}
