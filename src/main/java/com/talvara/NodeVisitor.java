/*
 * Defines the double-dispatch contract for walking script trees: a node's accept calls visit(this,
 * arg) and returns whatever that visit returns, as GreaterEqualNode.accept does. The arg object
 * passes from the caller to the visitor unchanged, so it can carry context down a walk, and the
 * Object result comes back up the same way. The interface visits no children itself; each
 * implementation decides whether, and in what order, to call accept on a node's children.
 */
package com.talvara;

/**
 * A visitor passed through an expression tree
 */
public interface NodeVisitor {

    /**
     * Java picks a visit overload from the static type of the argument, so each node class calls
     * it from its own accept with this, as GreaterEqualNode does. A new node type needs an overload here
     * and in every implementation.
     */
    Object visit(ActionBlock node, Object arg);

    /**
     * Break and continue have separate overloads, so an implementation tells the two jumps apart
     * by which method runs rather than by inspecting the node.
     */
    Object visit(BreakNode node, Object arg);

    Object visit(CallFrameAction node, Object arg);

    Object visit(ContinueNode node, Object arg);

    /**
     * Declaration, declaration with assignment, and declaration list are three node types with
     * three overloads, and every implementation needs a body for each, even where the work is
     * shared.
     */
    Object visit(VarNode node, Object arg);

    Object visit(VarAssignmentNode node, Object arg);

    Object visit(VarListNode node, Object arg);

    Object visit(DoWhileNode node, Object arg);

    Object visit(DuplicateClipAction node, Object arg);

    Object visit(EmptyStatement node, Object arg);

    Object visit(EndAction node, Object arg);

    Object visit(StopDragAction node, Object arg);

    /**
     * For-in loops and the enumerate expressions further down arrive through different overloads;
     * an implementation that treats them alike has to forward between them itself.
     */
    Object visit(ForInNode node, Object arg);

    Object visit(ExpressionStatement node, Object arg);

    Object visit(ForStatement node, Object arg);

    Object visit(GetUrlNode node, Object arg);

    Object visit(GetUrl2Node node, Object arg);

    /**
     * The three goto node types each have their own overload and there is none for the abstract
     * GotoNode, so handling common to them has to be repeated or factored out inside each
     * implementation.
     */
    Object visit(GotoFrame2Node node, Object arg);

    Object visit(GotoLabelNode node, Object arg);

    Object visit(GotoFrameNode node, Object arg);

    Object visit(IfNode node, Object arg);

    Object visit(IfJumpNode node, Object arg);

    Object visit(JumpNode node, Object arg);

    Object visit(StartDragBoundsAction node, Object arg);

    Object visit(NextFrameAction node, Object arg);

    Object visit(PlayAction node, Object arg);

    Object visit(PrevFrameAction node, Object arg);

    Object visit(RemoveClipAction node, Object arg);

    Object visit(ReturnNode node, Object arg);

    Object visit(SetMemberNode node, Object arg);

    Object visit(SetPropertyNode node, Object arg);

    Object visit(SetVariableNode node, Object arg);

    Object visit(StartDragAction node, Object arg);

    Object visit(StopAction node, Object arg);

    Object visit(StopAllSoundsAction node, Object arg);

    Object visit(SwitchNode node, Object arg);

    Object visit(ToggleHighQualityAction node, Object arg);

    Object visit(TraceAction node, Object arg);

    Object visit(WhileNode node, Object arg);

    Object visit(EventHandlerNode node, Object arg);

    Object visit(FrameActionsNode node, Object arg);

    /**
     * Named function declarations and function literals are dispatched apart, so an implementation
     * must supply both and may treat them differently.
     */
    Object visit(FunctionNode node, Object arg);

    Object visit(FunctionLiteral node, Object arg);

    Object visit(TellTargetNode node, Object arg);

    Object visit(WaitForFrameNode node, Object arg);

    Object visit(WaitForFrame2Node node, Object arg);

    Object visit(WithNode node, Object arg);

    Object visit(StatementValue node, Object arg);

    /**
     * Plain addition, StringAddNode and TypedAddNode are distinct overloads; which one runs is
     * fixed by the class of the node, not by the values of its operands.
     */
    Object visit(AddNode node, Object arg);

    Object visit(AndKeywordNode node, Object arg);

    Object visit(ChrNode node, Object arg);

    Object visit(MbChrNode node, Object arg);

    /**
     * A BinaryOp subclass that does not override accept lands here. GreaterEqualNode overrides it and
     * reaches its own overload.
     */
    Object visit(BinaryOp node, Object arg);

    Object visit(BitAndNode node, Object arg);

    Object visit(BitNotNode node, Object arg);

    Object visit(BitOrNode node, Object arg);

    Object visit(BitXorNode node, Object arg);

    /**
     * Each literal kind (boolean, double, zero, float, integer, string, null, undefined) has its
     * own overload, so an implementation knows a constant's kind from the method alone.
     */
    Object visit(BooleanConstant node, Object arg);

    Object visit(CallFunctionNode node, Object arg);

    Object visit(MemberCall node, Object arg);

    Object visit(MbOrdNode node, Object arg);

    Object visit(OrdNode node, Object arg);

    Object visit(CommaNode node, Object arg);

    Object visit(StringAddNode node, Object arg);

    Object visit(LogicalAndNode node, Object arg);

    Object visit(TernaryNode node, Object arg);

    Object visit(LogicalOrNode node, Object arg);

    Object visit(ToNumberNode node, Object arg);

    Object visit(ToStringNode node, Object arg);

    Object visit(DecrementNode node, Object arg);

    Object visit(DeleteNode node, Object arg);

    Object visit(DeleteMemberNode node, Object arg);

    Object visit(DivisionNode node, Object arg);

    Object visit(DoubleConstant node, Object arg);

    Object visit(ZeroLiteral node, Object arg);

    Object visit(DuplicateNode node, Object arg);

    Object visit(EmptyExpression node, Object arg);

    Object visit(EnumerateNode node, Object arg);

    Object visit(EnumerateValueNode node, Object arg);

    Object visit(EqualsNode node, Object arg);

    Object visit(FloatConstant node, Object arg);

    Object visit(GetMemberNode node, Object arg);

    Object visit(GetPropertyNode node, Object arg);

    Object visit(TargetPathNode node, Object arg);

    Object visit(GetTimerFunction node, Object arg);

    Object visit(GetVariableNode node, Object arg);

    /**
     * Reached from GreaterEqualNode.accept. SetVariableNode and SubtractNode have their own, separate
     * overloads.
     */
    Object visit(GreaterEqualNode node, Object arg);

    /**
     * The numeric comparisons and the string comparisons from StringEqualsNode to
     * StringNotEqualsNode are separate node types, so the choice between numeric and string
     * comparison is already made before any visitor runs.
     */
    Object visit(GreaterThanNode node, Object arg);

    Object visit(IncrementNode node, Object arg);

    Object visit(ArrayLiteral node, Object arg);

    Object visit(ObjectLiteral node, Object arg);

    Object visit(InstanceOfNode node, Object arg);

    Object visit(IntegerLiteral node, Object arg);

    Object visit(LessEqualExpression node, Object arg);

    Object visit(LessNode node, Object arg);

    Object visit(TypedToken node, Object arg);

    Object visit(MbLengthNode node, Object arg);

    Object visit(MbSubstringNode node, Object arg);

    Object visit(UnaryMinusNode node, Object arg);

    Object visit(ModuloNode node, Object arg);

    Object visit(MultiplyNode node, Object arg);

    Object visit(NewMethodNode node, Object arg);

    Object visit(NewObjectNode node, Object arg);

    Object visit(NotEqualsNode node, Object arg);

    Object visit(NotNode node, Object arg);

    Object visit(NullNode node, Object arg);

    Object visit(OrKeywordNode node, Object arg);

    Object visit(ExpressionList node, Object arg);

    Object visit(PropertyPairNode node, Object arg);

    Object visit(RandomNode node, Object arg);

    /**
     * Reading a register, storing into one and popping into one use three overloads; an
     * implementation that tracks register use has to cover all three.
     */
    Object visit(RegisterNode node, Object arg);

    Object visit(ShiftLeftNode node, Object arg);

    Object visit(ShiftRightNode node, Object arg);

    Object visit(UnsignedShiftRightNode node, Object arg);

    Object visit(StoreRegisterNode node, Object arg);

    Object visit(StrictEqualsNode node, Object arg);

    Object visit(StrictNotEqualsNode node, Object arg);

    Object visit(StringEqualsNode node, Object arg);

    Object visit(PathLiteral node, Object arg);

    Object visit(StringGreaterEqualNode node, Object arg);

    Object visit(StringGreaterThanNode node, Object arg);

    Object visit(LengthNode node, Object arg);

    Object visit(StringLessEqualNode node, Object arg);

    Object visit(StringLessThanNode node, Object arg);

    Object visit(StringNotEqualsNode node, Object arg);

    Object visit(ConstantString node, Object arg);

    Object visit(SubstringNode node, Object arg);

    Object visit(SubtractNode node, Object arg);

    Object visit(IntNode node, Object arg);

    Object visit(TypedAddNode node, Object arg);

    Object visit(TypeofNode node, Object arg);

    Object visit(VoidNode node, Object arg);

    Object visit(UndefinedNode node, Object arg);

    Object visit(PlaceholderNode node, Object arg);

    /**
     * The case block and the case clause of a switch each have an overload distinct from the one
     * for SwitchNode.
     */
    Object visit(CaseBlock node, Object arg);

    Object visit(CaseClause node, Object arg);

    Object visit(PopToRegisterNode node, Object arg);

    Object visit(ExtendsNode node, Object arg);

    Object visit(ImplementsNode node, Object arg);

    Object visit(TypedCatchNode node, Object arg);

    /**
     * Try statements are spread over TryNode, TryBlock, CatchNode and TypedCatchNode, one overload
     * per class, so typed and untyped catch clauses are handled in separate methods.
     */
    Object visit(TryNode node, Object arg);

    Object visit(CastNode node, Object arg);

    Object visit(ThrowNode node, Object arg);

    Object visit(TryBlock node, Object arg);

    Object visit(CatchNode node, Object arg);

}
