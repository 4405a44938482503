/*
 * Tree node for a goto whose frame comes from one child expression, with a play flag.
 */
package com.talvara;

public class GotoFrame2Node extends GotoNode
{
  /**
   * The expression is the only child, and the flag holds play.
   */
  public GotoFrame2Node(Node expr,
                  boolean play)
  {
    super(171, new Node[] { expr });
    setPlay(play);
  }

  public boolean equals(Object x)
  {
    if (!super.equals(x)) return false;
    GotoFrame2Node that = (GotoFrame2Node)x;
    // Nodes that pass the base comparison are equal only if they also agree on play.
    if (that.isPlay() != this.isPlay()) return false;
    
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
