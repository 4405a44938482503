package com.talvara;

import java.util.ArrayList;
import java.util.List;

/**
 * Decompiler block post-processor: turns the jumps that ActionTreeBuilder leaves in a finished
 * block (IfJumpNode for a conditional jump, JumpNode for a jump, both placed at label
 * positions of the block) into structured statements:
 * <ul>
 * <li>a conditional jump forward over code becomes an if, with an else part when the skipped
 * code ends in a jump forward past the else part;</li>
 * <li>a conditional jump forward whose skipped code ends in a jump back to it becomes a while
 * loop, a for loop when jumps inside go to the statement before the jump back (the update), or
 * a for-in loop when it tests an enumeration;</li>
 * <li>a conditional jump back becomes a do-while loop;</li>
 * <li>conditional jumps that test one value with === against case values, followed by a jump,
 * become a switch;</li>
 * <li>inside a loop, jumps to its start or to its end become continue and break.</li>
 * </ul>
 * Jumps that fit none of these stay in the block (ActionScriptPrinter writes an error comment for them). Nested
 * blocks (function bodies, with, tellTarget, ifFrameLoaded, try parts) are processed with their
 * own labels, and a try statement's catch part becomes a catch clause. Function literals are
 * processed as blocks of their own by ActionTreeBuilder.
 */
public class ControlFlowBuilder implements Task {

    protected CodeBlock block;
    protected LabelRegistry labels;

    public ControlFlowBuilder(CodeBlock block, LabelRegistry labels) {
        this.block = block;
        this.labels = labels;
    }

    public void execute() {
        process(block);
    }

    protected void process(CodeBlock target) {
        Node body = target.getBody();
        Node[] items = body.detachChildren();
        List out = structure(target, items, 0, items.length, -1, -1);

        body.setChildren((Node[]) out.toArray(new Node[out.size()]));
    }

    /**
     * Structures items[start..end) of the target's block. head and exit are the positions that
     * continue and break jump to inside the enclosing loop, or -1 outside loops.
     */
    protected List structure(CodeBlock target, Node[] items, int start, int end, int head, int exit) {
        List out = new ArrayList();
        int i = start;

        while (i < end) {
            Node node = items[i];
            int loopEnd = findBackBranch(target, items, i, end);

            if (loopEnd != -1) {
                // do { ... } while (condition): the loop's test is the jump back to its start
                Node condition = ((IfJumpNode) items[loopEnd]).getArgument();
                List body = structure(target, items, i, loopEnd, loopEnd, loopEnd + 1);

                out.add(new DoWhileNode(condition, toBlock(body)));
                i = loopEnd + 1;
            } else if (node instanceof IfJumpNode) {
                IfJumpNode branch = (IfJumpNode) node;
                Node condition = branch.getArgument();
                int to = targetOf(target, branch.getOperand());
                int after = switchAt(target, items, i, end, head, out);

                if (after != -1) {
                    i = after;
                } else if (to > i && to <= end) {
                    int last = to - 1;
                    int jump = last > i ? jumpTargetOf(target, items[last]) : -1;

                    if (jump == i && isContinuedTo(target, items, i + 1, last - 1, last - 1)) {
                        // for (; condition; update) { ... }: continue jumps to the update, the
                        // statement before the jump back
                        List body = structure(target, items, i + 1, last - 1, last - 1, to);

                        out.add(new ForStatement(new EmptyStatement(), ActionTreeBuilder.negate(condition), items[last - 1], toBlock(body)));
                    } else if (jump == i) {
                        // while (condition) { ... }: the skipped code ends in a jump back here
                        List body = structure(target, items, i + 1, last, i, to);

                        out.add(loop(condition, body));
                    } else if (jump > to && jump <= end && (last > i + 1 || (jump != head && jump != exit))) {
                        // if (condition) { ... } else { ... }; a lone continue or break is no then
                        // part
                        List thenPart = structure(target, items, i + 1, last, head, exit);
                        List elsePart = structure(target, items, to, jump, head, exit);

                        out.add(new IfNode(ActionTreeBuilder.negate(condition), toBlock(thenPart), toBlock(elsePart)));
                        to = jump;
                    } else {
                        List thenPart = structure(target, items, i + 1, to, head, exit);

                        out.add(new IfNode(ActionTreeBuilder.negate(condition), toBlock(thenPart), null));
                    }
                    i = to;
                } else if (to != -1 && to == exit) {
                    out.add(new IfNode(condition, toBlock(new BreakNode()), null));
                    i++;
                } else if (to != -1 && to == head) {
                    out.add(new IfNode(condition, toBlock(new ContinueNode()), null));
                    i++;
                } else {
                    out.add(node);
                    i++;
                }
            } else if (node instanceof JumpNode) {
                int to = targetOf(target, ((JumpNode) node).getValue());

                if (to != -1 && to == exit) {
                    out.add(new BreakNode());
                } else if (to != -1 && to == head) {
                    out.add(new ContinueNode());
                } else if (to != i + 1) {
                    // a jump to the next statement does nothing (a break whose jump back was dropped)
                    out.add(node);
                }
                i++;
            } else {
                descend(node);
                out.add(node);
                i++;
            }
        }
        return out;
    }

    /**
     * A while loop; a for-in loop when the exit test compares an enumeration with null, the loop
     * variable then being assigned by the body's first statement.
     */
    protected Node loop(Node exitTest, List body) {
        if (exitTest instanceof EqualsNode && body.size() > 0) {
            Node enumeration = ((EqualsNode) exitTest).getFirst();
            Node first = (Node) body.get(0);

            if ((enumeration instanceof EnumerateNode || enumeration instanceof EnumerateValueNode)
                    && (first instanceof SetVariableNode || first instanceof VarAssignmentNode)) {
                body.remove(0);
                ForInNode forIn = new ForInNode(enumeration.getChild(0), first.getChild(0), toBlock(body));

                forIn.setFlag(first instanceof VarAssignmentNode);
                return forIn;
            }
        }
        return new WhileNode(ActionTreeBuilder.negate(exitTest), toBlock(body));
    }

    /**
     * A switch statement at position: conditional jumps that test one subject with === against
     * the case values, each going to its case, then a jump to the default case or past the
     * switch; the cases follow in order. Jumps past the switch inside it become break. Adds the
     * switch to out and returns the position after it, or returns -1 when the code at position
     * is no switch.
     */
    protected int switchAt(CodeBlock target, Node[] items, int position, int end, int head, List out) {
        List values = new ArrayList();
        List starts = new ArrayList();
        Node subject = null;
        int k = position;

        while (k < end && items[k] instanceof IfJumpNode
                && ((IfJumpNode) items[k]).getArgument() instanceof StrictEqualsNode) {
            IfJumpNode test = (IfJumpNode) items[k];
            StrictEqualsNode equality = (StrictEqualsNode) test.getArgument();
            int to = targetOf(target, test.getOperand());

            if ((subject != null && !subject.equals(equality.getFirst())) || to <= k || to > end
                    || (starts.size() > 0 && to < ((Integer) starts.get(starts.size() - 1)).intValue())) {
                break;
            }
            subject = equality.getFirst();
            values.add(equality.getSecond());
            starts.add(new Integer(to));
            k++;
        }
        int defaultStart = k < end ? jumpTargetOf(target, items[k]) : -1;

        if (starts.size() == 0 || ((Integer) starts.get(0)).intValue() != k + 1
                || defaultStart < ((Integer) starts.get(starts.size() - 1)).intValue() || defaultStart > end) {
            return -1;
        }
        // the end of the switch is where the breaks of its cases go; without any, the jump
        // after the tests goes there and there is no default case
        int switchEnd = defaultStart;

        for (int i = k + 1; i < defaultStart; i++) {
            int to = jumpTargetOf(target, items[i]);

            if (to > switchEnd && to <= end) {
                switchEnd = to;
            }
        }
        CaseBlock cases = new CaseBlock();

        for (int c = 0; c < starts.size(); c++) {
            int start = ((Integer) starts.get(c)).intValue();
            int stop = c + 1 < starts.size() ? ((Integer) starts.get(c + 1)).intValue() : defaultStart;
            List body = structure(target, items, start, stop, head, switchEnd);

            cases.addChild(new CaseClause((Node) values.get(c), toBlock(body)));
        }
        if (switchEnd > defaultStart) {
            List body = structure(target, items, defaultStart, switchEnd, head, switchEnd);

            cases.addChild(new CaseClause(new EmptyExpression(), toBlock(body)));
        }
        out.add(new SwitchNode(subject, cases));
        return switchEnd;
    }

    /**
     * Processes the blocks nested in a statement: the statement itself, or its direct children.
     * Function literals (Marker blocks) are left alone.
     */
    protected void descend(Node node) {
        if (node instanceof CodeBlock) {
            if (!(node instanceof Marker)) {
                process((CodeBlock) node);
            }
            return;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            Node child = node.getChild(i);

            if (child instanceof CodeBlock && !(child instanceof Marker)) {
                process((CodeBlock) child);
            }
        }
        if (node instanceof TryNode) {
            wrapCatch((TryNode) node);
        }
    }

    /**
     * The statements of a try statement's catch part become one catch clause on the caught name,
     * the form in which ActionScriptPrinter writes catch parts.
     */
    protected void wrapCatch(TryNode tryStatement) {
        Node catchPart = tryStatement.getSecond().getBody();

        if (catchPart.getChildCount() > 0 && !(catchPart.getChild(0) instanceof CatchClause)) {
            List clauses = typedCatches(catchPart.getChildren());

            if (clauses != null) {
                catchPart.setChildren((Node[]) clauses.toArray(new Node[clauses.size()]));
                return;
            }
            ActionBlock body = new ActionBlock(catchPart.detachChildren());

            catchPart.setChildren(new Node[] {new CatchNode(tryStatement.getName(), body)});
        }
    }

    /**
     * Typed catch clauses as the compilers write them, the caught value in register 0: per clause
     * if (Type(value) != null) { name = Type(value); body } else { the next clause }, ending in
     * throw value (no clause matched) or in an untyped clause name = value; body. Gives the
     * clauses (TypedCatchNode, then CatchNode for the untyped one), or null for other code.
     */
    protected List typedCatches(Node[] statements) {
        List clauses = new ArrayList();
        Node caught = null;

        while (statements.length == 1 && statements[0] instanceof IfNode) {
            IfNode test = (IfNode) statements[0];
            Node cast = test.getCondition().getChildCount() == 2 ? test.getCondition().getChild(0) : null;
            Node[] body = test.getThenBranch().getChildren();

            if (cast instanceof DuplicateNode) {
                cast = cast.getChild(0);
            }
            if (!(test.getCondition() instanceof NotEqualsNode) || !(test.getCondition().getChild(1) instanceof NullNode)
                    || !(cast instanceof CastNode) || !(cast.getChild(0) instanceof GetVariableNode)
                    || (caught != null && !caught.equals(cast.getChild(1)))
                    || body.length == 0 || !(body[0] instanceof SetVariableNode) || !body[0].getChild(1).equals(cast)) {
                return null;
            }
            caught = cast.getChild(1);
            clauses.add(new TypedCatchNode(body[0].getChild(0).getLabel(), cast.getChild(0).getChild(0).getLabel(), rest(body)));
            statements = test.getElseBranch().getChildren();
        }
        if (caught == null || statements.length == 0) {
            return null;
        }
        if (statements[0] instanceof SetVariableNode && statements[0].getChild(1).equals(caught)) {
            clauses.add(new CatchNode(statements[0].getChild(0).getLabel(), rest(statements)));
        } else if (statements.length != 1 || !(statements[0] instanceof ThrowNode) || !statements[0].getChild(0).equals(caught)) {
            return null;
        }
        return clauses;
    }

    /** The statements after the first one. */
    private static ActionBlock rest(Node[] statements) {
        Node[] rest = new Node[statements.length - 1];

        System.arraycopy(statements, 1, rest, 0, rest.length);
        return new ActionBlock(rest);
    }

    /**
     * The last position in (position, end) holding a conditional jump back to position, or -1.
     */
    protected int findBackBranch(CodeBlock target, Node[] items, int position, int end) {
        for (int i = end - 1; i > position; i--) {
            if (items[i] instanceof IfJumpNode
                    && targetOf(target, ((IfJumpNode) items[i]).getOperand()) == position) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether a jump in items[start..end) goes to position, other than one that ends the
     * non-empty then part of an if/else (a jump right before the code that a conditional jump
     * further up goes to).
     */
    protected boolean isContinuedTo(CodeBlock target, Node[] items, int start, int end, int position) {
        for (int i = start; i < end; i++) {
            if (jumpTargetOf(target, items[i]) == position && !isBranchedTo(target, items, start, i - 1, i + 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a conditional jump in items[start..end) goes to position.
     */
    protected boolean isBranchedTo(CodeBlock target, Node[] items, int start, int end, int position) {
        for (int i = start; i < end; i++) {
            if (items[i] instanceof IfJumpNode
                    && targetOf(target, ((IfJumpNode) items[i]).getOperand()) == position) {
                return true;
            }
        }
        return false;
    }

    /**
     * The position a plain jump goes to, or -1 for any other node.
     */
    protected int jumpTargetOf(CodeBlock target, Node node) {
        if (node instanceof JumpNode) {
            return targetOf(target, ((JumpNode) node).getValue());
        }
        return -1;
    }

    /**
     * The position in the target's block of the label a jump refers to; -1 when the label is
     * unknown or placed in another block.
     */
    protected int targetOf(CodeBlock target, LabelReference reference) {
        Label label = labels.getLabel(reference.getDescription());

        if (label == null || label.getKind() != target) {
            return -1;
        }
        return label.getCount();
    }

    protected static ActionBlock toBlock(List statements) {
        return new ActionBlock((Node[]) statements.toArray(new Node[statements.size()]));
    }

    protected static ActionBlock toBlock(Node statement) {
        return new ActionBlock(new Node[] {statement});
    }
}
