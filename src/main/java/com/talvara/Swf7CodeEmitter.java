package com.talvara;

public class Swf7CodeEmitter extends Swf6CodeEmitter {
  private boolean suppressed = false;

  public Swf7CodeEmitter() {
    // Passes 7 through Swf6CodeEmitter(int) to CodeEmitter.
    super(7);
  }

  /**
   * The push and pop bracket the child visits, so op is on top of nodes while its operands are
   * emitted. The operator is emitted after both operands.
   */
  public Object visit(ExtendsNode op, Object arg) {
    nodes.push(op);

    op.getFirst().accept(this, null);
    op.getSecond().accept(this, null);
    output.extendsClass();

    nodes.pop();

    return arg;
  }

  public Object visit(ImplementsNode n, Object arg) {
    nodes.push(n);

    int result = emitArguments(n.getSecond());

    // A zero result emits a double 0.0 instead of an int.
    if (result == 0)
      output.pushDouble(0.0);
    else
      output.pushInteger(result);

    n.getFirst().accept(this, null);

    output.implementsInterfaces();

    nodes.pop();

    return arg;
  }

  public Object visit(TryNode n, Object arg) {
    String label = newLabel();

    Node argExs = n.getSecond().getSecondOperand();
    boolean isArgs = argExs.getChildCount() > 0;

    Node body = n.getThird().getSecondOperand();
    boolean isBody = body.getChildCount() > 0;

    // Depth is forced to 0 when none is set and either there are no arguments or the first is a
    // TypedCatchNode.
    if (!n.hasDepth() && (!isArgs || argExs.getChild(0) instanceof TypedCatchNode))
      n.setDepth(0);

    output.beginTry(n.hasDepth(), n.getDepth(), n.getName());
    n.getFirst().accept(this, arg);

    if (isArgs)
      output.jump(label);

    output.endTrySection();

    if (isArgs) {
      output.beginCatch();

      // A single CatchNode emits only its first child and skips the per-argument labels.
      if (argExs.getChildCount() == 1
          && argExs.getChild(0) instanceof CatchNode) {
        ((CatchNode) argExs.getChild(0)).getChild(0).accept(this, null);
      } else {
        int count = argExs.getChildCount();
        // There are count + 1 labels: a typed clause whose cast fails branches to labels[i + 1],
        // where the next clause starts. The extra slot serves the rethrow after the last clause.
        String labels[] = new String[count + 1];

        for (int i = 0; i <= count; i++) {
          labels[i] = newLabel();
        }

        for (int i = 0; i < count; i++) {
          if (i > 0) {
            output.label(labels[i]);
            output.pop();
          }

          CatchClause term = (CatchClause) argExs.getChild(i);

          if (term instanceof TypedCatchNode) {
            String param = ((TypedCatchNode) term).getTypeName();

            output.pushString(param);

            output.getVariable();
            output.pushRegister(0);
            output.cast();
            output.pushDuplicate();
            output.pushNull();
            output.equals2();

            output.branchIfTrue(labels[i + 1]);
            emitArgument(term);
            term.getChild(0).accept(this, null);
            output.jump(label);

            // After the last typed clause, a value that matched no clause is thrown again.
            if (i == count - 1) {
              output.label(labels[i + 1]);
              output.pop();
              output.pushRegister(0);
              output.throwException();
            }
          } else {
            output.pushRegister(0);
            emitArgument(term);
            term.getChild(0).accept(this, null);
          }
        }
      }

      output.endTrySection();
    }

    if (isBody) {
      output.beginFinally();

      if (isArgs)
        output.label(label);

      body.accept(this, null);

      output.endTrySection();
    }

    // Without a finally body the end label is placed here even when there are no catch clauses.
    // With one it is placed at the start of the finally body, and only when there are clauses.
    if (!isBody)
      output.label(label);

    output.endTry();

    return arg;
  }

  /**
   * Stores the caught value (on the stack) into the clause's variable: into its register when it
   * has a depth, otherwise by name through setVariable.
   */
  private void emitArgument(CatchClause n) {
    if (n.hasDepth()) {
      output.storeRegister(n.getDepth());
      output.pop();
    } else {
      new ConstantString(n.getName()).accept(this, null);
      output.stackSwap();
      output.setVariable();
    }
  }

  /**
   * Only the second operand is visited, with arg passed through, and nothing is pushed on nodes.
   */
  public Object visit(TryBlock n, Object arg) {
    n.getSecondOperand().accept(this, arg);

    return arg;
  }

  public Object visit(CastNode n, Object arg) {
    nodes.push(n);

    n.getFirst().accept(this, null);
    n.getSecond().accept(this, null);
    output.cast();

    nodes.pop();

    return arg;
  }

  public Object visit(ThrowNode n, Object arg) {
    nodes.push(n);

    n.getChild(0).accept(this, null);
    output.throwException();

    nodes.pop();

    return arg;
  }
}
