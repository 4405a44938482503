/*
 * Single-operand node carrying an int value; it is never void and reports no side effects.
 */
package com.talvara;

public class StoreRegisterNode extends Operation
{
  protected int value;

  public StoreRegisterNode(Node operand, int val)
  {
    super(253, new Node[] { operand });
    this.value = val;
  }

  public int getValue()
  {
    return this.value;
  }

  public boolean isVoid()
  {
    return false;
  }

  public boolean hasSideEffects()
  {
    return false;
  }

  public boolean equals(Object obj)
  {
    // Only the int value is compared, so nodes with different operands but equal values are equal.
    if ((obj instanceof StoreRegisterNode))
    {
      if (this.value == ((StoreRegisterNode)obj).value) return true;
      return false;
    }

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
