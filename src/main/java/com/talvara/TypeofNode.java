/*
 * Single-operand node that is never void, reports no side effects and dispatches to the visitor's
 * TypeofNode overload.
 */
package com.talvara;

public class TypeofNode extends Operation
{
  public TypeofNode(Node operand)
  {
    super(269, new Node[] { operand });
  }

  public boolean isVoid()
  {
    return false;
  }

  public boolean hasSideEffects()
  {
    return false;
  }

  protected int maxChildren()
  {
    return 1;
  }

  public Object accept(NodeVisitor visitor, Object o)
  {
    return visitor.visit(this, o);
  }
}
