package com.talvara;

public class BooleanOperator extends FlaggedNode
{
  /**
   * The expression is the only child, and the flag holds dontNegate.
   */
  public BooleanOperator(Node expr,
                  boolean dontNegate)
  {
    super(171, new Node[] { expr });
    setFlagged(dontNegate);
  }

  public boolean equals(Object x)
  {
    // The cast below is only reached once the superclass check has passed.
    if (!super.equals(x)) return false;
    BooleanOperator that = (BooleanOperator)x;
    // Two operators that differ only in their flag are not equal.
    if (that.isFlagged() != this.isFlagged()) return false;
    
    return true;
  }

  protected int maxChildren()
  {
    return 1;
  }

  public Object accept(NodeVisitor v, Object context)
  {
    return v.visit(this, context);
  }

}
