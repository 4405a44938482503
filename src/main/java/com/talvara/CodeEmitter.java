/*
 * Turns a parsed script tree into a sequence of stack-machine actions written through an
 * ActionWriter, with one visit method per node type that emits its operands before the action that
 * consumes them. The nodes stack records the visits in progress, and its top lets emitOperand tell
 * whether an increment or decrement stands alone as a statement. Loops and switch push LabelEntry
 * objects onto breakLabels and continueLabels, so a nested break or continue jumps to the
 * innermost target. The counters pendingPops, pendingScopes, guardDepth and nestLevel carry
 * context down the recursion: register-0 value requests, open for-in enumerations, with nesting
 * and tell-target nesting. emitFunction opens a block, writes its constant pool, visits the body
 * and closes it; toBytes returns what was written, and reset clears per-script state for the next
 * one.
 */
package com.talvara;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Implements ByteSupplier through toBytes. Each visit method returns its param argument unchanged,
 * except the two catch-clause visitors, which return null.
 */
public class CodeEmitter
implements ByteSupplier {
    /**
     * Destination of the emitted actions. The constructor creates it once, and reset clears it
     * rather than replacing it.
     */
    protected ActionWriter output = null;
    /**
     * Stack of the nodes whose visits are in progress. Most composite visitors push themselves
     * before visiting their children and pop afterwards, and emitOperand peeks at it to find the
     * parent of an increment or decrement.
     */
    Stack nodes = new Stack();
    // depth of enclosing with blocks; registry lookups only happen outside them
    protected int guardDepth = 0;
    /**
     * Number of enclosing tell-target blocks. When it is above zero, visit(TellTargetNode) saves
     * the enclosing target on entry and restores it on exit.
     */
    int nestLevel = 0;
    /**
     * LabelEntry targets for break, with the innermost on top. Loops and switch push an entry
     * before their body and pop it when they finish.
     */
    Stack breakLabels = new Stack();
    /**
     * LabelEntry targets for continue, pushed by loops only. A switch pushes none, so a continue
     * inside it uses the enclosing loop's entry.
     */
    Stack continueLabels = new Stack();
    /**
     * Next suffix for newLabel. It only grows until reset, which keeps label names distinct within
     * one script.
     */
    protected int labelCounter = 0;
    // pending requests to keep the next assigned value in register 0
    protected int pendingPops = 0;
    // depth of enclosing for-in loops whose enumeration values are still on the stack
    protected int pendingScopes = 0;
    /**
     * Shared registry consulted by the variable get and set visitors. A name it knows, outside any
     * with block, is emitted as a property of the empty path instead of a variable.
     */
    protected PropertyRegistry symbols = PropertyRegistry.getInstance();
    /**
     * Set once in the static initializer and used to warn about node types that this emitter does
     * not translate.
     */
    protected static Logger2 log;
    /**
     * Holds the Class object resolved by class$, filled on first use in the static initializer.
     */
    static Class class$com$kinesis$my;

    /**
     * Passes n straight to the ActionWriter; the public no-argument constructor uses 4.
     */
    protected CodeEmitter(int n) {
        this.output = new ActionWriter(n);
    }

    public CodeEmitter() {
        this(4);
    }

    /**
     * Returns whatever the writer holds at this point, so call it after the visits for a script
     * are done and before reset clears the output.
     */
    public byte[] toBytes() {
        return this.output.toByteArray();
    }

    /**
     * Clears per-script state and the written actions. guardDepth and pendingPops keep their values.
     */
    public void reset() {
        this.output.reset();
        this.nodes.clear();
        this.nestLevel = 0;
        this.breakLabels.clear();
        this.continueLabels.clear();
        this.labelCounter = 0;
        this.pendingScopes = 0;
    }

    /**
     * Jumps to the innermost break target and marks its LabelEntry used, which is what makes
     * visit(ForInNode) emit its drain code. With no enclosing loop or switch, nothing is emitted.
     */
    public Object visit(BreakNode node, Object param) {
        if (this.breakLabels.size() > 0) {
            LabelEntry labelEntry = (LabelEntry)this.breakLabels.peek();
            this.output.jump(labelEntry.takeLabel());
        }
        return param;
    }

    /**
     * Emits the frame expression, then call, which consumes it.
     */
    public Object visit(CallFrameAction node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.nodes.pop();
        this.output.call();
        return param;
    }

    /**
     * Pushes the three operands in child order, so duplicateMovie finds them stacked first to
     * third.
     */
    public Object visit(DuplicateClipAction node, Object param) {
        this.nodes.push(node);
        Node first = node.getChild(0);
        Node second = node.getChild(1);
        Node third = node.getChild(2);
        first.accept(this, null);
        second.accept(this, null);
        third.accept(this, null);
        this.output.duplicateMovie();
        this.nodes.pop();
        return param;
    }

    /**
     * Mirrors visit(BreakNode) using continueLabels. Outside any loop nothing is emitted, and
     * inside a switch the enclosing loop's entry is used.
     */
    public Object visit(ContinueNode node, Object param) {
        if (this.continueLabels.size() > 0) {
            LabelEntry labelEntry = (LabelEntry)this.continueLabels.peek();
            this.output.jump(labelEntry.takeLabel());
        }
        return param;
    }

    /**
     * Declares a local without a value: only the name child is pushed, and defineLocal2 consumes
     * it.
     */
    public Object visit(VarNode node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.nodes.pop();
        this.output.defineLocal2();
        return param;
    }

    /**
     * Pushes the name and then the value, and defineLocal consumes both.
     */
    public Object visit(VarAssignmentNode node, Object param) {
        this.nodes.push(node);
        Node first = node.getChild(0);
        Node second = node.getChild(1);
        first.accept(this, null);
        second.accept(this, null);
        this.output.defineLocal();
        this.nodes.pop();
        return param;
    }

    /**
     * The body runs before the first test. The layout is start label, body, continue label,
     * condition, and a branch back to start while the condition is true. A continue therefore
     * jumps to the test rather than the start, and a break jumps past the branch.
     */
    public Object visit(DoWhileNode node, Object param) {
        String startLabel = this.newLabel();
        String endLabel = this.newLabel();
        String continueLabel = this.newLabel();
        // The targets are pushed before the body is visited so that a nested break or continue
        // resolves to this loop. Both are popped at the end.
        this.breakLabels.push(new LabelEntry(endLabel));
        this.continueLabels.push(new LabelEntry(continueLabel));
        this.output.label(startLabel);
        this.nodes.push(node);
        Node body = node.getSecond();
        int blockCount = body.getChildCount();
        for (int i2 = 0; i2 < blockCount; ++i2) {
            body.getChild(i2).accept(this, param);
        }
        this.output.label(continueLabel);
        Node condition = node.getFirst();
        condition.accept(this, null);
        this.output.branchIfTrue(startLabel);
        this.output.label(endLabel);
        this.nodes.pop();
        this.breakLabels.pop();
        this.continueLabels.pop();
        return param;
    }

    public Object visit(StopDragAction node, Object param) {
        this.output.stopDrag();
        return param;
    }

    public Object visit(EndAction node, Object param) {
        return param;
    }

    /**
     * Enumerates the object from the second child. enumerate leaves a null marker under the
     * property names, and each pass takes one name through register 0 until it reaches the null.
     */
    public Object visit(ForInNode node, Object param) {
        // Counted before the body so that any return inside drains this loop's values, and lowered
        // only after the end label.
        ++this.pendingScopes;
        LabelEntry continueEntry = new LabelEntry(this.newLabel());
        LabelEntry breakEntry = new LabelEntry(this.newLabel());
        String endLabel = this.newLabel();
        this.nodes.push(node);
        node.getSecond().accept(this, null);
        // pendingPopsFlush writes only enumerate; it neither reads nor changes pendingPops.
        this.pendingPopsFlush();
        this.breakLabels.push(breakEntry);
        this.continueLabels.push(continueEntry);
        // Head of each pass. storeRegister copies the next value into register 0 and leaves it on
        // the stack, and the comparison with null then consumes it. On the null marker the loop
        // exits with the stack as it was before the enumeration.
        this.output.label(continueEntry.takeLabel());
        this.output.storeRegister(0);
        this.output.pushNull();
        this.output.equals2();
        this.output.branchIfTrue(endLabel);
        // With a count, the value goes into the register numbered getCount; the push, store and
        // pop leave the stack unchanged. Otherwise the first child's name and register 0 go to
        // defineLocal when isFlag is set, and to setVariable when it is not.
        if (node.hasCount()) {
            this.output.pushRegister(0);
            this.output.storeRegister(node.getCount());
            this.output.pop();
        } else {
            node.getFirst().accept(this, null);
            this.output.pushRegister(0);
            if (node.isFlag()) {
                this.output.defineLocal();
            } else {
                this.output.setVariable();
            }
        }
        Node body = node.getThird();
        int blockCount = body.getChildCount();
        for (int i2 = 0; i2 < blockCount; ++i2) {
            body.getChild(i2).accept(this, param);
        }
        // A continue jumps to this same head, which pops the next value.
        this.output.jump(continueEntry.takeLabel());
        // a break leaves the remaining enumeration values on the stack; drop them up to the null marker
        if (breakEntry.used) {
            // Each pass compares the top value with null and branches back while it differs, so
            // the null marker is the last value removed. Without a break the label is never taken
            // and this code is not written.
            this.output.label(breakEntry.takeLabel());
            this.output.pushNull();
            this.output.equals2();
            this.output.not();
            this.output.branchIfTrue(breakEntry.takeLabel());
        }
        this.output.label(endLabel);
        --this.pendingScopes;
        this.breakLabels.pop();
        this.continueLabels.pop();
        this.nodes.pop();
        return param;
    }

    /**
     * Writes only enumerate, which expands the object that visit(ForInNode) has just pushed. The
     * name notwithstanding, pendingPops is untouched.
     */
    protected void pendingPopsFlush() {
        this.output.enumerate();
    }

    /**
     * Discards the statement's value with pop. A UnaryExpression child is not popped, because
     * emitOperand sees this node on the nodes stack and, in its dirty path, leaves no value.
     */
    public Object visit(ExpressionStatement node, Object param) {
        this.nodes.push(node);
        Node arg = node.getChild(0);
        arg.accept(this, null);
        if (!(arg instanceof UnaryExpression)) {
            this.output.pop();
        }
        this.nodes.pop();
        return param;
    }

    /**
     * The layout is init, start label, negated condition branching to end, body, update label and
     * update, a jump to start, and the end label. A continue goes to the update when there is one,
     * otherwise straight to the condition.
     */
    public Object visit(ForStatement node, Object param) {
        String startLabel = this.newLabel();
        String endLabel = this.newLabel();
        String updateLabel = this.newLabel();
        this.nodes.push(node);
        Node init = node.getInit();
        // init is emitted once, before the start label, so it is not repeated on each pass. A null
        // init or update emits nothing.
        if (init != null) {
            init.accept(this, null);
        }
        Node update = node.getUpdate();
        this.breakLabels.push(new LabelEntry(endLabel));
        if (update != null) {
            this.continueLabels.push(new LabelEntry(updateLabel));
        } else {
            this.continueLabels.push(new LabelEntry(startLabel));
        }
        this.output.label(startLabel);
        Node condition = node.getCondition();
        condition.accept(this, null);
        // not followed by branchIfTrue leaves the loop when the condition is false.
        this.output.not();
        this.output.branchIfTrue(endLabel);
        Node body = node.getBody();
        int bodyCount = body.getChildCount();
        for (int i2 = 0; i2 < bodyCount; ++i2) {
            body.getChild(i2).accept(this, param);
        }
        if (update != null) {
            this.output.label(updateLabel);
            update.accept(this, null);
        }
        this.output.jump(startLabel);
        this.output.label(endLabel);
        this.breakLabels.pop();
        this.continueLabels.pop();
        this.nodes.pop();
        return param;
    }

    /**
     * Pushes the two operands, first then second, before getURL2, which also takes the node's
     * start and end values as arguments.
     */
    public Object visit(GetUrl2Node node, Object param) {
        this.nodes.push(node);
        Node first = node.getChild(0);
        Node second = node.getChild(1);
        first.accept(this, null);
        second.accept(this, null);
        this.output.getURL2(node.getStart(), node.getEnd());
        this.nodes.pop();
        return param;
    }

    /**
     * Both strings come from the node itself, so nothing is pushed.
     */
    public Object visit(GetUrlNode node, Object param) {
        this.output.getURL(node.getName(), node.getValue());
        return param;
    }

    /**
     * The frame expression is pushed and consumed by gotoFrame2, which carries the play flag
     * itself. gotoLabel and gotoFrame below need a separate play instead.
     */
    public Object visit(GotoFrame2Node node, Object param) {
        this.nodes.push(node);
        Node arg = node.getChild(0);
        arg.accept(this, null);
        this.output.gotoFrame2(node.isPlay());
        this.nodes.pop();
        return param;
    }

    /**
     * A separate play action is appended when isPlay is set.
     */
    public Object visit(GotoLabelNode node, Object param) {
        this.output.gotoLabel(node.getValue());
        if (node.isPlay()) {
            this.output.play();
        }
        return param;
    }

    /**
     * The frame index comes from the node, not from the stack, and play follows when isPlay is
     * set.
     */
    public Object visit(GotoFrameNode node, Object param) {
        this.output.gotoFrame(node.getIndex());
        if (node.isPlay()) {
            this.output.play();
        }
        return param;
    }

    /**
     * The condition is negated so that the branch skips the then-block when it is false. With a
     * non-empty else, the then-block ends with a jump over the else-block; with a null or empty
     * else, only the skip label is placed and no jump is written.
     */
    public Object visit(IfNode node, Object param) {
        this.nodes.push(node);
        String pushMarker = this.newLabel();
        String breakLabel = this.newLabel();
        Node expression = node.getCondition();
        expression.accept(this, null);
        this.output.not();
        this.output.branchIfTrue(pushMarker);
        Node firstBlock = node.getThenBranch();
        int firstBlockCount = firstBlock.getChildCount();
        for (int i2 = 0; i2 < firstBlockCount; ++i2) {
            firstBlock.getChild(i2).accept(this, param);
        }
        Node secondBlock = node.getElseBranch();
        // A null else branch counts as empty.
        int secondBlockCount = secondBlock == null ? 0 : secondBlock.getChildCount();
        if (secondBlockCount != 0) {
            this.output.jump(breakLabel);
            this.output.label(pushMarker);
            for (int i5 = 0; i5 < secondBlockCount; ++i5) {
                secondBlock.getChild(i5).accept(this, param);
            }
            this.output.label(breakLabel);
        } else {
            this.output.label(pushMarker);
        }
        this.nodes.pop();
        return param;
    }

    /**
     * Emits nothing, as does visit(JumpNode).
     */
    public Object visit(IfJumpNode node, Object param) {
        return param;
    }

    public Object visit(JumpNode node, Object param) {
        return param;
    }

    /**
     * Pushes the four bounds from the second to fifth children, then 1 where
     * visit(StartDragAction) pushes 0.0, then the flag as 1 or 0.0. The target from the first
     * child comes last, so startDrag finds it on top.
     */
    public Object visit(StartDragBoundsAction node, Object param) {
        this.nodes.push(node);
        node.getSecond().accept(this, null);
        node.getThird().accept(this, null);
        node.getFourth().accept(this, null);
        node.getFifth().accept(this, null);
        this.output.pushInteger(1);
        if (node.getFlag()) {
            this.output.pushInteger(1);
        } else {
            this.output.pushDouble(0.0);
        }
        node.getFirst().accept(this, null);
        this.output.startDrag();
        this.nodes.pop();
        return param;
    }

    public Object visit(NextFrameAction node, Object param) {
        this.output.nextFrame();
        return param;
    }

    public Object visit(PlayAction node, Object param) {
        this.output.play();
        return param;
    }

    public Object visit(PrevFrameAction node, Object param) {
        this.output.prevFrame();
        return param;
    }

    /**
     * Pushes the clip expression that removeMovie consumes.
     */
    public Object visit(RemoveClipAction node, Object param) {
        this.nodes.push(node);
        Node first = node.getChild(0);
        first.accept(this, null);
        this.output.removeMovie();
        this.nodes.pop();
        return param;
    }

    /**
     * A return without an expression has a null first child and returns undefined. Example: with
     * pendingScopes at 2, two drain loops, each with a fresh label, are written before the return
     * value is pushed.
     */
    public Object visit(ReturnNode node, Object param) {
        this.nodes.push(node);
        // drop the enumeration values of every enclosing for-in loop before returning
        for (int i2 = 0; i2 < this.pendingScopes; ++i2) {
            String label = this.newLabel();
            this.output.label(label);
            this.output.pushNull();
            this.output.equals2();
            this.output.not();
            this.output.branchIfTrue(label);
        }
        Node object = node.getChild(0);
        if (object == null) {
            this.output.pushUndefined();
        } else {
            object.accept(this, null);
        }
        this.output.returnValue();
        this.nodes.pop();
        return param;
    }

    /**
     * Pushes the object, the member name and the value; setMember consumes all three. The value is
     * therefore copied into register 0 beforehand when an enclosing StatementValue wants it.
     */
    public Object visit(SetMemberNode node, Object param) {
        this.nodes.push(node);
        node.getTarget().accept(this, null);
        node.getMember().accept(this, null);
        node.getAssignedValue().accept(this, null);
        // Consumes one pending request from an enclosing StatementValue by copying the value into
        // register 0 before the store.
        if (this.pendingPops > 0) {
            --this.pendingPops;
            this.output.storeRegister(0);
        }
        this.output.setMember();
        this.nodes.pop();
        return param;
    }

    /**
     * Pushes the target path, the property index and the value. Index 0 is written as the double
     * 0.0 and any other index as an integer, so mode 5 pushes the integer 5.
     */
    public Object visit(SetPropertyNode node, Object param) {
        this.nodes.push(node);
        Node left = node.getLeft();
        left.accept(this, null);
        int mode = node.getMode();
        if (mode == 0) {
            this.output.pushDouble(0.0);
        } else {
            this.output.pushInteger(mode);
        }
        Node right = node.getRight();
        right.accept(this, null);
        // Same register-0 handshake as in visit(SetMemberNode).
        if (this.pendingPops > 0) {
            --this.pendingPops;
            this.output.storeRegister(0);
        }
        this.output.setProperty();
        this.nodes.pop();
        return param;
    }

    /**
     * When no with block encloses this node and the registry knows the name, the assignment is
     * rewritten as a SetPropertyNode on the empty path with the registry's index, and it goes
     * through the register-0 handshake there. Otherwise the name and value are pushed, and
     * setVariable consumes both.
     */
    public Object visit(SetVariableNode node, Object param) {
        this.nodes.push(node);
        boolean found = false;
        Node operand1 = node.getChild(0);
        Node operand2 = node.getChild(1);
        if (this.guardDepth == 0 && operand1 instanceof NamedEntity) {
            String key = operand1.getLabel();
            ClipProperty symbol = this.symbols.findProperty(key);
            if (symbol != null) {
                // found keeps the generic path below from writing a second store.
                new SetPropertyNode(new PathLiteral(""), symbol.getIndex(), operand2).accept(this, null);
                found = true;
            }
        }
        if (!found) {
            operand1.accept(this, null);
            operand2.accept(this, null);
            // Same register-0 handshake as in visit(SetMemberNode).
            if (this.pendingPops > 0) {
                --this.pendingPops;
                this.output.storeRegister(0);
            }
            this.output.setVariable();
        }
        this.nodes.pop();
        return param;
    }

    /**
     * Pushes 0.0, then the lock flag as 1 or 0.0, then the target. No bounds are pushed, unlike in
     * visit(StartDragBoundsAction).
     */
    public Object visit(StartDragAction node, Object param) {
        this.nodes.push(node);
        this.output.pushDouble(0.0);
        if (node.isLockCenter()) {
            this.output.pushInteger(1);
        } else {
            this.output.pushDouble(0.0);
        }
        node.getTarget().accept(this, null);
        this.output.startDrag();
        this.nodes.pop();
        return param;
    }

    public Object visit(StopAction node, Object param) {
        this.output.stop();
        return param;
    }

    public Object visit(StopAllSoundsAction node, Object param) {
        this.output.stopSounds();
        return param;
    }

    /**
     * Pushes the message expression for trace to consume.
     */
    public Object visit(TraceAction node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.output.trace();
        this.nodes.pop();
        return param;
    }

    /**
     * Tests before each pass. The layout is start label, negated test branching to end, body, and
     * a jump back. A continue goes to the start, so the test is evaluated again.
     */
    public Object visit(WhileNode node, Object param) {
        String startLabel = this.newLabel();
        String endLabel = this.newLabel();
        this.nodes.push(node);
        this.breakLabels.push(new LabelEntry(endLabel));
        this.continueLabels.push(new LabelEntry(startLabel));
        this.output.label(startLabel);
        Node test = node.getLeft();
        test.accept(this, null);
        this.output.not();
        this.output.branchIfTrue(endLabel);
        Node returnNode = node.getRight();
        int returnCount = returnNode.getChildCount();
        for (int i2 = 0; i2 < returnCount; ++i2) {
            returnNode.getChild(i2).accept(this, param);
        }
        this.output.jump(startLabel);
        this.output.label(endLabel);
        this.breakLabels.pop();
        this.continueLabels.pop();
        this.nodes.pop();
        return param;
    }

    public Object visit(ToggleHighQualityAction node, Object param) {
        this.output.toggleQuality();
        return param;
    }

    /**
     * Emitted as a block of its own through emitFunction rather than inline, the same as
     * visit(FrameActionsNode).
     */
    public Object visit(EventHandlerNode node, Object param) {
        this.emitFunction((CodeBlock)node);
        return param;
    }

    public Object visit(FrameActionsNode node, Object param) {
        this.emitFunction((CodeBlock)node);
        return param;
    }

    /**
     * Writes the named function definition, then its body, closed by endBlock.
     */
    public Object visit(FunctionNode node, Object param) {
        // isValid() selects defineFunction2, which carries register bounds and the index table.
        if (node.isValid()) {
            this.output.defineFunction2(node.getName(), node.getMinIndex(), node.getMaxIndex(), node.getIndexTable(), node.getParameters());
        } else {
            this.output.defineFunction(node.getName(), node.getParameters());
        }
        // As for a function expression, returns in the body drain no enclosing loop values.
        int pendingScopesBackup = this.pendingScopes;
        this.pendingScopes = 0;
        this.nodes.push(node);
        Node out = node.getBody();
        int outCount = out.getChildCount();
        for (int i2 = 0; i2 < outCount; ++i2) {
            out.getChild(i2).accept(this, param);
        }
        this.output.endBlock();
        this.pendingScopes = pendingScopesBackup;
        this.nodes.pop();
        return param;
    }

    /**
     * Anonymous form: null is passed as the name. Besides pendingScopes, pendingPops is zeroed for
     * the body, so a setter inside it cannot take a register-0 request from an enclosing
     * StatementValue. Both counters are restored after endBlock.
     */
    public Object visit(FunctionLiteral node, Object param) {
        int pendingPopsBackup = this.pendingPops;
        int pendingScopesBackup = this.pendingScopes;
        this.pendingPops = 0;
        this.pendingScopes = 0;
        if (node.isValid()) {
            this.output.defineFunction2(null, node.getMinIndex(), node.getMaxIndex(), node.getIndexTable(), node.getParameters());
        } else {
            this.output.defineFunction(null, node.getParameters());
        }
        this.nodes.push(node);
        Node out = node.getBody();
        int outCount = out.getChildCount();
        for (int i2 = 0; i2 < outCount; ++i2) {
            out.getChild(i2).accept(this, param);
        }
        this.output.endBlock();
        this.pendingPops = pendingPopsBackup;
        this.pendingScopes = pendingScopesBackup;
        this.nodes.pop();
        return param;
    }

    /**
     * Nested target block. When already nested, property 11 of the current target is pushed first
     * and stays under the body. While still nested on exit, setTarget2 consumes it to
     * reselect the enclosing target.
     */
    public Object visit(TellTargetNode node, Object param) {
        this.nodes.push(node);
        if (this.nestLevel > 0) {
            this.output.pushString("");
            this.output.pushInteger(11);
            this.output.getProperty();
        }
        ++this.nestLevel;
        // A named target is selected directly by name. Otherwise the target expression is pushed,
        // and setTarget2 consumes it.
        if (node.isNamed()) {
            this.output.setTarget(node.getName());
        } else {
            node.getChild().accept(this, null);
            this.output.setTarget2();
        }
        Node out = node.getBody();
        int outCount = out.getChildCount();
        for (int i2 = 0; i2 < outCount; ++i2) {
            out.getChild(i2).accept(this, param);
        }
        --this.nestLevel;
        // Example: an inner block entered at nestLevel 1 saves the target and raises the level to
        // 2. On exit the level drops back to 1, so setTarget2 consumes the saved value. The
        // outermost block enters at 0 and saves nothing.
        this.output.setTarget("");
        if (this.nestLevel > 0) {
            this.output.setTarget2();
        }
        this.nodes.pop();
        return param;
    }

    /**
     * Passes one less than the node's value, so 5 becomes 4. The label it receives is placed right
     * after the body.
     */
    public Object visit(WaitForFrameNode node, Object param) {
        this.nodes.push(node);
        String popLabel = this.newLabel();
        this.output.waitForFrame(node.getValue() - 1, popLabel);
        Node returnNode = node.getBody();
        int returnCount = returnNode.getChildCount();
        for (int i2 = 0; i2 < returnCount; ++i2) {
            returnNode.getChild(i2).accept(this, param);
        }
        this.output.label(popLabel);
        this.nodes.pop();
        return param;
    }

    /**
     * The frame expression is pushed first for waitForFrame2 to consume. As in
     * visit(WaitForFrameNode), its label sits right after the body.
     */
    public Object visit(WaitForFrame2Node node, Object param) {
        this.nodes.push(node);
        Node subject = node.getFirstOperand();
        subject.accept(this, null);
        String loopLabel = this.newLabel();
        this.output.waitForFrame2(loopLabel);
        Node returnBlock = node.getBody();
        int blockCount = returnBlock.getChildCount();
        for (int i2 = 0; i2 < blockCount; ++i2) {
            returnBlock.getChild(i2).accept(this, param);
        }
        this.output.label(loopLabel);
        this.nodes.pop();
        return param;
    }

    /**
     * Pushes the object, opens the block with beginWith, visits the body and closes it with
     * endBlock. guardDepth stays raised for the whole body, so the variable visitors skip the
     * registry rewrite there.
     */
    public Object visit(WithNode node, Object param) {
        this.nodes.push(node);
        this.guardDepth++;
        Node expression = node.getLeft();
        expression.accept(this, null);
        this.output.beginWith();
        Node returnBlock = node.getBody();
        int blockCount = returnBlock.getChildCount();
        for (int i2 = 0; i2 < blockCount; ++i2) {
            returnBlock.getChild(i2).accept(this, param);
        }
        this.output.endBlock();
        this.guardDepth--;
        this.nodes.pop();
        return param;
    }

    /**
     * Files one register-0 request by raising pendingPops, then checks after the visit whether a
     * setter consumed it. Example: for an assignment, pendingPops goes from 0 to 1; the setter
     * stores the value in register 0 and lowers it back to 0, so register 0 is pushed as the
     * result. When nothing consumes the request, it is withdrawn and undefined is pushed instead.
     */
    public Object visit(StatementValue node, Object param) {
        this.nodes.push(node);
        int startPops = this.pendingPops++;
        Expression operand = node.getInner();
        if (operand instanceof PopToRegisterNode) {
            PopToRegisterNode expr = (PopToRegisterNode)operand;
            Node subject = expr.getChild(0);
            subject.accept(this, null);
            // No pop follows this register store, unlike in visit(PopToRegisterNode), so the stored
            // value remains as the result.
            this.output.storeRegister(expr.getIndex());
        } else {
            node.getInner().accept(this, null);
            if (this.pendingPops == startPops) {
                this.output.pushRegister(0);
            } else {
                --this.pendingPops;
                this.output.pushUndefined();
            }
        }
        this.nodes.pop();
        return param;
    }

    /**
     * Adding the integer literal 1 becomes a single increment, so x + 1 emits x followed by
     * increment. Any other right operand, even the double 1.0, is pushed and added.
     */
    public Object visit(AddNode node, Object param) {
        this.nodes.push(node);
        Node subject = node.getChild(0);
        Node mapType = node.getChild(1);
        subject.accept(this, null);
        if (mapType instanceof IntegerLiteral && ((IntegerLiteral)mapType).getIntValue() == 1) {
            this.output.increment();
        } else {
            mapType.accept(this, null);
            this.output.add();
        }
        this.nodes.pop();
        return param;
    }

    /**
     * Pushes the constant given by the node's type.
     */
    public Object visit(TypedToken node, Object param) {
        this.output.pushConstant(node.getType());
        return param;
    }

    /**
     * Evaluates both operands without short-circuiting and applies and. The short-circuit form is
     * visit(LogicalAndNode).
     */
    public Object visit(AndKeywordNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.and();
        this.nodes.pop();
        return param;
    }

    /**
     * A numeric literal operand is folded here into a one-character string. The cast to char keeps
     * the low 16 bits of intValue, so 65601 gives the character with code 65. Any other operand is
     * pushed and converted by chr when it runs.
     */
    public Object visit(ChrNode node, Object param) {
        this.nodes.push(node);
        Node subject = node.getChild(0);
        if (subject instanceof NumberSupplier) {
            NumberSupplier literal = (NumberSupplier)subject;
            char value = (char)literal.getNumber().intValue();
            char[] values = new char[]{value};
            String stringValue = new String(values);
            this.output.pushString(stringValue);
        } else {
            subject.accept(this, null);
            this.output.chr();
        }
        this.nodes.pop();
        return param;
    }

    /**
     * Only logs. A node dispatched here leaves no value on the stack.
     */
    public Object visit(BinaryOp node, Object param) {
        log.warn("Unimplemented BinaryExpression");
        return param;
    }

    public Object visit(BitAndNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.bitAnd();
        this.nodes.pop();
        return param;
    }

    /**
     * Bitwise NOT is written as XOR with 4294967295, which has all 32 low bits set, so each bit of
     * the operand is flipped.
     */
    public Object visit(BitNotNode node, Object param) {
        this.nodes.push(node);
        Node expression1 = node.getChild(0);
        expression1.accept(this, null);
        this.output.pushDouble(4.294967295E9);
        this.output.bitXor();
        this.nodes.pop();
        return param;
    }

    public Object visit(BitOrNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.bitOr();
        this.nodes.pop();
        return param;
    }

    public Object visit(BitXorNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.bitXor();
        this.nodes.pop();
        return param;
    }

    public Object visit(BooleanConstant node, Object param) {
        this.output.pushBoolean(node.getValue());
        return param;
    }

    /**
     * Pushes the arguments in reverse, last first, so the first argument ends up nearest the top.
     * It returns the count, which is 0 for a null node. Example: (a, b, c) pushes c, b, a and
     * returns 3.
     */
    protected int emitArguments(Node argsNode) {
        int count = argsNode == null ? 0 : argsNode.getChildCount();
        for (int i2 = count - 1; i2 >= 0; --i2) {
            argsNode.getChild(i2).accept(this, null);
        }
        return count;
    }

    /**
     * The stack order is arguments, count, function name. A count of 0 is pushed as the double 0.0
     * and other counts as integers.
     */
    public Object visit(CallFunctionNode node, Object param) {
        this.nodes.push(node);
        Node operand1 = node.getRight();
        int argCount = this.emitArguments(operand1);
        if (argCount == 0) {
            this.output.pushDouble(0.0);
        } else {
            this.output.pushInteger(argCount);
        }
        Node operand2 = node.getLeft();
        // A call through the name super is written as callMethod on the value of the super
        // variable, with undefined as the method name, rather than as callFunction by name.
        if (operand2 instanceof NamedEntity && operand2.getLabel().equals("super")) {
            new GetVariableNode(node.getLeft()).accept(this, null);
            this.output.pushUndefined();
            this.output.callMethod();
        } else {
            operand2.accept(this, null);
            this.output.callFunction();
        }
        this.nodes.pop();
        return param;
    }

    /**
     * Pushes the arguments and count as visit(CallFunctionNode) does, then the object from the
     * first child and the method name from the second for callMethod.
     */
    public Object visit(MemberCall node, Object param) {
        this.nodes.push(node);
        int argCount = this.emitArguments(node.getThird());
        if (argCount == 0) {
            this.output.pushDouble(0.0);
        } else {
            this.output.pushInteger(argCount);
        }
        Node operand1 = node.getFirst();
        operand1.accept(this, null);
        Node operand2 = node.getSecond();
        operand2.accept(this, null);
        this.output.callMethod();
        this.nodes.pop();
        return param;
    }

    public Object visit(MbOrdNode node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.output.mbOrd();
        this.nodes.pop();
        return param;
    }

    public Object visit(OrdNode node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.output.ord();
        this.nodes.pop();
        return param;
    }

    /**
     * The first value is popped, so only the second operand's value remains.
     */
    public Object visit(CommaNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        this.output.pop();
        node.getSecond().accept(this, null);
        this.nodes.pop();
        return param;
    }

    public Object visit(StringAddNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.stringAdd();
        this.nodes.pop();
        return param;
    }

    /**
     * The branch goes to the true part, so the false part is laid out first and ends with a jump
     * past the true part.
     */
    public Object visit(TernaryNode node, Object param) {
        String pushMarker = this.newLabel();
        String breakLabel = this.newLabel();
        this.nodes.push(node);
        Node expression = node.getFirst();
        expression.accept(this, null);
        this.output.branchIfTrue(pushMarker);
        Node falseBlock = node.getThird();
        falseBlock.accept(this, null);
        this.output.jump(breakLabel);
        this.output.label(pushMarker);
        Node trueBlock = node.getSecond();
        trueBlock.accept(this, null);
        this.output.label(breakLabel);
        this.nodes.pop();
        return param;
    }

    /**
     * Short-circuits. The first value is duplicated and the copy is tested; when it is falsy, the
     * branch leaves the original as the result. Otherwise the original is popped and the second
     * operand's value replaces it. Example: 0 && f() leaves 0 and never calls f.
     */
    public Object visit(LogicalAndNode node, Object param) {
        this.nodes.push(node);
        String breakLabel = this.newLabel();
        Node object = node.getFirst();
        object.accept(this, null);
        this.output.pushDuplicate();
        this.output.not();
        this.output.branchIfTrue(breakLabel);
        this.output.pop();
        Node booleanValue = node.getSecond();
        booleanValue.accept(this, null);
        this.output.label(breakLabel);
        this.nodes.pop();
        return param;
    }

    /**
     * Mirrors visit(LogicalAndNode) without the not: a truthy first value is kept as the result,
     * otherwise it is popped and the second operand is evaluated. Example: 5 || f() leaves 5.
     */
    public Object visit(LogicalOrNode node, Object param) {
        this.nodes.push(node);
        String breakLabel = this.newLabel();
        node.getFirst().accept(this, null);
        this.output.pushDuplicate();
        this.output.branchIfTrue(breakLabel);
        this.output.pop();
        node.getSecond().accept(this, null);
        this.output.label(breakLabel);
        this.nodes.pop();
        return param;
    }

    public Object visit(ToNumberNode node, Object param) {
        Node out = node.getChild(0);
        out.accept(this, null);
        this.output.toNumber();
        return param;
    }

    public Object visit(MbChrNode node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.output.mbChr();
        this.nodes.pop();
        return param;
    }

    public Object visit(ToStringNode node, Object param) {
        node.getChild(0).accept(this, null);
        this.output.convertToString();
        return param;
    }

    public Object visit(DecrementNode node, Object param) {
        this.emitOperand(node, false);
        return param;
    }

    /**
     * Pushes the object and the member name for delete, whereas visit(DeleteNode) pushes only a
     * name for delete2.
     */
    public Object visit(DeleteMemberNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.delete();
        this.nodes.pop();
        return param;
    }

    public Object visit(DeleteNode node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.output.delete2();
        this.nodes.pop();
        return param;
    }

    public Object visit(DivisionNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.divide();
        this.nodes.pop();
        return param;
    }

    public Object visit(DoubleConstant node, Object param) {
        this.output.pushDouble(node.getValue());
        return param;
    }

    /**
     * Zero is pushed as the double 0.0, as zero counts and indices are elsewhere in this class.
     */
    public Object visit(ZeroLiteral node, Object param) {
        this.output.pushDouble(0.0);
        return param;
    }

    /**
     * Visits only its child; no duplicate action is written.
     */
    public Object visit(DuplicateNode node, Object param) {
        this.nodes.push(node);
        Node firstOperand = node.getChild(0);
        firstOperand.accept(this, null);
        this.nodes.pop();
        return param;
    }

    /**
     * Still writes enumerate after the warning.
     */
    public Object visit(EnumerateNode node, Object param) {
        log.warn("Enumerate Expression should not have got this far");
        this.output.enumerate();
        return param;
    }

    public Object visit(EqualsNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.equals2();
        this.nodes.pop();
        return param;
    }

    public Object visit(FloatConstant node, Object param) {
        this.output.pushDouble(node.getValue());
        return param;
    }

    public Object visit(GetMemberNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.getMember();
        this.nodes.pop();
        return param;
    }

    /**
     * Pushes the target, then the index, with 0 written as the double 0.0, for getProperty.
     */
    public Object visit(GetPropertyNode node, Object param) {
        this.nodes.push(node);
        node.getOperand().accept(this, null);
        int index = node.getIndex();
        if (index == 0) {
            this.output.pushDouble(0.0);
        } else {
            this.output.pushInteger(index);
        }
        this.output.getProperty();
        this.nodes.pop();
        return param;
    }

    public Object visit(GetTimerFunction node, Object param) {
        this.output.getTimer();
        return param;
    }

    public Object visit(GetVariableNode node, Object param) {
        this.nodes.push(node);
        boolean notConverted = true;
        Node out = node.getChild(0);
        // Same registry rewrite as in visit(SetVariableNode), applied to reads.
        if (this.guardDepth == 0 && out instanceof NamedEntity) {
            String key = out.getLabel();
            ClipProperty symbol = this.symbols.findProperty(key);
            if (symbol != null) {
                new GetPropertyNode(new PathLiteral(""), symbol.getIndex()).accept(this, param);
                notConverted = false;
            }
        }
        if (notConverted) {
            // Generic path: the name is pushed, and getVariable replaces it with the variable's
            // value.
            out.accept(this, null);
            this.output.getVariable();
        }
        this.nodes.pop();
        return param;
    }

    /**
     * a > b is written as b < a by pushing the second operand first. For 3 > 2 the stack holds 2
     * and then 3, and less2 yields 2 < 3, which is true.
     */
    public Object visit(GreaterThanNode node, Object param) {
        this.nodes.push(node);
        node.getSecond().accept(this, null);
        node.getFirst().accept(this, null);
        this.output.less2();
        this.nodes.pop();
        return param;
    }

    /**
     * a >= b is written as not (a < b). For 2 >= 2, less2 gives false and not turns it into true.
     */
    public Object visit(GreaterEqualNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.less2();
        this.output.not();
        this.nodes.pop();
        return param;
    }

    public Object visit(IncrementNode node, Object param) {
        this.emitOperand(node, true);
        return param;
    }

    /**
     * The elements go through emitArguments, so they are pushed last first, followed by the count
     * (0 as 0.0) for initArray.
     */
    public Object visit(ArrayLiteral node, Object param) {
        this.nodes.push(node);
        Node operand1 = node.getOperand();
        int argCount = this.emitArguments(operand1);
        if (argCount == 0) {
            this.output.pushDouble(0.0);
        } else {
            this.output.pushInteger(argCount);
        }
        this.output.initArray();
        this.nodes.pop();
        return param;
    }

    /**
     * Unlike emitArguments, this pushes the pairs in source order, each name before its value, and
     * returns the pair count, which is 0 for a null list. Each pair is read as a name child
     * followed by a value child.
     */
    protected int emitPairs(Node property_list) {
        int pairCount = property_list == null ? 0 : property_list.getChildCount();
        for (int i2 = 0; i2 < pairCount; ++i2) {
            Node pair = property_list.getChild(i2);
            Node name = pair.getChild(0);
            Node value = pair.getChild(1);
            name.accept(this, null);
            value.accept(this, null);
        }
        return pairCount;
    }

    /**
     * Example: {a: 1, b: 2} pushes a, 1, b, 2 and then the integer 2 for initObject.
     */
    public Object visit(ObjectLiteral node, Object param) {
        this.nodes.push(node);
        Node property_list = node.getProperties();
        int pairCount = this.emitPairs(property_list);
        if (pairCount == 0) {
            this.output.pushDouble(0.0);
        } else {
            this.output.pushInteger(pairCount);
        }
        this.output.initObject();
        this.nodes.pop();
        return param;
    }

    /**
     * Pushes the value as an integer, whereas zero counts and indices elsewhere use the double
     * 0.0.
     */
    public Object visit(IntegerLiteral node, Object param) {
        this.output.pushInteger(node.getIntValue());
        return param;
    }

    /**
     * The operands are pushed in source order, so less2 computes first < second.
     */
    public Object visit(LessNode node, Object param) {
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.less2();
        return param;
    }

    /**
     * a <= b is written as not (b < a). For 2 <= 3 the stack holds 3 and then 2, less2 gives 3 <
     * 2, which is false, and not makes it true.
     */
    public Object visit(LessEqualExpression node, Object param) {
        this.nodes.push(node);
        node.getSecond().accept(this, null);
        node.getFirst().accept(this, null);
        this.output.less2();
        this.output.not();
        this.nodes.pop();
        return param;
    }

    public Object visit(MbLengthNode node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.output.mbLength();
        this.nodes.pop();
        return param;
    }

    public Object visit(MbSubstringNode node, Object param) {
        this.nodes.push(node);
        node.getFirstOperand().accept(this, null);
        node.getSecondOperand().accept(this, null);
        node.getThirdOperand().accept(this, null);
        this.output.mbSubstring();
        this.nodes.pop();
        return param;
    }

    /**
     * Negation is written as 0 - x: 0.0 is pushed before the operand, so subtract computes zero
     * minus it.
     */
    public Object visit(UnaryMinusNode node, Object param) {
        this.nodes.push(node);
        this.output.pushDouble(0.0);
        node.getChild(0).accept(this, null);
        this.output.subtract();
        this.nodes.pop();
        return param;
    }

    public Object visit(ModuloNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.modulo();
        this.nodes.pop();
        return param;
    }

    public Object visit(MultiplyNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.multiply();
        this.nodes.pop();
        return param;
    }

    /**
     * The stack order is the reversed arguments, the count, then the first and second children for
     * newMethod.
     */
    public Object visit(NewMethodNode node, Object param) {
        this.nodes.push(node);
        Node arguments = node.getThirdChild();
        int count = this.emitArguments(arguments);
        if (count == 0) {
            this.output.pushDouble(0.0);
        } else {
            this.output.pushInteger(count);
        }
        node.getFirstChild().accept(this, null);
        node.getSecondChild().accept(this, null);
        this.output.newMethod();
        this.nodes.pop();
        return param;
    }

    /**
     * The reversed arguments and the count are pushed before the constructor expression from the
     * first operand.
     */
    public Object visit(NewObjectNode node, Object param) {
        this.nodes.push(node);
        Node operand1 = node.getSecondOperand();
        int count = this.emitArguments(operand1);
        if (count == 0) {
            this.output.pushDouble(0.0);
        } else {
            this.output.pushInteger(count);
        }
        node.getFirstOperand().accept(this, null);
        this.output.newObject();
        this.nodes.pop();
        return param;
    }

    public Object visit(NotNode node, Object param) {
        this.nodes.push(node);
        Node out = node.getChild(0);
        out.accept(this, null);
        this.output.not();
        this.nodes.pop();
        return param;
    }

    /**
     * Written as equals2 followed by not.
     */
    public Object visit(NotEqualsNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.equals2();
        this.output.not();
        this.nodes.pop();
        return param;
    }

    public Object visit(NullNode node, Object param) {
        this.output.pushNull();
        return param;
    }

    public Object visit(OrKeywordNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.or();
        this.nodes.pop();
        return param;
    }

    public Object visit(RandomNode node, Object param) {
        this.nodes.push(node);
        Node arg = node.getChild(0);
        arg.accept(this, null);
        this.output.random();
        this.nodes.pop();
        return param;
    }

    /**
     * Reads register getIndex without consuming anything from the stack.
     */
    public Object visit(RegisterNode node, Object param) {
        this.output.pushRegister(node.getIndex());
        return param;
    }

    public Object visit(ShiftLeftNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.bitLShift();
        this.nodes.pop();
        return param;
    }

    public Object visit(ShiftRightNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.bitRShift();
        this.nodes.pop();
        return param;
    }

    public Object visit(UnsignedShiftRightNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.bitURShift();
        this.nodes.pop();
        return param;
    }

    /**
     * Leaves the value on the stack after storing it, so it can still serve as an expression
     * result.
     */
    public Object visit(StoreRegisterNode node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.output.storeRegister(node.getValue());
        this.nodes.pop();
        return param;
    }

    /**
     * Stores the value in the register and then pops it, so nothing is left. visit(StatementValue)
     * writes the same store without the pop when it needs the value.
     */
    public Object visit(PopToRegisterNode node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.output.storeRegister(node.getIndex());
        this.output.pop();
        this.nodes.pop();
        return param;
    }

    public Object visit(StringEqualsNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.stringEquals();
        this.nodes.pop();
        return param;
    }

    /**
     * Pushes the name as a string. The registry rewrites use an empty path here to address the
     * current target.
     */
    public Object visit(PathLiteral node, Object param) {
        this.output.pushString(node.getName());
        return param;
    }

    public Object visit(LengthNode node, Object param) {
        this.nodes.push(node);
        Node out = node.getChild(0);
        out.accept(this, null);
        this.output.stringLength();
        this.nodes.pop();
        return param;
    }

    public Object visit(StringLessThanNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.stringLess();
        this.nodes.pop();
        return param;
    }

    public Object visit(StringNotEqualsNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.stringEquals();
        this.output.not();
        this.nodes.pop();
        return param;
    }

    /**
     * Uses the same operand swap and not as visit(LessEqualExpression), with stringLess.
     */
    public Object visit(StringLessEqualNode node, Object param) {
        this.nodes.push(node);
        node.getSecond().accept(this, null);
        node.getFirst().accept(this, null);
        this.output.stringLess();
        this.output.not();
        this.nodes.pop();
        return param;
    }

    /**
     * The operands are swapped as in visit(GreaterThanNode): a > b is written as b < a with
     * stringLess.
     */
    public Object visit(StringGreaterThanNode node, Object param) {
        this.nodes.push(node);
        node.getSecond().accept(this, null);
        node.getFirst().accept(this, null);
        this.output.stringLess();
        this.nodes.pop();
        return param;
    }

    /**
     * Written as not (a < b) with stringLess.
     */
    public Object visit(StringGreaterEqualNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        this.output.stringLess();
        this.output.not();
        this.nodes.pop();
        return param;
    }

    /**
     * Passes param on to the delegate, which emits the value.
     */
    public Object visit(ConstantString node, Object param) {
        this.nodes.push(node);
        node.getDelegate().accept(this, param);
        this.nodes.pop();
        return param;
    }

    /**
     * Pushes the three operands in order, then stringExtract.
     */
    public Object visit(SubstringNode node, Object param) {
        this.nodes.push(node);
        node.getFirstOperand().accept(this, null);
        node.getSecondOperand().accept(this, null);
        node.getThirdOperand().accept(this, null);
        this.output.stringExtract();
        this.nodes.pop();
        return param;
    }

    /**
     * Subtracting the integer literal 1 becomes decrement, mirroring the shortcut in
     * visit(AddNode).
     */
    public Object visit(SubtractNode node, Object param) {
        this.nodes.push(node);
        node.getFirst().accept(this, null);
        Node mapType = node.getSecond();
        if (mapType instanceof IntegerLiteral && ((IntegerLiteral)mapType).getIntValue() == 1) {
            this.output.decrement();
        } else {
            mapType.accept(this, null);
            this.output.subtract();
        }
        this.nodes.pop();
        return param;
    }

    public Object visit(IntNode node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.output.toInteger();
        this.nodes.pop();
        return param;
    }

    public Object visit(TypeofNode node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.output.typeOf();
        this.nodes.pop();
        return param;
    }

    /**
     * Uses the same literal-1 shortcut as visit(AddNode), but other operands are combined with
     * add2.
     */
    public Object visit(TypedAddNode node, Object param) {
        Node subject = node.getChild(0);
        Node mapType = node.getChild(1);
        subject.accept(this, null);
        if (mapType instanceof IntegerLiteral && ((IntegerLiteral)mapType).getIntValue() == 1) {
            this.output.increment();
        } else {
            mapType.accept(this, null);
            this.output.add2();
        }
        return param;
    }

    /**
     * Evaluates the operand for its effects, discards it and leaves undefined.
     */
    public Object visit(VoidNode node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.output.pop();
        this.output.pushUndefined();
        this.nodes.pop();
        return param;
    }

    public Object visit(UndefinedNode node, Object param) {
        this.output.pushUndefined();
        return param;
    }

    public Object visit(TargetPathNode node, Object param) {
        this.nodes.push(node);
        node.getChild(0).accept(this, null);
        this.output.targetPath();
        this.nodes.pop();
        return param;
    }

    /**
     * Writes all the case tests first, then all clause bodies in source order with no jumps
     * between them, so a clause without a break falls through into the next. A break inside jumps
     * to breakOut, placed after the last body. Switch pushes no continue target.
     */
    public Object visit(SwitchNode node, Object param) {
        this.nodes.push(node);
        LabelEntry breakOut = new LabelEntry(this.newLabel());
        this.breakLabels.push(breakOut);
        Node case_block = node.getCaseBlock();
        ArrayList<String> goTo = new ArrayList<String>();
        // Without a default clause, the fallback jump goes to the break label and skips every body
        // when no case matches.
        String defaultLabel = breakOut.takeLabel();
        int caseCount = case_block.getChildCount();
        for (int i2 = 0; i2 < caseCount; ++i2) {
            Node clause = case_block.getChild(i2);
            Node condition = clause.getChild(0);
            // node type 168 marks the default clause
            if (condition.getOpcode() != 168) {
                String label = this.newLabel();
                // The subject expression is emitted again for each non-default case, once per
                // test.
                this.visitCaseValue(node.getSubject(), condition, param);
                this.output.branchIfTrue(label);
                goTo.add(label);
                continue;
            }
            // A default clause gets its own label for the fallback jump after all tests, but its
            // body still sits at its source position. Example: for the clauses case 1, default,
            // case 2, both values are tested first, then the jump lands on the default label in
            // the middle.
            defaultLabel = this.newLabel();
            goTo.add(defaultLabel);
        }
        this.output.jump(defaultLabel);
        // goTo holds one label per clause in clause order, so index i3 matches its clause.
        for (int i3 = 0; i3 < caseCount; ++i3) {
            Node clause = case_block.getChild(i3);
            String label = goTo.get(i3);
            this.output.label(label);
            Node returnBlock = clause.getChild(1);
            int returnCount = returnBlock.getChildCount();
            for (int j2 = 0; j2 < returnCount; ++j2) {
                returnBlock.getChild(j2).accept(this, param);
            }
        }
        this.output.label(breakOut.takeLabel());
        this.breakLabels.pop();
        this.nodes.pop();
        return param;
    }

    // strict comparison: the types must match before the values are compared
    protected void visitCaseValue(Node subject, Node caseValue, Object param) {
        // Leaves one boolean: false when the types differ, otherwise the result of equals2 on the
        // values saved in registers 0 and 1. Both registers are overwritten on each call.
        subject.accept(this, param);
        this.output.storeRegister(0);
        this.output.typeOf();
        caseValue.accept(this, param);
        this.output.storeRegister(1);
        this.output.typeOf();
        // typeOf has replaced each value with its type string, so this compares the types; the
        // values themselves survive only in the registers.
        this.output.equals2();
        String projectList = this.newLabel();
        this.output.branchIfTrue(projectList);
        String indexList = this.newLabel();
        this.output.pushBoolean(false);
        this.output.jump(indexList);
        this.output.label(projectList);
        this.output.pushRegister(0);
        this.output.pushRegister(1);
        this.output.equals2();
        this.output.label(indexList);
    }

    public Object visit(StrictEqualsNode node, Object param) {
        // Reuses the equality emission by building an EqualsNode.
        EqualsNode insn = new EqualsNode(node.getFirst(), node.getSecond());
        this.visit(insn, param);
        return param;
    }

    public Object visit(StrictNotEqualsNode node, Object param) {
        // Reuses the inequality emission by building a NotEqualsNode.
        NotEqualsNode insn = new NotEqualsNode(node.getFirst(), node.getSecond());
        this.visit(insn, param);
        return param;
    }

    public Object visit(InstanceOfNode node, Object param) {
        log.warn("InstanceOfExpression not supported - pushing false");
        this.output.pushBoolean(false);
        return param;
    }

    public Object visit(EnumerateValueNode node, Object param) {
        log.warn("EnumerateValueExpression not supported");
        this.output.enumerate();
        return param;
    }

    /**
     * Builds the name from the prefix and the counter, then advances the counter. With
     * labelCounter at 3 it returns label3 and leaves 4.
     */
    protected String newLabel() {
        StringBuffer b2 = new StringBuffer("label");
        b2.append(this.labelCounter++);
        return new String(b2);
    }

    /**
     * Opens a block with begin(0), lets a TreeWalker fill the block's constant pool, and writes
     * the pool action only when it holds names. The body is then visited with a null param, and
     * the block is closed with end. The nodes stack is not touched here.
     */
    protected void emitFunction(CodeBlock function) {
        this.output.begin(0);
        ConstantPool pool = function.getConstantPool();
        TreeWalker walker = new TreeWalker(pool);
        // Functions with registers (DefineFunction2) exist from version 7 on.
        walker.enabled = walker.enabled && this.output.version >= 7;
        // The walk has to come first, because the names written by constantPool are read from the
        // pool afterwards.
        walker.walk((Node)function);
        String[] constants = pool.getNames();
        if (constants.length > 0) {
            this.output.constantPool(constants);
        }
        Node out = function.getBody();
        int outCount = out.getChildCount();
        for (int i2 = 0; i2 < outCount; ++i2) {
            out.getChild(i2).accept(this, null);
        }
        this.output.end();
    }

    /**
     * Emits an increment (forString true) or a decrement (false) of the operand's subject. It
     * needs an enclosing visitor to have pushed a node, because java.util.Stack.peek throws
     * EmptyStackException on an empty stack. When the parent is an ExpressionStatement the result is
     * unused, so nothing is left on the stack and that visitor skips its pop.
     */
    protected void emitOperand(UnaryExpression operand, boolean forString) {
        Object param = null;
        Node subject = operand.getChild(0);
        Node top = (Node)this.nodes.peek();
        // conditionFound means the increment stands alone as a statement. applyOperand means the
        // old value is wanted, or no value at all; only a prefix form inside an expression sets it
        // false.
        boolean conditionFound = top instanceof ExpressionStatement;
        boolean applyOperand = operand.isPostfix() || conditionFound;
        this.nodes.push(operand);
        if (operand.isDirty()) {
            Node guarded = this.wrapOperand(subject, applyOperand, forString);
            // Postfix inside an expression: the old value is pushed before the store, so it is the
            // result. Example: y = x++ with x at 5 pushes 5 and then stores 6 in x.
            if (!conditionFound && applyOperand) {
                subject.accept(this, null);
            }
            if (guarded != null) {
                // pendingPops is zeroed while the built store runs, so its setter cannot take a
                // register-0 request that belongs to an enclosing StatementValue.
                int pendingPopsBackup = this.pendingPops;
                this.pendingPops = 0;
                guarded.accept(this, null);
                this.pendingPops = pendingPopsBackup;
            } else {
                // When no store was built, only the subject is evaluated.
                subject.accept(this, null);
            }
            if (!conditionFound && !applyOperand) {
                // The StoreRegisterNode that wrapOperand built for this case left the new value in
                // register 0.
                this.output.pushRegister(0);
            }
        } else {
            // Non-dirty path: the subject is pushed and incremented or decremented on the stack,
            // with no store back.
            operand.getChild(0).accept(this, null);
            if (forString) {
                this.output.increment();
            } else {
                this.output.decrement();
            }
        }
        this.nodes.pop();
    }

    /**
     * Builds the store that writes the subject plus or minus one back to where it came from. That
     * is a register, a variable (SetVariableNode), a member (SetMemberNode) or an indexed property
     * (SetPropertyNode). When applyOperand is false, the new value goes through a StoreRegisterNode
     * into register 0 so that emitOperand can push it afterwards.
     */
    protected Node wrapOperand(Node subject, boolean applyOperand, boolean forString) {
        Expression out = null;
        // For register subjects, the new value is written back with PopToRegisterNode, which pops
        // it afterwards. In the prefix case an inner StoreRegisterNode first copies it to register
        // 0. Example: prefix ++ on register 2 stores the result in register 0 and then in register
        // 2.
        if (subject instanceof RegisterNode) {
            int index = ((RegisterNode)subject).getIndex();
            if (forString) {
                if (applyOperand) {
                    out = new PopToRegisterNode(new IncrementNode(subject), index);
                } else {
                    out = new PopToRegisterNode(new StoreRegisterNode(new IncrementNode(subject), 0), index);
                }
            } else if (applyOperand) {
                out = new PopToRegisterNode(new DecrementNode(subject), index);
            } else {
                out = new PopToRegisterNode(new StoreRegisterNode(new DecrementNode(subject), 0), index);
            }
        } else {
            // For other subjects, the first child is reused as the store target, and for a
            // GetMemberNode the second child is reused as the member name.
            Node target = subject.getChild(0);
            if (forString) {
                if (applyOperand) {
                    if (subject instanceof GetVariableNode) {
                        out = new SetVariableNode(target, new IncrementNode(subject));
                    } else if (subject instanceof GetMemberNode) {
                        out = new SetMemberNode(target, subject.getChild(1), new IncrementNode(subject));
                    } else if (subject instanceof GetPropertyNode) {
                        int index2 = ((GetPropertyNode)subject).getIndex();
                        out = new SetPropertyNode(target, index2, new IncrementNode(subject));
                    }
                } else if (subject instanceof GetVariableNode) {
                    out = new SetVariableNode(target, new StoreRegisterNode(new IncrementNode(subject), 0));
                } else if (subject instanceof GetMemberNode) {
                    out = new SetMemberNode(target, subject.getChild(1), new StoreRegisterNode(new IncrementNode(subject), 0));
                } else if (subject instanceof GetPropertyNode) {
                    int index2 = ((GetPropertyNode)subject).getIndex();
                    out = new SetPropertyNode(target, index2, new StoreRegisterNode(new IncrementNode(subject), 0));
                }
            } else if (applyOperand) {
                if (subject instanceof GetVariableNode) {
                    out = new SetVariableNode(target, new DecrementNode(subject));
                } else if (subject instanceof GetMemberNode) {
                    out = new SetMemberNode(target, subject.getChild(1), new DecrementNode(subject));
                } else if (subject instanceof GetPropertyNode) {
                    int index3 = ((GetPropertyNode)subject).getIndex();
                    out = new SetPropertyNode(target, index3, new DecrementNode(subject));
                }
            } else if (subject instanceof GetVariableNode) {
                out = new SetVariableNode(target, new StoreRegisterNode(new DecrementNode(subject), 0));
            } else if (subject instanceof GetMemberNode) {
                out = new SetMemberNode(target, subject.getChild(1), new StoreRegisterNode(new DecrementNode(subject), 0));
            } else if (subject instanceof GetPropertyNode) {
                int index4 = ((GetPropertyNode)subject).getIndex();
                out = new SetPropertyNode(target, index4, new StoreRegisterNode(new DecrementNode(subject), 0));
            }
        }
        // Stays null when the subject is none of the handled kinds, in which case emitOperand only
        // evaluates the subject.
        return out;
    }

    /**
     * Visits each statement in order, passing param through.
     */
    public Object visit(ActionBlock node, Object param) {
        this.nodes.push(node);
        int nodeCount = node.getChildCount();
        for (int i2 = 0; i2 < nodeCount; ++i2) {
            node.getChild(i2).accept(this, param);
        }
        this.nodes.pop();
        return param;
    }

    public Object visit(CaseBlock node, Object param) {
        log.warn("CaseBlock enocuntered - Should be handled within Switch node");
        return param;
    }

    public Object visit(CaseClause node, Object param) {
        log.warn("CaseClause enocuntered - Should be handled within Switch node");
        return param;
    }

    public Object visit(VarListNode node, Object param) {
        this.nodes.push(node);
        int nodeCount = node.getChildCount();
        for (int i2 = 0; i2 < nodeCount; ++i2) {
            node.getChild(i2).accept(this, param);
        }
        this.nodes.pop();
        return param;
    }

    public Object visit(EmptyStatement node, Object param) {
        return param;
    }

    /**
     * Logs and emits nothing, so no value is pushed.
     */
    public Object visit(EmptyExpression node, Object param) {
        log.warn("Empty Expression found");
        return param;
    }

    public Object visit(PlaceholderNode node, Object param) {
        log.warn("Empty Node found");
        return param;
    }

    public Object visit(ExpressionList node, Object param) {
        log.warn("Parameters Node found");
        return param;
    }

    public Object visit(PropertyPairNode node, Object param) {
        log.warn("PropertyPair Node found");
        return param;
    }

    /**
     * Emits an assignment of a new object, built from the second child with an empty argument
     * list, to the prototype member of the first child. It runs through visit(SetMemberNode), so a
     * pending register-0 request can be consumed here as well.
     */
    public Object visit(ExtendsNode node, Object param) {
        this.nodes.push(node);
        Node superclass = node.getFirst();
        Node classBlock = node.getSecond();
        SetMemberNode insn = new SetMemberNode(superclass, new PathLiteral("prototype"), new NewObjectNode(classBlock, new ExpressionList()));
        insn.accept(this, param);
        this.nodes.pop();
        return param;
    }

    public Object visit(ImplementsNode node, Object param) {
        return param;
    }

    /**
     * Emits only the second operands of the first and third children, passing param through; the
     * second child is not visited.
     */
    public Object visit(TryNode node, Object param) {
        log.warn("Ignoring Catch block in try/catch/finally block");
        node.getFirst().getSecondOperand().accept(this, param);
        node.getThird().getSecondOperand().accept(this, param);
        return param;
    }

    public Object visit(TryBlock node, Object param) {
        return param;
    }

    public Object visit(CastNode node, Object param) {
        return param;
    }

    public Object visit(ThrowNode node, Object param) {
        return param;
    }

    /**
     * Returns null rather than param, as visit(TypedCatchNode) does.
     */
    public Object visit(CatchNode node, Object param) {
        log.warn("Don't know what to do with a Global Catch Clause");
        return null;
    }

    public Object visit(TypedCatchNode node, Object param) {
        log.warn("Don't know what to do with a Typed Catch Clause");
        return null;
    }

    /**
     * Looks up a class by name and turns a ClassNotFoundException into a NoClassDefFoundError with
     * the same message.
     */
    static Class class$(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    static {
        // Resolves this class once through class$, keeping it in the static field, and creates the
        // logger for it.
        Class class$com$kinesis$my = CodeEmitter.class$com$kinesis$my == null ? (CodeEmitter.class$com$kinesis$my = CodeEmitter.class$("com.talvara.CodeEmitter")) : CodeEmitter.class$com$kinesis$my;
        log = LogFactory2.getLog(class$com$kinesis$my);
    }
}
