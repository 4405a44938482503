package com.talvara;

public class TraversingVisitor extends CodeEmitter {
  public TraversingVisitor() {
    // Passes 6 where BytecodeGenerator passes 7 through the int constructor.
    this(6);
  }

  public TraversingVisitor(int flags) {
    super(flags);
  }

  protected void finishBlock() {
    this.output.emitBlockEnd();
  }

  /**
   * Both nodes get the caller's arg, unlike the visit methods, which pass null. The store is
   * emitted after both.
   */
  protected void emitKeyedAssign(Node keyedObject, Node other, Object arg) {
    keyedObject.accept(this, arg);
    other.accept(this, arg);

    output.emitKeyedStore();
  }

  public Object visit(ReservedInsn n, Object arg) {
    nodes.push(n);

    n.getFirstOperand().accept(this, null);
    n.getSecondOperand().accept(this, null);

    output.emitKeyedStore();

    nodes.pop();

    return arg;
  }

  /**
   * Same sequence as ReservedInsn plus emitEnd after the store.
   */
  public Object visit(OpaqueExpression n, Object arg) {
    nodes.push(n);

    n.getFirstOperand().accept(this, null);
    n.getSecondOperand().accept(this, null);

    output.emitKeyedStore();
    output.emitEnd();

    nodes.pop();

    return arg;
  }

  public Object visit(SymbolNodeC n, Object arg) {
    nodes.push(n);

    n.getFirstOperand().accept(this, null);
    n.getSecondOperand().accept(this, null);

    output.emitAssignChain();

    nodes.pop();

    return arg;
  }

  /**
   * Emits a block end without visiting any child.
   */
  public Object visit(Wrapper n, Object arg) {
    log.warn("EnumerateValueExpression - Should we be here though??");
    output.emitBlockEnd();

    return arg;
  }

  /**
   * Pushes nothing on nodes and emits no end, unlike ChainedOperation.
   */
  public Object visit(CommutativeBinaryNodeB c, Object arg) {
    c.getFirstOperand().accept(this, null);
    c.getSecondOperand().accept(this, null);
    output.emitCommutativeOp();

    return arg;
  }
  

  public Object visit(ChainedOperation n, Object arg) {
    nodes.push(n);

    n.getFirstOperand().accept(this, null);
    n.getSecondOperand().accept(this, null);
    output.emitCommutativeOp();

    output.emitEnd();

    nodes.pop();

    return arg;
  }  
}
