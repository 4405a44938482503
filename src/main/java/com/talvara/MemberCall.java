/*
 * Call node with exactly three children: target, method and arguments, in that order, read back by
 * getFirst, getSecond and getThird. It is never void and always reports side effects.
 */
package com.talvara;

public class MemberCall extends Operation
{
  public MemberCall(Node target, Node method, Node args)
  {
    super(201, new Node[] { target, method, args });
  }

  public Node getFirst() {
    return getChild(0);
  }

  public Node getSecond() {
    return getChild(1);
  }

  public Node getThird() {
    return getChild(2);
  }

  public boolean isVoid()
  {
    return false;
  }

  public boolean hasSideEffects()
  {
    return true;
  }

  protected int maxChildren()
  {
    return 3;
  }

  public Object accept(NodeVisitor visitor, Object o)
  {
    return visitor.visit(this, o);
  }
}
