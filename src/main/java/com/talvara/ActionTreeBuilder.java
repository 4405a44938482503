package com.talvara;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/*********************************************
 * Converts a swf script into a tree graph of operations
 ***********************************************/
public
class ActionTreeBuilder implements CodeVisitor
{
	// ///////////////////////////////////////////////////
	// internal state
	// ///////////////////////////////////////////////////

	private Indexed cursor;

	protected
	static
	Logger2 logger = LogFactory2.getLog("swf.actionparser");

	// structural elements
	protected
	StackSimulator valueStack;

	protected
	List finishedBlocks = new ArrayList();

	protected
	CodeBlock currentBlock;

	protected
	Stack blockStack = new Stack();

	protected
	RegisterTable registers = new RegisterTable();

	protected
	ConstantPool constantPool;

	protected
	LabelRegistry labels;

	/**
	 * Set by enumerate and enumerate2, and cleared by the branchIfTrue that tests the enumerate
	 * value.
	 */
	protected
	boolean enumerating = false;

	/**
	 * Stays set from a branchIfTrue that defers its condition to the label until a later pop or
	 * branchIfTrue clears it.
	 */
	protected
	boolean conditionPending = false;

	/**
	 * Stack depth at each emitted conditional jump, keyed by its IfJumpNode.
	 */
	protected
	HashMap conditionDepths = new HashMap();

	// blocks pushed as values; processed before the enclosing top-level block
	protected
	List deferredBlocks = new ArrayList();

	protected
	ActionCodec blockProcessor;

	protected
	List output;

	private
	boolean ended = false;

	private
	int stackDepth = 0;

	// /////////////////////////////////////////////////////
	// construction and initialization
	// /////////////////////////////////////////////////////
	public
	ActionTreeBuilder(ActionCodec processor, List outputList)
	{
		blockProcessor = processor;
		output = outputList;
		valueStack = new StackSimulator(registers);
	}

	public
	void setHandler(Indexed cursor)
	{
		this.cursor = cursor;
	}

	public
	void begin(int version) throws IOException
	{
		// Version 0 uses a FrameActionsNode as root; any other version uses an EventHandlerNode. Labels and
		// the constant pool are renewed on every begin(), and the pool is the root's matrix.
		if (version == 0)
		{
			currentBlock = new FrameActionsNode();
		} else
		{
			currentBlock = new EventHandlerNode(version);
		}
		labels = new LabelRegistry();
		constantPool = currentBlock.getConstantPool();
		valueStack.enterBlock(new BlockInserter(currentBlock, labels));
	}

	/**
	 * Closes any named blocks still open, then logs and closes the other blocks still open. It then
	 * terminates and pops the current block, which hands the outermost block to the processor.
	 */
	public
	void end() throws IOException
	{
		if (blockStack.size() > 0)
		{
			while (currentBlock instanceof TellTargetNode)
			{
				endBlock();
			}

			if (blockStack.size() > 0)
			{
				logger.debug("Incomplete blocks still on stack at end");
				while (blockStack.size() > 0)
				{
					logger.debug("Block found on stack at end: " + currentBlock.getClass());
					endBlock();
				}
			}
		}

		addAction(new EndAction());
		popBlock();
		currentBlock = null;
	}

	public
	void collectOutput() throws IOException
	{
		// Finished blocks are copied in completion order; a block still open is warned about and
		// left out.
		if (currentBlock != null)
		{
			logger.warn("Block still being processed on done()");
		}
		Iterator i = finishedBlocks.iterator();
		while (i.hasNext())
		{
			output.add(i.next());
		}
	}

	// /////////////////////////////////////////////////////
	// base CodeVisitor event handlers
	// /////////////////////////////////////////////////////

	public
	void onBlob(byte[] data) throws IOException
	{
		logger.debug("blob not implemented");
	}

	public
	void rawAction(int opCode, byte[] data) throws IOException
	{
		logger.debug("Unknown action code found,. Ignoring... Opcode:" + opCode);
	}

	public
	void initArray() throws IOException
	{
		ExpressionList args = popArguments("initArray", true);
		ArrayLiteral array = new ArrayLiteral(args);
		valueStack.pushExpr(array);
	}

	public
	void label(String label) throws IOException
	{
		markLabel(label);
	}

	public
	void gotoFrame(int value) throws IOException
	{
		addAction(new GotoFrameNode(value));
	}

	public
	void gotoLabel(String value) throws IOException
	{
		addAction(new GotoLabelNode(value));
	}

	public
	void getURL(String a, String b) throws IOException
	{
		addAction(new GetUrlNode(a, b));
	}

	public
	void nextFrame() throws IOException
	{
		addAction(new NextFrameAction());
	}

	public
	void prevFrame() throws IOException
	{
		addAction(new PrevFrameAction());
	}

	public
	void play() throws IOException
	{
		addAction(new PlayAction());
	}

	public
	void stop() throws IOException
	{
		addAction(new StopAction());
	}

	public
	void toggleQuality() throws IOException
	{
		addAction(new ToggleHighQualityAction());
	}

	public
	void stopSounds() throws IOException
	{
		addAction(new StopAllSoundsAction());
	}

	/**
	 * An empty name closes the current named block if one is open; any other name opens a
	 * TellTargetNode.
	 */
	public
	void setTarget(String name) throws IOException
	{
		if (name.length() == 0)
		{
			if (currentBlock instanceof TellTargetNode)
			{
				endBlock();
			}
		} else
		{
			pushBlock(new TellTargetNode(name));
		}
	}

	/**
	 * When the cursor reports index -22 the jump is dropped. Otherwise the previous action may be
	 * a IfJumpNode whose recorded depth is below the current depth. In that case the extra
	 * value becomes the first branch of a TernaryNode. When this jump's label is reached, the
	 * value then on top becomes the second branch and the ternary replaces it. Both labels are
	 * marked unused, so no jump is kept for them.
	 */
	public
	void jump(String label) throws IOException
	{
		if (cursor.getIndex() == -22)
		{
			return;
		}

		Node lastAction = currentBlock.getTarget();
		if (lastAction instanceof IfJumpNode)
		{
			// a jump after a conditional jump whose block left an extra value
			// on the stack forms a ternary expression
			IfJumpNode jump = (IfJumpNode) lastAction;
			// Depths are recorded only by addConditionalJump; any other IfJumpNode gives null
			// here and falls back to a plain jump.
			Integer jumpStackDepth = (Integer) conditionDepths.get(jump);
			if (jumpStackDepth != null && valueStack.getDepth() > jumpStackDepth.intValue())
			{
				// the block spawned more values
				currentBlock.getOutput();
				Node localExpr = valueStack.popExpr();

				final TernaryNode ternary = new TernaryNode(jump.getArgument());

				ternary.setSource(localExpr);

				labels.addListener(jump.getOperand().getDescription(), new LabelListener()
				{
					public
					void handle(Label mapping)
					{
						labels.setLabelType(mapping, LabelRegistry.UNUSED);
					}
				});

				labels.addFirstListener(label, new LabelListener()
				{
					public
					void handle(Label mapping)
					{
						ternary.setSecond(valueStack.popExpr());
						valueStack.pushExpr(ternary);
						labels.setLabelType(mapping, LabelRegistry.UNUSED);
					}
				});

			} else
			{
				addLabelJump(label);
			}
		} else
		{
			addLabelJump(label);
		}
	}

	/**
	 * Builds a conditional jump from the top of the stack, rewriting three cases. First, while
	 * enumerating, a comparison against an enumerate expression registers a listener that pops the
	 * leftover enumerate value at the label. Second, a condition still in use (duplicated, or
	 * equal to the new top) is kept pending and becomes a LogicalOrNode when the label is reached.
	 * Third, a negation of such a value becomes a LogicalAndNode.
	 */
	public
	void branchIfTrue(String label) throws IOException
	{
		if (checkStackForUnary("ifJump"))
		{
			Node condition = valueStack.popExpr();
			if (condition instanceof EqualsNode)
			{
				// a comparison emits its own jump, like any other condition below
				conditionPending = false;
				EqualsNode comparison = (EqualsNode) condition;
				if (comparison.getFirst() instanceof EnumerateNode && enumerating)
				{
					labels.addListener(label, new LabelListener()
					{
						public
						void handle(Label element)
						{
							Node popped = valueStack.popExpr();
							if (!(popped instanceof EnumerateNode))
							{
								logger.warn("cannot find enumerate expression on the stack");
							}
						}

						;
					});
					enumerating = false;
				}
			} else if (isConditionValue(condition))
			{
				// the tested value is still in use: keep track of the condition
				// and evaluate it once the label is reached
				final Node storedCondition = unwrapDuplicate(condition);

				conditionPending = true;
				final BinaryOp trueCheck = new LogicalOrNode(storedCondition, null);

				labels.addFirstListener(label, new LabelListener()
				{
					public
					void handle(Label element)
					{
						evaluateCondition(trueCheck);
						labels.setLabelType(element, LabelRegistry.UNUSED);
					}
				});
			} else if (condition instanceof NotNode && isConditionValue(condition.getChild(0)))
			{
				Node unwrapped = unwrapDuplicate(condition.getChild(0));
				conditionPending = true;
				final BinaryOp trueCheck = new LogicalAndNode(unwrapped, null);

				labels.addFirstListener(label, new LabelListener()
				{
					public
					void handle(Label element)
					{
						evaluateCondition(trueCheck);
						labels.setLabelType(element, LabelRegistry.UNUSED);
					}
				});
			} else
			{

				// Any other condition clears a pending flag left from before, so its own jump is
				// emitted.
				if (conditionPending)
				{
					// a prior condition failed to trigger an action emission
					conditionPending = false;
				}
			}

			// While a condition is pending, the branch is represented only by the condition
			// expression pushed at the label.
			if (!conditionPending)
			{
				addConditionalJump(condition, label);
			}
		}
	}

	/**
	 * True for a duplicate marker, or for a node equal to the current top of stack, meaning the
	 * tested value stays on the stack after the jump.
	 */
	protected
	boolean isConditionValue(Node node)
	{
		return (node instanceof DuplicateNode || (valueStack.getDepth() > 0 && valueStack.peekExpr().equals(node)));
	}

	/**
	 * Strips the marker added by pushDuplicate() so the condition refers to the original value; any
	 * other node is returned as is.
	 */
	protected
	Node unwrapDuplicate(Node node)
	{
		if (node instanceof DuplicateNode)
		{
			return node.getChild(0);
		} else
		{
			return node;
		}
	}

	public
	void waitForFrame(int index, String label) throws IOException
	{
		// The frame index is stored plus one, so index 0 becomes 1. The block closes when the
		// label is reached.
		pushBlock(new WaitForFrameNode(index + 1));
		labels.addListener(label, new LabelListener()
		{
			public
			void handle(Label element)
			{
				endBlock();
			}
		});
	}

	public
	void waitForFrame2(String label) throws IOException
	{
		if (checkStackForUnary("waitForFrame( label )"))
		{
			Node frame = valueStack.popExpr();
			// The guarded code collects in this block until the label closes it.
			pushBlock(new WaitForFrame2Node(frame));

			labels.addListener(label, new LabelListener()
			{
				public
				void handle(Label element)
				{
					endBlock();
				}
			});
		}
	}

	/**
	 * With a condition pending, the popped value belongs to that condition and is dropped without
	 * emitting anything. Otherwise the simulator turns the value into a statement when it has one;
	 * null means there is nothing to emit.
	 */
	public
	void pop() throws IOException
	{
		if (checkStackForUnary("pop"))
		{
			if (conditionPending)
			{
				// careful: this might leave a separate condition on the stack
				conditionPending = false;
				valueStack.popExpr();
			} else
			{
				Expression action = valueStack.popLValue();
				if (action != null)
				{
					addAction(action);
				}
			}
		}
	}

	public
	void pushString(String value) throws IOException
	{
		ConstantString str = new ConstantString(value);
		valueStack.pushExpr(str);
	}

	public
	void pushFloat(float value) throws IOException
	{
		FloatConstant fC = new FloatConstant(value);
		valueStack.pushExpr(fC);
	}

	public
	void pushDouble(double value) throws IOException
	{
		Operation num;
		// Zero, like in pushInteger, becomes ZeroLiteral, which subtract recognises as a zero
		// left operand.
		if (value == 0)
		{
			num = new ZeroLiteral();
		} else
		{
			num = new DoubleConstant(value);
		}
		valueStack.pushExpr(num);
	}

	public
	void pushNull() throws IOException
	{
		NullNode marker = NullNode.INSTANCE;
		valueStack.pushExpr(marker);
	}

	public
	void pushUndefined() throws IOException
	{
		Node insn = new UndefinedNode();
		valueStack.pushExpr(insn);
	}

	/**
	 * A register the table knows pushes its bound node, and getVariable turns it into a variable
	 * read; other registers are resolved by the simulator.
	 */
	public
	void pushRegister(int id) throws IOException
	{
		if (registers.isValidRegister(id))
		{
			valueStack.pushExpr(registers.get(id));
			getVariable();
		} else
		{
			valueStack.loadRegister(id);
		}

	}

	public
	void pushBoolean(boolean b) throws IOException
	{
		BooleanConstant bC = new BooleanConstant(b);
		valueStack.pushExpr(bC);
	}

	public
	void pushInteger(int value) throws IOException
	{
		IntegerLiteral literal;

		if (value == 0)
		{
			literal = new ZeroLiteral();
		} else
		{
			literal = new IntegerLiteral(value);
		}

		valueStack.pushExpr(literal);
	}

	public
	void pushConstant(int index) throws IOException
	{
		TypedToken token = constantPool.getById(index);
		ConstantString str = new ConstantString(token);
		valueStack.pushExpr(str);
	}

	/**
	 * Operands come off right first, then left: pushing x then y gives AddNode(x, y). A
	 * right operand named "1" gives IncrementNode(x), the node increment() builds, so x + 1 and an
	 * increment produce the same tree.
	 */
	public
	void add() throws IOException
	{
		if (checkStackForBinary(" add"))
		{
			Node a = valueStack.popExpr();

			boolean oneBypass = false;
			if (a instanceof NamedEntity && ((NamedEntity) a).getName().equals("1"))
			{
				oneBypass = true;
			}
			Node b = valueStack.popExpr();

			Operation expr;
			if (oneBypass)
			{
				expr = new IncrementNode(b);
			} else
			{
				expr = new AddNode(b, a);
			}
			valueStack.pushExpr(expr);
		}
	}

	/**
	 * A zero left operand, either ZeroLiteral or a name "0", gives UnaryMinusNode of the right
	 * operand. A right operand named "1" gives DecrementNode, the node decrement() builds.
	 */
	public
	void subtract() throws IOException
	{
		if (checkStackForBinary(" subtract"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			Operation expr;
			if (b instanceof ZeroLiteral || (b instanceof NamedEntity && ((NamedEntity) b).getName().equals("0")))
			{
				expr = new UnaryMinusNode(a);
			} else
			{
				boolean oneBypass = false;
				if (a instanceof NamedEntity && ((NamedEntity) a).getName().equals("1"))
				{
					oneBypass = true;
				}
				if (oneBypass)
				{
					expr = new DecrementNode(b);
				} else
				{
					expr = new SubtractNode(b, a);
				}
			}
			valueStack.pushExpr(expr);
		}
	}

	public
	void multiply() throws IOException
	{
		if (checkStackForBinary("multiply"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			MultiplyNode expr = new MultiplyNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void divide() throws IOException
	{
		if (checkStackForBinary("divide"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			DivisionNode expr = new DivisionNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void numberEquals() throws IOException
	{
		if (checkStackForBinary("equals"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			EqualsNode expr;
			// A left operand that reports isVoid is moved to the right.
			if (b.isVoid())
			{
				expr = new EqualsNode(a, b);
			} else
			{
				expr = new EqualsNode(b, a);
			}
			valueStack.pushExpr(expr);
		}
	}

	public
	void less() throws IOException
	{
		if (checkStackForBinary("lessThan"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			BinaryOp expr;
			// Swapping operands also flips the relation: b < a becomes GreaterThanNode(a,
			// b), the node greater builds for a > b.
			if (b.isVoid())
			{
				expr = new GreaterThanNode(a, b);
			} else
			{
				expr = new LessNode(b, a);
			}
			valueStack.pushExpr(expr);
		}
	}

	public
	void greater() throws IOException
	{
		if (checkStackForBinary("greaterThan"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			GreaterThanNode expr = new GreaterThanNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void stringGreater() throws IOException
	{
		if (checkStackForBinary("stringGreaterThan"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			StringGreaterThanNode expr = new StringGreaterThanNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void instanceOf() throws IOException
	{
		if (checkStackForBinary("instanceOf"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			InstanceOfNode expr = new InstanceOfNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void and() throws IOException
	{
		if (checkStackForBinary("and"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			AndKeywordNode expr = new AndKeywordNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void or() throws IOException
	{
		if (checkStackForBinary("or"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			OrKeywordNode expr = new OrKeywordNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void not() throws IOException
	{
		if (checkStackForUnary("not"))
		{
			Node insn = negate(valueStack.popExpr());
			valueStack.pushExpr(insn);
		}
	}

	/**
	 * Removes a double negation and inverts typed values whose type has an inverter in Types;
	 * anything else is wrapped in NotNode.
	 */
	public static
	Node negate(Node insn)
	{
		Node result;
		if (insn instanceof NotNode)
		{
			result = insn.getChild(0);
		} else if (insn instanceof Typed)
		{
			Typed typedValue = (Typed) insn;
			OperatorType valueType = typedValue.getType();
			if (Types.getInstance().getInverter(valueType) != null)
			{
				result = Types.getInstance().invert(insn);
			} else
			{
				result = new NotNode(insn);
			}
		} else
		{
			result = new NotNode(insn);
		}
		return result;
	}

	public
	void stringEquals() throws IOException
	{
		if (checkStackForBinary("stringEquals"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			StringEqualsNode expr;
			if (b.isVoid())
			{
				expr = new StringEqualsNode(a, b);
			} else
			{
				expr = new StringEqualsNode(b, a);
			}
			valueStack.pushExpr(expr);
		}
	}

	public
	void stringLength() throws IOException
	{
		if (checkStackForUnary("stringLength"))
		{
			Node a = valueStack.popExpr();
			LengthNode expr = new LengthNode(a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void stringAdd() throws IOException
	{
		if (checkStackForBinary("concat"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			StringAddNode expr = new StringAddNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void stringExtract() throws IOException
	{
		if (checkStackDepth("substring", 3))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			Node c = valueStack.popExpr();
			SubstringNode expr = new SubstringNode(c, b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void stringLess() throws IOException
	{
		if (checkStackForBinary("stringLessThan"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			BinaryOp expr;
			// As in less, a swap flips the relation into StringGreaterThanNode, the node
			// stringGreater builds.
			if (b.isVoid())
			{
				expr = new StringGreaterThanNode(a, b);
			} else
			{
				expr = new StringLessThanNode(b, a);
			}
			valueStack.pushExpr(expr);
		}
	}

	public
	void mbLength() throws IOException
	{
		if (checkStackForUnary("stringLengthMB"))
		{
			Node a = valueStack.popExpr();
			MbLengthNode expr = new MbLengthNode(a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void mbSubstring() throws IOException
	{
		if (checkStackDepth("substringMB", 3))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			Node c = valueStack.popExpr();
			MbSubstringNode expr = new MbSubstringNode(c, b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void toInteger() throws IOException
	{
		if (checkStackForUnary("toInteger"))
		{
			Node a = valueStack.popExpr();
			IntNode expr = new IntNode(a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void ord() throws IOException
	{
		if (checkStackForUnary("charToAscii"))
		{
			Node aChar = valueStack.popExpr();
			OrdNode expr = new OrdNode(aChar);
			valueStack.pushExpr(expr);
		}
	}

	public
	void chr() throws IOException
	{
		if (checkStackForUnary("asciiToChar"))
		{
			Node anInteger = valueStack.popExpr();
			ChrNode expr = new ChrNode(anInteger);
			valueStack.pushExpr(expr);
		}
	}

	public
	void mbOrd() throws IOException
	{
		if (checkStackForUnary("charMBToAscii"))
		{
			Node aChar = valueStack.popExpr();
			MbOrdNode expr = new MbOrdNode(aChar);
			valueStack.pushExpr(expr);
		}
	}

	public
	void mbChr() throws IOException
	{
		if (checkStackForUnary("asciiToCharMB"))
		{
			Node anInteger = valueStack.popExpr();
			MbChrNode expr = new MbChrNode(anInteger);
			valueStack.pushExpr(expr);
		}
	}

	public
	void call() throws IOException
	{
		if (checkStackForUnary("call"))
		{
			Node ref = valueStack.popExpr();
			addAction(new CallFrameAction(ref));
		}
	}

	public
	void getVariable() throws IOException
	{
		if (checkStackForUnary("getVariable"))
		{
			Node path = valueStack.popExpr();
			GetVariableNode var = new GetVariableNode(path);
			valueStack.pushExpr(var);
		}
	}

	/**
	 * isTopStore describes the top of stack, so it must be read before the value is popped; the
	 * index it yields decides whether the assignment goes into a register.
	 */
	public
	void setVariable() throws IOException
	{
		if (checkStackForBinary("setVariable"))
		{
			boolean targetRegister = false;
			int index = 0;

			if (valueStack.isTopStore())
			{
				index = valueStack.topRegisterIndex();
				targetRegister = true;
			}
			Node value = valueStack.popExpr();
			Node ref = valueStack.popExpr();
			assignVariable(ref, value, targetRegister, index);

		}
	}

	/**
	 * Emits the assignment unless foldAssignment absorbs it. When both name and value are
	 * UndefinedNode, the real name lies one slot deeper and is popped. For a register target the
	 * assignment is stored in the register instead of emitted.
	 */
	private
	boolean assignVariable(Node ref, Node candidate, boolean targetRegister, int index)
	{
		boolean handled = false;
		if (candidate instanceof UnaryExpression && !((UnaryExpression) candidate).isDirty())
		{
			UnaryExpression expr = (UnaryExpression) candidate;
			GetVariableNode path = new GetVariableNode(ref);
			if (foldAssignment(path, expr, targetRegister, index))
			{
				handled = true;
			}
		}
		if (!handled)
		{
			if (ref instanceof UndefinedNode && candidate instanceof UndefinedNode && valueStack.getDepth() > 0)
			{
				ref = valueStack.popExpr();
			}
			SetVariableNode set = new SetVariableNode(ref, candidate);
			if (targetRegister)
			{
				StatementValue statement = new StatementValue(set);
				valueStack.setRegister(index, statement);
			} else
			{
				addAction(set);
			}

		}
		return handled;
	}

	public
	void getURL2(int sendVarsMethod, int loadMethod) throws IOException
	{
		if (checkStackForBinary("getURL"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			addAction(new GetUrl2Node(b, a, sendVarsMethod, loadMethod));
		}
	}

	public
	void gotoFrame2(boolean playing) throws IOException
	{
		if (checkStackForUnary("gotoFrame(boolean)"))
		{
			Node frame = valueStack.popExpr();
			addAction(new GotoFrame2Node(frame, playing));
		}
	}

	public
	void setTarget2() throws IOException
	{
		if (checkStackForUnary("setTarget"))
		{
			Node targetPath = valueStack.popExpr();
			// inside a named block, a target given as this property of an empty name opens no new block
			boolean rawConstruct = false;
			if (currentBlock instanceof TellTargetNode && targetPath instanceof GetPropertyNode)
			{
				GetPropertyNode prop = (GetPropertyNode) targetPath;
				if (prop.getOperand() instanceof NamedEntity && ((NamedEntity) prop.getOperand()).getName().length() == 0)
				{

					int id = prop.getIndex();
					if (PropertyRegistry.getInstance().getProperty(id) == PropertyRegistry.SPECIAL_PROPERTY)
					{
						rawConstruct = true;
					}
				}
			}

			if (!rawConstruct)
			{
				pushBlock(new TellTargetNode(targetPath));
			}
		}
	}

	/**
	 * Both operands are consumed even when the id cannot be resolved; then nothing is pushed and
	 * the stack shrinks by two. A name such as "5" gives id 5, while other names leave -1.
	 */
	public
	void getProperty() throws IOException
	{
		if (checkStackForBinary("getProperty"))
		{
			Node propertyID = valueStack.popExpr();
			Node ref = valueStack.popExpr();

			int id = -1;
			if (propertyID instanceof NumberSupplier)
			{
				id = ((NumberSupplier) propertyID).getNumber().intValue();
			} else if (propertyID instanceof NamedEntity)
			{
				String value = ((NamedEntity) propertyID).getName();
				try
				{
					id = Integer.parseInt(value);
				} catch (Exception s)
				{
					// oh well, we tried
				}
			}

			if (id > -1)
			{
				GetPropertyNode prop = new GetPropertyNode(ref, id);
				valueStack.pushExpr(prop);
			} else
			{
				logger.warn("Cannot find integer index in GetProperty");
			}
		}
	}

	/**
	 * With a register store and a value that is not an UnaryExpression, the property assignment is
	 * bound to the register and no statement is emitted; a non-numeric id is only logged there.
	 * Otherwise the assignment is emitted, and its id comes from a number or a numeric name.
	 */
	public
	void setProperty() throws IOException
	{
		boolean targetRegister = false;
		int index = 0;
		if (checkStackDepth("setProperty", 3))
		{

			if (valueStack.isTopStore())
			{
				index = valueStack.topRegisterIndex();
				targetRegister = true;
			}

			Node value = valueStack.popExpr();
			if (targetRegister && !(value instanceof UnaryExpression))
			{
				Node propID = valueStack.popExpr();
				Node obj = valueStack.popExpr();
				if (propID instanceof NumberSupplier)
				{
					int id = ((NumberSupplier) propID).getNumber().intValue();
					SetPropertyNode binOp = new SetPropertyNode(obj, id, value);
					// compile setProperty binOp right into the register
					StatementValue prop = new StatementValue(binOp);
					valueStack.setRegister(index, prop);

				} else
				{
					logger.warn("Cannot find integer index in SetProperty");
				}
			} else
			{
				Node propID = valueStack.popExpr();
				Node obj = valueStack.popExpr();
				int id = -1;
				if (propID instanceof NumberSupplier)
				{
					id = ((NumberSupplier) propID).getNumber().intValue();
				} else if (propID instanceof NamedEntity)
				{
					String stringID = ((NamedEntity) propID).getName();
					try
					{
						id = Integer.parseInt(stringID);
					} catch (Exception e)
					{
						// would have been really nice...
					}
				}
				if (id > -1)
				{
					Node binOp = new SetPropertyNode(obj, id, value);
					addAction(binOp);

					// also, this register could be used again
					if (valueStack.hasValue(value))
					{
						GetPropertyNode prop = new GetPropertyNode(obj, id);
						valueStack.replaceValue(value, prop);
					}
				} else
				{
					logger.warn("Cannot find integer index in SetProperty");
				}
			}
		}
	}

	public
	void duplicateMovie() throws IOException
	{
		if (checkStackDepth("cloneSprite", 3))
		{
			Node depth = valueStack.popExpr();
			Node newName = valueStack.popExpr();
			Node target = valueStack.popExpr();
			addAction(new DuplicateClipAction(target, newName, depth));

		}
	}

	public
	void removeMovie() throws IOException
	{
		if (checkStackForUnary("removeSprite"))
		{
			Node target = valueStack.popExpr();
			addAction(new RemoveClipAction(target));
		}

	}

	/**
	 * Stack from the top: target, lock flag, constrain flag, and four bounds when the constrain
	 * flag is 1. A flag counts as true only when it equals 1.
	 */
	public
	void startDrag() throws IOException
	{
		if (checkStackDepth("startDrag", 3))
		{
			Node target = valueStack.popExpr();
			boolean lockCenterFlag = valueStack.popInt() == 1;
			boolean constrainFlag = valueStack.popInt() == 1;
			Expression statement;
			if (!constrainFlag)
			{
				statement = new StartDragAction(target, lockCenterFlag);
			} else
			{
				Node bottom = valueStack.popExpr();
				Node right = valueStack.popExpr();
				Node top = valueStack.popExpr();
				Node left = valueStack.popExpr();
				statement = new StartDragBoundsAction(target, lockCenterFlag, left, top, right, bottom);
			}
			addAction(statement);
		}
	}

	public
	void stopDrag() throws IOException
	{
		addAction(new StopDragAction());
	}

	public
	void trace() throws IOException
	{
		if (checkStackForUnary("trace"))
		{
			Node message = valueStack.popExpr();
			addAction(new TraceAction(message));
		}
	}

	public
	void getTimer() throws IOException
	{
		GetTimerFunction insn = new GetTimerFunction();
		valueStack.pushExpr(insn);
	}

	public
	void random() throws IOException
	{
		if (checkStackForUnary("randomNumber"))
		{
			Node seed = valueStack.popExpr();
			RandomNode expr = new RandomNode(seed);
			valueStack.pushExpr(expr);
		}
	}

	public
	void constantPool(String[] value) throws IOException
	{
		for (int i = 0; i < value.length; i++)
		{
			// Each entry is stored under its array position, the index pushConstant later looks
			// up.
			constantPool.addEntry(value[i], i);
		}
	}

	public
	void callFunction() throws IOException
	{
		if (checkStackForUnary("callFunction"))
		{
			Node ref = valueStack.popExpr();

			ExpressionList args = popArguments("callFunction", true);
			CallFunctionNode function;
			// A name read made by getVariable is unwrapped so the call uses the name itself.
			if (ref instanceof GetVariableNode)
			{
				function = new CallFunctionNode(ref.getChild(0), args);
			} else
			{
				function = new CallFunctionNode(ref, args);
			}
			valueStack.pushExpr(function);
		}
	}

	/**
	 * The count is popped first and is consumed even when it is negative or deeper than the stack;
	 * then the list is empty and the values stay where they are. With requiresReverse the top
	 * becomes args[0]: bottom to top [z, y, x, 3] gives {x, y, z}. Without it, the same stack
	 * gives {z, y, x}.
	 */
	private
	ExpressionList popArguments(String name, boolean requiresReverse)
	{
		int nArgs = valueStack.popInt();
		Node[] args;
		if (nArgs >= 0 && checkStackDepth(name, nArgs))
		{
			args = new Node[nArgs];
			if (requiresReverse)
			{
				for (int i = 0; i < nArgs; i++)
				{
					args[i] = valueStack.popExpr();
				}
			} else
			{
				for (int i = nArgs - 1; i >= 0; i--)
				{
					args[i] = valueStack.popExpr();
				}
			}
		} else
		{
			args = new Node[0];
		}
		return new ExpressionList(args);
	}

	/**
	 * Stack bottom to top: arguments, count, object, method name. An UndefinedNode name means the
	 * object itself is called; a member read is then split into its object and member for a
	 * MemberCall.
	 */
	public
	void callMethod() throws IOException
	{
		if (checkStackForBinary("callMethod"))
		{
			Node ref = valueStack.popExpr();
			Node obj = valueStack.popExpr();
			ExpressionList argString = popArguments("callMethod", true);
			Operation function;
			if (ref instanceof UndefinedNode)
			{
				if (obj instanceof GetMemberNode)
				{
					GetMemberNode binOp = (GetMemberNode) obj;
					function = new MemberCall(binOp.getFirst(), binOp.getSecond(), argString);
				} else if (obj instanceof GetVariableNode)
				{
					function = new CallFunctionNode(obj.getChild(0), argString);
				} else
				{
					function = new CallFunctionNode(obj, argString);
				}
			} else
			{

				function = new MemberCall(obj, ref, argString);
			}

			valueStack.pushExpr(function);
		}
	}

	public
	void defineFunction(String name, String[] paramNames) throws IOException
	{
		FunctionBlock function = null;
		if (name != null && name.length() > 0)
		{
			function = new FunctionNode(name, paramNames);
		} else
		{
			function = new FunctionLiteral(paramNames);
		}
		pushBlock(function);
	}

	/**
	 * Registers from 1 upward are preloaded in the order this, arguments, super, _root, _parent,
	 * _global. Each takes the next number only if its flag is set: flags 0x01 | 0x40 put this in 1
	 * and _root in 2. Parameters then claim registers when 0 < register < registerCount. Every
	 * register still unclaimed gets a localVar_N declaration, where N is its number.
	 */
	public
	void defineFunction2(String name, int registerCount, int flags, int[] registers, String[] paramNames) throws IOException
	{
		FunctionBlock function = null;

		if (name != null && name.length() > 0)
		{
			function = new FunctionNode(name, paramNames);
		} else
		{
			function = new FunctionLiteral(paramNames);
		}
		pushBlock(function);

		// translate the function flags to associate the internal registers with values
		int nextDefinedRegister = 1;
		this.registers.allocate(registerCount);

		boolean[] assigned = new boolean[registerCount];

		if (declareRegister(flags, 0x01, nextDefinedRegister, "this"))
		{
			nextDefinedRegister++;
		}

		if (declareRegister(flags, 0x04, nextDefinedRegister, "arguments"))
		{
			nextDefinedRegister++;
		}

		if (declareRegister(flags, 0x10, nextDefinedRegister, "super"))
		{
			nextDefinedRegister++;
		}

		if (declareRegister(flags, 0x40, nextDefinedRegister, "_root"))
		{
			nextDefinedRegister++;
		}

		if (declareRegister(flags, 0x80, nextDefinedRegister, "_parent"))
		{
			nextDefinedRegister++;
		}

		if (declareRegister(flags, 0x100, nextDefinedRegister, "_global"))
		{
			nextDefinedRegister++;
		}

		// Marks the preloaded registers as taken so the declaration loop below skips them.
		for (int i = 1; i < nextDefinedRegister; i++)
		{
			assigned[i] = true;
		}

		// fill in register names for arguments
		int len = paramNames.length;
		for (int i = 0; i < len; i++)
		{
			int register = registers[i];
			if (register > 0 && register < registerCount)
			{
				this.registers.assignRegister(registers[i], paramNames[i]);
				if (!assigned[register])
				{
					assigned[register] = true;
				} else
				{
					// the index is already committed
					// could be spurious
					logger.debug("Redefining the contents of register:" + register);
				}
			}
		}

		for (int i = 1; i < registerCount; i++)
		{
			if (!assigned[i])
			{
				String localName = "localVar_" + i;
				// adds a local variable declaration
				PathLiteral path = new PathLiteral(localName);
				addAction(new VarNode(path));
				this.registers.assignRegister(i, localName);
			}
		}
	}

	/**
	 * Returns whether the flag bit was set, so the caller advances to the next register only when
	 * this one was used.
	 */
	private
	boolean declareRegister(int flags, int test, int regID, String regName) throws IOException
	{
		if ((flags & test) != 0)
		{
			registers.fixRegister(regID, regName);
			return true;
		}
		return false;
	}

	public
	void endBlock()
	{
		addAction(new EndAction());
		popBlock();
	}

	public
	void defineLocal() throws IOException
	{
		if (checkStackForBinary("defineLocalValue"))
		{
			Node value = valueStack.popExpr();
			Node value2 = valueStack.popExpr();
			addAction(new VarAssignmentNode(value2, value));
		}
	}

	public
	void defineLocal2() throws IOException
	{
		if (checkStackForUnary("defineLocal"))
		{
			Node value = valueStack.popExpr();
			addAction(new VarNode(value));
		}
	}

	public
	void delete() throws IOException
	{
		if (checkStackForBinary("deleteProperty"))
		{
			Node propertyName = valueStack.popExpr();
			Node object = valueStack.popExpr();
			DeleteMemberNode d = new DeleteMemberNode(object, propertyName);
			valueStack.pushExpr(d);

		}
	}

	public
	void delete2() throws IOException
	{
		if (checkStackForUnary("deleteObject"))
		{
			Node objectName = valueStack.popExpr();
			DeleteNode deleted = new DeleteNode(objectName);
			valueStack.pushExpr(deleted);
		} else
		{
			// With an empty stack a placeholder is deleted, so a result is still pushed.
			UndefinedNode nullArg = new UndefinedNode();
			DeleteNode deleted = new DeleteNode(nullArg);
			valueStack.pushExpr(deleted);
		}
	}

	public
	void enumerate() throws IOException
	{
		if (checkStackForUnary("enumerate"))
		{
			Node name = valueStack.popExpr();
			EnumerateNode enumOp;
			// Names that are not an Operand are wrapped in a variable read. The enumerating flag
			// lets the next branchIfTrue recognise the loop test.
			if (name instanceof Operand)
			{
				enumOp = new EnumerateNode(name);
			} else
			{
				enumOp = new EnumerateNode(new GetVariableNode(name));
			}
			enumerating = true;
			valueStack.pushExpr(enumOp);
		} else
		{
			// With an empty stack an UndefinedNode placeholder is enumerated, so a value is still
			// pushed.
			EnumerateNode enumOp = new EnumerateNode(new UndefinedNode());
			enumerating = true;
			valueStack.pushExpr(enumOp);
		}
	}

	public
	void enumerate2() throws IOException
	{
		if (checkStackForUnary("enumerateValue"))
		{
			Node name = valueStack.popExpr();
			EnumerateValueNode enumOp;
			if (name instanceof Operand)
			{
				enumOp = new EnumerateValueNode(name);
			} else
			{
				enumOp = new EnumerateValueNode(new GetVariableNode(name));
			}
			enumerating = true;
			valueStack.pushExpr(enumOp);
		} else
		{
			EnumerateValueNode enumOp = new EnumerateValueNode(new UndefinedNode());
			enumerating = true;
			valueStack.pushExpr(enumOp);
		}
	}

	public
	void equals2() throws IOException
	{
		if (checkStackForBinary("typedEquals"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();

			// An enumerate value below the comparison is pushed back beneath it, so it stays on
			// the stack until the listener registered by branchIfTrue pops it at the loop label.
			if (b instanceof EnumerateNode)
			{
				valueStack.pushExpr(b);
			}
			EqualsNode expr;
			if (b.isVoid())
			{
				expr = new EqualsNode(a, b);
			} else
			{
				expr = new EqualsNode(b, a);
			}
			valueStack.pushExpr(expr);
		}
	}

	public
	void strictEquals() throws IOException
	{
		if (checkStackForBinary("strictEquals"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			if (b instanceof EnumerateNode)
			{
				valueStack.pushExpr(b);
			}
			StrictEqualsNode expr;
			if (b.isVoid() && !a.isVoid())
			{
				expr = new StrictEqualsNode(a, b);
			} else
			{
				expr = new StrictEqualsNode(b, a);
			}
			valueStack.pushExpr(expr);
		}
	}

	public
	void getMember() throws IOException
	{
		if (checkStackForBinary("getMember"))
		{
			Node name = valueStack.popExpr();
			Node obj = valueStack.popExpr();
			GetMemberNode member = new GetMemberNode(obj, name);
			valueStack.pushExpr(member);
		}
	}

	/**
	 * The bound keeps nMembers * 2 inside int range: the largest accepted count, 1073741823, needs
	 * 2147483646 values. Each pair is a name with its value above it. Pairs are filled from the
	 * end, so members keep push order. An invalid count is consumed and nothing is pushed.
	 */
	public
	void initObject() throws IOException
	{
		int nMembers = valueStack.popInt();
		if (nMembers >= 0 && nMembers <= Integer.MAX_VALUE / 2 && checkStackDepth("initObject", nMembers * 2))
		{
			PropertyPairNode[] members = new PropertyPairNode[nMembers];
			for (int i = nMembers - 1; i >= 0; i--)
			{
				Node propertyValue = valueStack.popExpr();
				Node propertyName = valueStack.popExpr();
				members[i] = new PropertyPairNode(propertyName, propertyValue);
			}

			ExpressionList memberList = new ExpressionList(members);
			ObjectLiteral objNew = new ObjectLiteral(memberList);
			valueStack.pushExpr(objNew);
		}
	}

	public
	void newMethod() throws IOException
	{
		if (checkStackDepth("newMethod", 3))
		{
			Node name = valueStack.popExpr();
			Node obj = valueStack.popExpr();
			ExpressionList argString = popArguments("newMethod", true);
			Operation function;
			if (name instanceof UndefinedNode)
			{
				if (obj instanceof GetMemberNode)
				{
					GetMemberNode binOp = (GetMemberNode) obj;
					function = new NewMethodNode(binOp.getFirst(), binOp.getSecond(), argString);
				} else if (obj instanceof GetVariableNode)
				{
					function = new NewObjectNode(obj.getChild(0), argString);
				} else
				{
					function = new NewObjectNode(obj, argString);
				}
			} else
			{
				function = new NewMethodNode(obj, name, argString);
			}

			valueStack.pushExpr(function);
		}
	}

	public
	void newObject() throws IOException
	{
		if (checkStackForBinary("newObject") || valueStack.peekExpr() instanceof NumberSupplier)
		{
			Node obj = valueStack.popExpr();
			if (obj instanceof NumberSupplier)
			{
				// a number is no constructor: keep it on the stack
				valueStack.pushExpr(obj);
				// The number pushed back is then read by popArguments as the argument count.
				obj = new ConstantString("$ILLEGAL_CONSTRUCTOR");
			}

			ExpressionList argString = popArguments("newObject", true);
			NewObjectNode function;
			if (obj instanceof GetVariableNode)
			{
				function = new NewObjectNode(obj.getChild(0), argString);
			} else
			{
				function = new NewObjectNode(obj, argString);
			}

			valueStack.pushExpr(function);
		}
	}

	/**
	 * Stack bottom to top: object, name, value. When the value is a register store, the register
	 * is bound to a read of the member, and the assignment statement is still emitted.
	 */
	public
	void setMember() throws IOException
	{
		boolean targetRegister = false;
		int index = 0;
		if (checkStackDepth("setMember", 3))
		{
			if (valueStack.isTopStore())
			{
				index = valueStack.topRegisterIndex();
				targetRegister = true;
			}
			Node val = valueStack.popExpr();
			Node propertyName = valueStack.popExpr();
			Node object = valueStack.popExpr();
			boolean handled = false;
			if (val instanceof UnaryExpression && !((UnaryExpression) val).isDirty())
			{
				UnaryExpression expr = (UnaryExpression) val;
				GetMemberNode path = new GetMemberNode(object, propertyName);
				if (foldAssignment(path, expr, targetRegister, index))
				{
					handled = true;
				}
			}
			if (!handled)
			{
				// Two UndefinedNode values mean the operands sit one slot deeper: what was
				// popped as the object is really the name, and the object comes from below.
				if (propertyName instanceof UndefinedNode && val instanceof UndefinedNode && valueStack.getDepth() > 0)
				{
					propertyName = object;
					object = valueStack.popExpr();
				}

				SetMemberNode set = new SetMemberNode(object, propertyName, val);
				if (targetRegister)
				{
					// memorize the value in the register as the assigmment but don't throw the statement
					GetMemberNode memberRead = new GetMemberNode(object, propertyName);
					valueStack.setRegister(index, memberRead);
				}
				addAction(set);
			}
		}
	}

	public
	void targetPath() throws IOException
	{
		if (checkStackForUnary("getTargetPath"))
		{
			Node objectRef = valueStack.popExpr();
			TargetPathNode targetPath = new TargetPathNode(objectRef);
			valueStack.pushExpr(targetPath);
		}
	}

	public
	void beginWith() throws IOException
	{
		if (checkStackForUnary("startWith"))
		{
			Node ref = valueStack.popExpr();
			pushBlock(new WithNode(ref));
		}
	}

	public
	void pushDuplicate() throws IOException
	{
		if (checkStackForUnary("duplicate"))
		{
			// A DuplicateNode wrapping the top is pushed instead of a second reference, so
			// branchIfTrue can recognise the duplicated value and unwrapDuplicate can recover it.
			DuplicateNode marker = new DuplicateNode(valueStack.peekExpr());
			valueStack.pushExpr(marker);
		}
	}

	public
	void returnValue() throws IOException
	{
		if (checkStackForUnary("returnValue"))
		{
			Node returnValue = valueStack.popExpr();
			addAction(new ReturnNode(returnValue));
		}
	}

	public
	void stackSwap() throws IOException
	{
		if (checkStackForBinary("swap"))
		{
			Node top = valueStack.popExpr();
			Node bottom = valueStack.popExpr();
			valueStack.pushExpr(top);
			valueStack.pushExpr(bottom);
		}
	}

	/**
	 * Storing leaves the value on the stack: every path pushes back either the folded expression
	 * or a register assignment, so the depth is unchanged. For a register the table knows, an
	 * UnaryExpression whose operand reads that same register is folded. It is enabled only when
	 * the cursor index is 0x17 and the value below also reads the register; that read is then
	 * replaced and the cursor reset. Registers the table does not know are left to the simulator.
	 */
	public
	void storeRegister(int index) throws IOException
	{
		if (checkStackForUnary("storeInRegister"))
		{
			if (registers.isValidRegister(index))
			{
				// try to translate the cache assignment into the destination assignment

				Node registerRef = registers.get(index);
				Node candidate = valueStack.popExpr();
				boolean enabled = cursor.getIndex() == 0x17;
				boolean handled = false;
				if (candidate instanceof UnaryExpression && !((UnaryExpression) candidate).isDirty())
				{
					UnaryExpression expr = (UnaryExpression) candidate;
					GetVariableNode path = new GetVariableNode(registerRef);
					if (path.equals(expr.getChild(0)))
					{
						handled = true;
						if (valueStack.getDepth() > 0)
						{
							if (valueStack.peekExpr().equals(path) && enabled)
							{
								expr.setPostfix(true);
								valueStack.popExpr();
								valueStack.pushExpr(expr);
								cursor.reset();
							} else
							{
								expr.setPostfix(false);
								valueStack.pushExpr(expr);
							}
						} else
						{
							expr.setPostfix(false);
							valueStack.pushExpr(expr);
						}
					}
				}

				if (!handled)
				{
					SetVariableNode set = new SetVariableNode(registerRef, candidate);

					valueStack.pushExpr(new StatementValue(set));
				}
			} else
			{
				valueStack.storeRegister(index);
			}
		}
	}

	public
	void toNumber() throws IOException
	{
		if (checkStackForUnary("convertToNumber"))
		{
			Node value = valueStack.popExpr();
			ToNumberNode fValue = new ToNumberNode(value);
			valueStack.pushExpr(fValue);
		}
	}

	public
	void convertToString() throws IOException
	{
		if (checkStackForUnary("convertToString"))
		{
			Node ref = valueStack.popExpr();
			ToStringNode sValue = new ToStringNode(ref);
			valueStack.pushExpr(sValue);
		}
	}

	public
	void typeOf() throws IOException
	{
		if (checkStackForUnary("typeOf"))
		{
			Node ref = valueStack.popExpr();
			TypeofNode typeOf = new TypeofNode(ref);
			valueStack.pushExpr(typeOf);
		}
	}

	public
	void add2() throws IOException
	{
		if (checkStackForBinary("typedAdd"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			TypedAddNode expr = new TypedAddNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void less2() throws IOException
	{
		if (checkStackForBinary("typedLessThan"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			BinaryOp expr;
			// Same swap and relation flip as less.
			if (b.isVoid())
			{
				expr = new GreaterThanNode(a, b);
			} else
			{
				expr = new LessNode(b, a);
			}
			valueStack.pushExpr(expr);
		}
	}

	public
	void modulo() throws IOException
	{
		if (checkStackForBinary("modulo"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			ModuloNode modulo = new ModuloNode(b, a);
			valueStack.pushExpr(modulo);
		}
	}

	public
	void bitAnd() throws IOException
	{
		if (checkStackForBinary("bitAnd"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			BitAndNode expr = new BitAndNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void bitOr() throws IOException
	{
		if (checkStackForBinary("bitOr"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			BitOrNode expr = new BitOrNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void bitXor() throws IOException
	{
		if (checkStackForBinary("bitXor"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();

			Operation expr;
			// An xor with 4294967295, which has all 32 bits set, becomes BitNotNode of the left
			// operand.
			if (a instanceof DoubleConstant && ((DoubleConstant) a).getValue() == 4294967295.0D)
			{
				expr = new BitNotNode(b);
			} else
			{
				expr = new BitXorNode(b, a);
			}
			valueStack.pushExpr(expr);
		}
	}

	public
	void bitLShift() throws IOException
	{
		if (checkStackForBinary("shiftLeft"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			ShiftLeftNode expr = new ShiftLeftNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void bitRShift() throws IOException
	{
		if (checkStackForBinary("shiftRight"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			ShiftRightNode expr = new ShiftRightNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void bitURShift() throws IOException
	{
		if (checkStackForBinary("shiftRightUnsigned"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			UnsignedShiftRightNode expr = new UnsignedShiftRightNode(b, a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void decrement() throws IOException
	{
		if (checkStackForUnary("decrement"))
		{
			Node a = valueStack.popExpr();
			DecrementNode expr = new DecrementNode(a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void increment() throws IOException
	{
		if (checkStackForUnary("increment"))
		{
			Node a = valueStack.popExpr();
			IncrementNode expr = new IncrementNode(a);
			valueStack.pushExpr(expr);
		}
	}

	public
	void extendsClass() throws IOException
	{
		if (checkStackForBinary("extendsClass"))
		{
			Node superClass = valueStack.popExpr();
			Node subClass = valueStack.popExpr();
			ExtendsNode extend = new ExtendsNode(subClass, superClass);
			addAction(extend);
		}
	}

	private
	java.util.Stack tryStack = new java.util.Stack();
	private
	TryNode currentTry = null;

	/**
	 * Try statements nest: the enclosing TryNode goes on tryStack and the enclosing block on
	 * blockStack. Unlike pushBlock, this opens no value stack scope, so endTry restores the
	 * block with a direct pop. With catchInRegister and a register above 0, the name comes from that
	 * register's label.
	 */
	public
	void beginTry(boolean catchInRegister, int register, String catchName) throws IOException
	{
		if (currentTry != null)
		{
			tryStack.push(currentTry);
		}

		TryBlock tryBlock = new TryBlock();
		currentTry = new TryNode(tryBlock, new TryBlock(), new TryBlock());
		if (catchInRegister && register > 0)
		{
			catchName = registers.get(register).getLabel();
		}

		currentTry.setName(catchName);

		blockStack.push(currentBlock);
		currentBlock = tryBlock;

	}

	/**
	 * Must pair with beginTry. The finished try statement is appended to the restored outer block
	 * before the outer try statement becomes current again.
	 */
	public
	void endTry() throws IOException
	{
		currentBlock = (CodeBlock) blockStack.pop();
		addAction(currentTry);
		if (tryStack.size() > 0)
		{
			currentTry = (TryNode) tryStack.pop();
		} else
		{
			currentTry = null;
		}
	}

	public
	void endTrySection() throws IOException
	{
	}

	public
	void beginCatch() throws IOException
	{
		// register 0 reads the catch variable by its name
		registers.put(0, new GetVariableNode(new PathLiteral(currentTry.getName())));
		// Following events go to the TryNode's second part; the first part collected the
		// try body.
		currentBlock = currentTry.getSecond();
	}

	public
	void beginFinally() throws IOException
	{
		// Following events go to the TryNode's third part.
		currentBlock = currentTry.getThird();
	}

	public
	void cast() throws IOException
	{
		if (checkStackForBinary("cast"))
		{
			Node a = valueStack.popExpr();
			Node b = valueStack.popExpr();
			CastNode cast = new CastNode(b, a);
			valueStack.pushExpr(cast);
		}
	}

	public
	void throwException() throws IOException
	{
		if (checkStackForUnary("throw"))
		{
			Node ref = valueStack.popExpr();
			addAction(new ThrowNode(ref));
		}
	}

	public
	void implementsInterfaces() throws IOException
	{
		if (checkStackForUnary("implementsInterface"))
		{
			Node symbol = valueStack.popExpr();
			ExpressionList implementsList = popArguments("implementsInterface", true);
			addAction(new ImplementsNode(symbol, implementsList));
		}
	}

	// /////////////////////////////////////
	// stack simulation convenience methods
	// /////////////////////////////////////

	protected
	boolean checkStackForUnary(String operation)
	{
		// On failure the checks only log, and the caller skips the operation, leaving the stack
		// unchanged.
		if (valueStack.getDepth() < 1)
		{
			logger.info("Value stack not deep enough for unary operation:" + operation);
			return false;
		}
		return true;
	}

	protected
	boolean checkStackForBinary(String operation)
	{
		if (valueStack.getDepth() < 2)
		{
			logger.debug("Value stack not deep enough for binary operation:" + operation);
			return false;
		}
		return true;
	}

	protected
	boolean checkStackDepth(String operation, int requiredDepth)
	{
		if (valueStack.getDepth() < requiredDepth)
		{
			logger.debug("Value stack not deep enough for operation of " + requiredDepth + "operands :" + operation);
			return false;
		}
		return true;
	}

	// ///////////////////////////////////////
	// block handling
	// ///////////////////////////////////////

	protected
	void addAction(Node insn 	)
	{
		currentBlock.setSource(insn);
	}

	protected
	void addLabelJump(String jumpLabel)
	{
		// The jump target is recorded at position count + 1 of the current block.
		LabelReference jump = labels.createReference(jumpLabel, currentBlock, currentBlock.getCount() + 1);
		currentBlock.setSource(new JumpNode(jump));
	}

	protected
	void addConditionalJump(Node condition, String jumpLabel)
	{
		LabelReference jump = labels.createReference(jumpLabel, currentBlock, currentBlock.getCount() + 1);
		IfJumpNode ifBlock = new IfJumpNode(condition, jump);
		// Remembers how deep the value stack was at the jump, so jump can tell whether
		// the guarded code left a value behind.
		conditionDepths.put(ifBlock, new Integer(valueStack.getDepth()));
		currentBlock.setSource(ifBlock);
 	}

	protected
	void markLabel(String label)
	{
		// Labels use the same count + 1 position as the jumps that reference them.
		labels.defineLabel(label, currentBlock, currentBlock.getCount() + 1);
	}

	protected
	void pushBlock(CodeBlock block)
	{
		blockStack.push(currentBlock);
		currentBlock = block;
		valueStack.enterBlock(new BlockInserter(currentBlock, labels));
	}

	/**
	 * Closes the current block. A nested block goes back to its parent: a Marker block is pushed
	 * as a value and kept in deferredBlocks, and any other block is appended to the parent as an
	 * action. Closing the outermost block resolves all labels and runs the deferred blocks through
	 * the processor before the top-level block. It then records that block as finished and leaves
	 * currentBlock null, so no action can be added until begin() runs again.
	 */
	protected
	void popBlock()
	{
		currentBlock.reset();

		CodeBlock p = currentBlock;

		// The value stack scope opened in pushBlock is left before the block goes to its parent,
		// so a Marker block pushed as a value lands in the parent's scope.
		valueStack.exitBlock();

		if (blockStack.size() > 0)
		{
			currentBlock = (CodeBlock) blockStack.pop();
			if (p instanceof Marker)
			{
				deferredBlocks.add(p);
				valueStack.pushExpr((Node) p);
			} else
			{
				addAction((Node) p);
			}
		} else
		{
			labels.resolve();

			// process the deferred blocks before the top-level block
			for (Iterator i = deferredBlocks.iterator(); i.hasNext();)
			{
				CodeBlock u = (CodeBlock) i.next();
				blockProcessor.createFill(u, labels).execute();
			}

			blockProcessor.createFill(p, labels).execute();
			finishedBlocks.add(p);
			currentBlock = null;
		}
	}

	// //////////////////////////////////////////////////////
	// subtask convenience methods
	// /////////////////////////////////////////////////////

	protected
	boolean foldAssignment(Node ref, UnaryExpression candidate, boolean targetRegister, int index)
	{
		boolean handled = false;
		if (ref.equals(candidate.getChild(0)))
		{
			if (valueStack.getDepth() > 0)
			{
				if (valueStack.peekExpr().equals(ref))
				{
					if (!targetRegister)
					{
						candidate.setPostfix(true);
					} else
					{
						candidate.setPostfix(false);
					}
					valueStack.popExpr();
					valueStack.pushExpr(candidate);
					handled = true;
				} else
				{
					if (valueStack.hasValue(candidate))
					{
						candidate.setPostfix(false);
						handled = true;
					}
				}
			} else if (targetRegister)
			{
				candidate.setPostfix(false);
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Runs when a pending condition's label is reached. The value on top becomes the condition's
	 * operand and the condition takes its place, so the depth is unchanged. On an empty stack
	 * nothing happens.
	 */
	protected
	void evaluateCondition(BinaryOp condition)
	{
		if (checkStackForUnary("ConditionEvaluation"))
		{
			condition.setSource(valueStack.popExpr());
			valueStack.pushExpr(condition);
		}
	}
}
