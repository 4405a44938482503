/*
 * Expression node for a throw, holding the thrown expression as its only child.
 */
package com.talvara;

public class ThrowNode extends Expression
{
  public ThrowNode(Node expr)
  {
    super(142, new Node[] { expr });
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
