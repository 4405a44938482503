/*
 * Walks an action tree as a visitor and writes stack-style actions to output: operands go out
 * first, then the operator, so a binary node's first child is evaluated before its second unless a
 * comparison swaps them. While its children are emitted, most visits keep the node on the nodes
 * stack, which emitOperand peeks at to learn whether an increment's parent is an
 * ExpressionStatement. Member reads and writes are rewritten into new property or variable nodes
 * that are then visited in their place. Forms this emitter does not write only log a warning and
 * return o.
 */
package com.talvara;

/*
 * Take an Action Block and write it as ActionScript PCode.
 */
public class Swf4CodeEmitter extends CodeEmitter
{
    public Swf4CodeEmitter()
    {
        super(4);
    }

    /**
     * Like the other warning-only visits, this emits nothing for the node or its children and
     * returns o unchanged.
     */
    public Object visit(VarNode node, Object o)
    {
        log.warn("LocalVarAction");

        return o;
    }

    public Object visit(VarAssignmentNode node, Object o)
    {
        log.warn("LocalVarAssignAction");

        return o;
    }

    public Object visit(VarListNode node, Object o)
    {
        log.warn("DefineLocalListAction");

        return o;
    }

    public Object visit(ForInNode node, Object o)
    {
        log.warn("EnumerationLoopAction");

        return o;
    }

    public Object visit(ReturnNode node, Object o)
    {
        log.warn("ReturnValueAction");

        return o;
    }

    public Object visit(SetMemberNode node, Object o)
    {
        nodes.push(node);

        boolean replacePending = false;
        Node target = node.getTarget();
        Node member = node.getMember();
        Node value = node.getAssignedValue();

        // A known property name is written as a property set on the base target
        if(member instanceof NamedEntity)
        {
            String s = ((NamedEntity)member).getName();
            ClipProperty property = PropertyRegistry.getInstance().findProperty(s);

            if(property != null)
            {
                // getBaseTarget picks the node the property applies to from target, and the
                // property is identified by its registry index; the new SetPropertyNode is visited
                // in place of this node.
                Node baseTarget = ActionCompiler.getBaseTarget(target);
                Node setProperty = new SetPropertyNode(baseTarget, property.getIndex(), value);
                replacePending = true;

                setProperty.accept(this, null);
            }
        }

        // A member that is not a NamedEntity, or whose name the registry does not know, is written
        // as a variable set on the path joined from target and member.
        if(!replacePending)
        {
            Node path = ActionCompiler.joinPath(target, member);
            new SetVariableNode(path, value).accept(this, null);
        }

        nodes.pop();

        return o;
    }

    public Object visit(SetPropertyNode node, Object o)
    {
        this.nodes.push(node);

        // Stack order for setProperty is the target, then the mode pushed as a float, then the
        // value.
        node.getLeft().accept(this, null);

        int mode = node.getMode();

        output.pushFloat((float)mode);
        node.getRight().accept(this, null);

        // A positive pendingPops is consumed one at a time here, with storeRegister(0) emitted
        // after the value and before setProperty.
        if(pendingPops > 0)
        {
            pendingPops--;
            output.storeRegister(0);
        }

        output.setProperty();
        nodes.pop();

        return o;
    }

    public Object visit(FunctionNode node, Object o)
    {
        log.warn("GlobalFunctionBlock");

        return o;
    }

    public Object visit(FunctionLiteral node, Object o)
    {
        log.warn("InlineFunctionBlock");

        return o;
    }

    public Object visit(IntegerLiteral node, Object o)
    {
        int value = node.getIntValue();

        // Negative values are written as 0 - |value|
        if(value < 0)
        {
            output.pushString("0");
            // Integers are pushed as decimal strings; e.g. -5 pushes "0" and "5" and then
            // subtracts. For Integer.MIN_VALUE the negation overflows back to the same value, so
            // its string keeps the minus sign.
            output.pushString(Integer.toString(-value));
            output.subtract();
        }
        else
        {
            output.pushString(Integer.toString(value));
        }

        return o;
    }

    public Object visit(WithNode node, Object o)
    {
        log.warn("WithBlock");

        return o;
    }

    public Object visit(TypedToken node, Object o)
    {
        output.pushString(node.getName());

        return o;
    }

    public Object visit(StatementValue node, Object o)
    {
        nodes.push(node);
        node.getInner().accept(this, null);
        nodes.pop();

        return o;
    }

    public Object visit(AddNode node, Object o)
    {
        nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        output.add();
        nodes.pop();

        return o;
    }

    public Object visit(AndKeywordNode node, Object o)
    {
        nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        output.and();
        nodes.pop();

        return o;
    }

    public Object visit(BitAndNode node, Object o)
    {
        log.warn("BitAndExpression");

        return o;
    }

    public Object visit(BitNotNode node, Object o)
    {
        log.warn("BitComplementExpression");

        return o;
    }

    public Object visit(BitOrNode node, Object o)
    {
        log.warn("BitOrExpression");

        return o;
    }

    public Object visit(BitXorNode node, Object o)
    {
        log.warn("BitXorExpression");

        return o;
    }

    public Object visit(BooleanConstant node, Object o)
    {
        // Booleans are pushed as the strings "1" and "0", the same form integer literals use.
        if(node.getValue() == true)
        {
            output.pushString("1");
        }
        else
        {
            output.pushString("0");
        }

        return o;
    }

    public Object visit(CallFunctionNode node, Object o)
    {
        log.warn("CallFunctionExpression");

        return o;
    }

    public Object visit(MemberCall node, Object o)
    {
        log.warn("CallMethodExpression");

        return o;
    }

    public Object visit(MbOrdNode node, Object o)
    {
        nodes.push(node);
        node.getChild(0).accept(this, null);
        output.mbOrd();
        nodes.pop();

        return o;
    }

    public Object visit(LogicalAndNode node, Object o)
    {
        nodes.push(node);

        String s = newLabel();

        // The first operand is emitted twice: one copy is negated and consumed by branchIfTrue,
        // and the other stays as the result when the branch is taken. Otherwise that copy is
        // popped and the second operand's value takes its place. For example, false && x leaves
        // false on the stack and never evaluates x.
        node.getFirst().accept(this, null);
        node.getFirst().accept(this, null);
        output.not();
        output.branchIfTrue(s);
        output.pop();
        node.getSecond().accept(this, null);
        output.label(s);
        nodes.pop();

        return o;
    }

    public Object visit(LogicalOrNode node, Object o)
    {
        nodes.push(node);

        String s = newLabel();

        // Same pattern without the negation: a true first value jumps to the label and stays as
        // the result, while a false one is popped and the second operand is evaluated instead.
        node.getFirst().accept(this, null);
        node.getFirst().accept(this, null);
        output.branchIfTrue(s);
        output.pop();
        node.getSecond().accept(this, null);
        output.label(s);
        nodes.pop();

        return o;
    }

    public Object visit(ToNumberNode node, Object o)
    {
        log.warn("ConvertToNumberExpression");

        return o;
    }

    public Object visit(ToStringNode node, Object o)
    {
        log.warn("ConvertToStringExpression");

        return o;
    }

    public Object visit(DeleteMemberNode node, Object o)
    {
        log.warn("DeletePropertyExpression");

        return o;
    }

    public Object visit(DeleteNode node, Object o)
    {
        log.warn("DeleteNode");

        return o;
    }

    public Object visit(DuplicateNode node, Object o)
    {
        log.warn("DuplicateExpression");

        return o;
    }

    public Object visit(EnumerateNode node, Object o)
    {
        log.warn("Enumerate Expression unimplemented");

        return o;
    }

    public Object visit(EqualsNode node, Object o)
    {
        nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        // numberEquals compares the two values just pushed; NotEqualsNode emits the same sequence
        // with a not after it, and visitCaseValue reuses it for switch cases.
        output.numberEquals();
        nodes.pop();

        return o;
    }

    public Object visit(FloatConstant node, Object o)
    {
        output.pushDouble((double)node.getValue());

        return o;
    }

    /**
     * Read counterpart of the SetMemberNode visit. A registered property name becomes a property
     * read on the base target. Otherwise the joined path is read as a variable.
     */
    public Object visit(GetMemberNode node, Object o)
    {
        nodes.push(node);

        boolean replacePending = false;
        Node target = node.getFirst();
        Node member = node.getSecond();

        // A known property name is read as a property of the base target
        if(member instanceof NamedEntity)
        {
            String s = ((NamedEntity)member).getName();
            ClipProperty property = PropertyRegistry.getInstance().findProperty(s);

            if(property != null)
            {
                Node baseTarget = ActionCompiler.getBaseTarget(target);
                Node propertyRef = new GetPropertyNode(baseTarget, property.getIndex());
                replacePending = true;

                propertyRef.accept(this, null);
            }
        }

        if(!replacePending)
        {
            Node path = ActionCompiler.joinPath(node.getFirst(), node.getSecond());
            new GetVariableNode(path).accept(this, null);
        }

        nodes.pop();

        return o;
    }

    public Object visit(GetPropertyNode node, Object o)
    {
        nodes.push(node);
        node.getOperand().accept(this, null);

        int index = node.getIndex();

        // The property index follows the target as a decimal string, e.g. index 2 is pushed as
        // "2", whereas the SetPropertyNode visit pushes its mode as a float.
        output.pushString(Integer.toString(index));
        output.getProperty();

        nodes.pop();

        return o;
    }

    public Object visit(GreaterThanNode node, Object o)
    {
        nodes.push(node);
        // a > b is emitted as b < a by pushing the second operand first.
        node.getSecond().accept(this, null);
        node.getFirst().accept(this, null);
        output.less();
        nodes.pop();

        return o;
    }

    public Object visit(GreaterEqualNode node, Object o)
    {
        nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        // a >= b is emitted as not (a < b).
        output.less();
        output.not();
        nodes.pop();

        return o;
    }

    public Object visit(ArrayLiteral node, Object o)
    {
        log.warn("InitArrayExpression");

        return o;
    }

    public Object visit(ObjectLiteral node, Object o)
    {
        return o;
    }

    public Object visit(LessNode node, Object o)
    {
        // This visit leaves nodes untouched, so an increment inside either operand sees whatever
        // node was on top before as its parent.
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        output.less();

        return o;
    }

    public Object visit(LessEqualExpression node, Object o)
    {
        nodes.push(node);
        // a <= b is emitted as not (b < a) by pushing the second operand first.
        node.getSecond().accept(this, null);
        node.getFirst().accept(this, null);
        output.less();
        output.not();
        nodes.pop();

        return o;
    }

    public Object visit(ModuloNode node, Object o)
    {
        log.warn("ModuloExpression");

        return o;
    }

    public Object visit(NewMethodNode node, Object o)
    {
        log.warn("NewMethodExpression");

        return o;
    }

    public Object visit(NewObjectNode node, Object o)
    {
        log.warn("NewObjectExpression");

        return o;
    }

    public Object visit(NotEqualsNode node, Object o)
    {
        nodes.push(node);
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        output.numberEquals();
        output.not();
        nodes.pop();

        return o;
    }

    public Object visit(ShiftLeftNode node, Object o)
    {
        log.warn("ShiftLeftExpression");

        return o;
    }

    public Object visit(ShiftRightNode node, Object o)
    {
        log.warn("ShiftRightExpression");

        return o;
    }

    public Object visit(UnsignedShiftRightNode node, Object o)
    {
        log.warn("ShiftRightUnsignedExpression");

        return o;
    }

    public Object visit(StoreRegisterNode node, Object o)
    {
        log.warn("StoreRegisterExpression");

        return o;
    }

    public Object visit(TypeofNode node, Object o)
    {
        log.warn("TypeOfExpression");

        return o;
    }

    public Object visit(TypedAddNode node, Object o)
    {
        nodes.push(node);
        // Emitted exactly like AddNode, with the same add action.
        node.getFirst().accept(this, null);
        node.getSecond().accept(this, null);
        output.add();
        nodes.pop();

        return o;
    }

    public Object visit(TargetPathNode node, Object o)
    {
        log.warn("GetTargetPathExpression");
        this.nodes.push(node);
        // Unlike the warning-only visits, this one logs and then still emits child 0 followed by
        // targetPath.
        node.getChild(0).accept(this, null);
        output.targetPath();
        this.nodes.pop();

        return o;
    }

    /**
     * Case test of a switch: emits both nodes with o and then an equality test.
     */
    protected void visitCaseValue(Node first, Node second, Object o)
    {
        // The caller's o is passed down to both nodes, while most other visits here pass null to
        // their children.
        first.accept(this, o);
        second.accept(this, o);
        output.numberEquals();
    }

    /**
     * Emits the block's children in order between begin(0) and end(), with no constant pool.
     */
    protected void emitFunction(CodeBlock block)
    {
        output.begin(0);

        Node body = block.getBody();
        int count = body.getChildCount();

        // An empty body produces only begin(0) followed by end().
        for(int i = 0;i < count;i++)
            body.getChild(i).accept(this, null);

        output.end();
    }

    protected void emitOperand(UnaryExpression expression, boolean increment)
    {
        Node operand = expression.getChild(0);
        // This is read before expression is pushed, so peek sees the parent; with an
        // ExpressionStatement parent only the update itself is emitted, with no extra operand
        // read.
        boolean parentIsJump = nodes.peek() instanceof ExpressionStatement;
        boolean usesValue = expression.isPostfix() || parentIsJump;

        nodes.push(expression);

        // For a dirty expression, the update from makeInlineOperation is bracketed by operand
        // reads. A postfix form inside a larger expression reads the old value before the update,
        // and a prefix form reads the new value after it; e.g. for y = x++, x is emitted first and
        // then the store of x + "1".
        if(expression.isDirty())
        {
            Node operation = makeInlineOperation(operand, increment);

            if(parentIsJump != true && usesValue)
                operand.accept(this, null);

            if(operation != null)
                operation.accept(this, null);
            else
                operand.accept(this, null);

            if(parentIsJump != true && !usesValue)
                operand.accept(this, null);
        }
        else
        {
            // A clean expression only computes the operand plus or minus "1" on the stack, with no
            // store back.
            operand.accept(this, null);
            output.pushString("1");

            if(increment)
                output.add();
            else
                output.subtract();
        }

        nodes.pop();
    }

    /**
     * Builds a store of operand plus or minus the string "1" back into the place the operand
     * reads, which is a variable, a member or a property. It returns null for an Operand of any
     * other kind (silently) and for a non-Operand (with a warning), and emitOperand then emits the
     * bare operand.
     */
    protected Node makeInlineOperation(Node operand, boolean increment)
    {
        Expression assignment = null;

        if(operand instanceof Operand)
        {
            BinaryOp op;

            if(increment)
                op = new AddNode(operand, new ConstantString("1"));
            else
                op = new SubtractNode(operand, new ConstantString("1"));

            if(operand instanceof GetVariableNode)
            {
                assignment = new SetVariableNode(((GetVariableNode)operand).getChild(0), op);
            }
            else if(operand instanceof GetMemberNode)
            {
                assignment = new SetMemberNode(((GetMemberNode)operand).getFirst(), ((GetMemberNode)operand).getSecond(), op);
            }
            else if(operand instanceof GetPropertyNode)
            {
                assignment = new SetPropertyNode(((GetPropertyNode)operand).getOperand(), ((GetPropertyNode)operand).getIndex(), op);
            }
        }
        else
        {
            log.warn(new StringBuffer("Inline expression operation not valid with operand of class:").append(operand.getClass()).toString());
        }

        return assignment;
    }
}
