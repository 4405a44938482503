package com.talvara;

public class Swf6CodeEmitter extends CodeEmitter {
  public Swf6CodeEmitter() {
    // Passes 6 where Swf7CodeEmitter passes 7 through the int constructor.
    this(6);
  }

  public Swf6CodeEmitter(int flags) {
    super(flags);
  }

  protected void pendingPopsFlush() {
    this.output.enumerate2();
  }

  /**
   * Case test of a switch for version 6 and up: both nodes get the caller's arg, unlike the visit
   * methods, which pass null, and strictEquals compares them.
   */
  protected void visitCaseValue(Node keyedObject, Node other, Object arg) {
    keyedObject.accept(this, arg);
    other.accept(this, arg);

    output.strictEquals();
  }

  public Object visit(StrictEqualsNode n, Object arg) {
    nodes.push(n);

    n.getFirst().accept(this, null);
    n.getSecond().accept(this, null);

    output.strictEquals();

    nodes.pop();

    return arg;
  }

  /**
   * Same sequence as StrictEqualsNode plus not after strictEquals.
   */
  public Object visit(StrictNotEqualsNode n, Object arg) {
    nodes.push(n);

    n.getFirst().accept(this, null);
    n.getSecond().accept(this, null);

    output.strictEquals();
    output.not();

    nodes.pop();

    return arg;
  }

  public Object visit(InstanceOfNode n, Object arg) {
    nodes.push(n);

    n.getFirst().accept(this, null);
    n.getSecond().accept(this, null);

    output.instanceOf();

    nodes.pop();

    return arg;
  }

  /**
   * Emits enumerate2 without visiting any child.
   */
  public Object visit(EnumerateValueNode n, Object arg) {
    log.warn("EnumerateValueExpression - Should we be here though??");
    output.enumerate2();

    return arg;
  }

  /**
   * Pushes nothing on nodes and emits no not, unlike LessEqualExpression.
   */
  public Object visit(GreaterThanNode c, Object arg) {
    c.getFirst().accept(this, null);
    c.getSecond().accept(this, null);
    output.greater();

    return arg;
  }
  

  public Object visit(LessEqualExpression n, Object arg) {
    nodes.push(n);

    n.getFirst().accept(this, null);
    n.getSecond().accept(this, null);
    output.greater();

    output.not();

    nodes.pop();

    return arg;
  }  
}
