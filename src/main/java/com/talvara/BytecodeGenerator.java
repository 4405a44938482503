package com.talvara;

public class BytecodeGenerator extends TraversingVisitor {
  private boolean suppressed = false;

  public BytecodeGenerator() {
    // Passes 7 through TraversingVisitor(int) to CodeEmitter.
    super(7);
  }

  /**
   * The push and pop bracket the child visits, so op is on top of nodes while its operands are
   * emitted. The operator is emitted after both operands.
   */
  public Object visit(BinaryOperation op, Object arg) {
    nodes.push(op);

    op.getFirstOperand().accept(this, null);
    op.getSecondOperand().accept(this, null);
    output.emitBinaryOp();

    nodes.pop();

    return arg;
  }

  public Object visit(NumericLiteral n, Object arg) {
    nodes.push(n);

    int result = emitChildrenReversed(n.getValueExpr());

    // A zero result emits a double 0.0 instead of an int.
    if (result == 0)
      output.emitDouble(0.0);
    else
      output.emitInt(result);

    n.getOperand().accept(this, null);

    output.emitSuffixOp();

    nodes.pop();

    return arg;
  }

  public Object visit(TripleTag n, Object arg) {
    String label = newLabel();

    Node argExs = n.getSecond().getSecondOperand();
    boolean isArgs = argExs.getChildCount() > 0;

    Node body = n.getThird().getSecondOperand();
    boolean isBody = body.getChildCount() > 0;

    // Depth is forced to 0 when none is set and either there are no arguments or the first is a
    // LabelTag.
    if (!n.hasDepth() && (!isArgs || argExs.getChild(0) instanceof LabelTag))
      n.setDepth(0);

    output.emitCallFrame(n.hasDepth(), n.getDepth(), n.getName());
    n.getFirst().accept(this, arg);

    if (isArgs)
      output.emitLabelArg(label);

    output.endStatement();

    if (isArgs) {
      output.beginCall();

      // A single NamedReferenceNode emits only its first child and skips the per-argument labels.
      if (argExs.getChildCount() == 1
          && argExs.getChild(0) instanceof NamedReferenceNode) {
        ((NamedReferenceNode) argExs.getChild(0)).getChild(0).accept(this, null);
      } else {
        int count = argExs.getChildCount();
        // There are count + 1 labels because argument i stores labels[i + 1] and argument i + 1
        // reloads it. The extra slot serves the last argument.
        String labels[] = new String[count + 1];

        for (int i = 0; i <= count; i++) {
          labels[i] = newLabel();
        }

        for (int i = 0; i < count; i++) {
          if (i > 0) {
            output.emitLoadLabel(labels[i]);
            output.emitSwap();
          }

          NamedTerm term = (NamedTerm) argExs.getChild(i);

          if (term instanceof LabelTag) {
            String param = ((LabelTag) term).getLabel2();

            output.emitDeclare(param);

            output.emitDup();
            output.emitShort(0);
            output.emitPop();
            output.emitCompare();
            output.emitBranch();
            output.emitBranchEnd();

            output.emitStoreLabel(labels[i + 1]);
            emitArgument(term);
            term.getChild(0).accept(this, null);
            output.emitLabelArg(label);

            // The last labelled argument reloads its own stored label before the closing unary op.
            if (i == count - 1) {
              output.emitLoadLabel(labels[i + 1]);
              output.emitSwap();
              output.emitShort(0);
              output.emitUnaryOp();
            }
          } else {
            output.emitShort(0);
            emitArgument(term);
            term.getChild(0).accept(this, null);
          }
        }
      }

      output.endStatement();
    }

    if (isBody) {
      output.beginBlock();

      if (isArgs)
        output.emitLoadLabel(label);

      body.accept(this, null);

      output.endStatement();
    }

    // Without a body the label is loaded here even when there are no arguments. With a body it is
    // loaded inside the block, and only when there are arguments.
    if (!isBody)
      output.emitLoadLabel(label);

    output.endCall();

    return arg;
  }

  /**
   * A term with a depth is read from that register. Otherwise it is looked up by name through a
   * global reference and member get.
   */
  private void emitArgument(NamedTerm n) {
    if (n.hasDepth()) {
      output.emitLoadRegister(n.getDepth());
      output.emitSwap();
    } else {
      new NamedReference(n.getName()).accept(this, null);
      output.emitGlobalRef();
      output.emitMemberGet();
    }
  }

  /**
   * Only the second operand is visited, with arg passed through, and nothing is pushed on nodes.
   */
  public Object visit(ObjectNode2 n, Object arg) {
    n.getSecondOperand().accept(this, arg);

    return arg;
  }

  public Object visit(SequenceNode n, Object arg) {
    nodes.push(n);

    n.getFirstOperand().accept(this, null);
    n.getSecondOperand().accept(this, null);
    output.emitPop();

    nodes.pop();

    return arg;
  }

  public Object visit(UnaryOperator2 n, Object arg) {
    nodes.push(n);

    n.getChild(0).accept(this, null);
    output.emitUnaryOp();

    nodes.pop();

    return arg;
  }
}
