package com.talvara;

/**
 * The operator types that Typed nodes report. Each one prints as its operator and measures, as its
 * size, the operator's precedence: a larger size binds tighter. Comparisons also know their inverse,
 * so a negated comparison can be written as the opposite comparison on the same operands.
 */
public class Types
{
	/** An operator type: its text and its precedence. */
	static class Operator implements OperatorType
	{
		private final String text;
		private final int precedence;

		Operator(String text, int precedence)
		{
			this.text = text;
			this.precedence = precedence;
		}

		public int getSize()
		{
			return precedence;
		}

		public String toString()
		{
			return text;
		}
	}

	private static final int CONDITIONAL_LEVEL = 3, OR_LEVEL = 4, AND_LEVEL = 5, BIT_OR_LEVEL = 6,
		BIT_XOR_LEVEL = 7, BIT_AND_LEVEL = 8, EQUALITY_LEVEL = 9, RELATION_LEVEL = 10,
		SHIFT_LEVEL = 11, ADDITIVE_LEVEL = 12, MULTIPLICATIVE_LEVEL = 13, UNARY_LEVEL = 14,
		POSTFIX_LEVEL = 15, MEMBER_LEVEL = 16;

	public static final OperatorType CONDITIONAL = new Operator("?:", CONDITIONAL_LEVEL);
	public static final OperatorType LOGICAL_OR = new Operator("||", OR_LEVEL);
	public static final OperatorType OR = new Operator("or", OR_LEVEL);
	public static final OperatorType LOGICAL_AND = new Operator("&&", AND_LEVEL);
	public static final OperatorType AND = new Operator("and", AND_LEVEL);
	public static final OperatorType BIT_OR = new Operator("|", BIT_OR_LEVEL);
	public static final OperatorType BIT_XOR = new Operator("^", BIT_XOR_LEVEL);
	public static final OperatorType BIT_AND = new Operator("&", BIT_AND_LEVEL);
	public static final OperatorType EQUALS = new Operator("==", EQUALITY_LEVEL);
	public static final OperatorType NOT_EQUALS = new Operator("!=", EQUALITY_LEVEL);
	public static final OperatorType STRICT_EQUALS = new Operator("===", EQUALITY_LEVEL);
	public static final OperatorType STRICT_NOT_EQUALS = new Operator("!==", EQUALITY_LEVEL);
	public static final OperatorType STRING_EQUALS = new Operator("eq", EQUALITY_LEVEL);
	public static final OperatorType STRING_NOT_EQUALS = new Operator("ne", EQUALITY_LEVEL);
	public static final OperatorType LESS = new Operator("<", RELATION_LEVEL);
	public static final OperatorType GREATER = new Operator(">", RELATION_LEVEL);
	public static final OperatorType LESS_EQUAL = new Operator("<=", RELATION_LEVEL);
	public static final OperatorType GREATER_EQUAL = new Operator(">=", RELATION_LEVEL);
	public static final OperatorType STRING_LESS = new Operator("lt", RELATION_LEVEL);
	public static final OperatorType STRING_GREATER = new Operator("gt", RELATION_LEVEL);
	public static final OperatorType STRING_LESS_EQUAL = new Operator("le", RELATION_LEVEL);
	public static final OperatorType STRING_GREATER_EQUAL = new Operator("ge", RELATION_LEVEL);
	public static final OperatorType INSTANCEOF = new Operator("instanceof", RELATION_LEVEL);
	public static final OperatorType SHIFT_LEFT = new Operator("<<", SHIFT_LEVEL);
	public static final OperatorType SHIFT_RIGHT = new Operator(">>", SHIFT_LEVEL);
	public static final OperatorType SHIFT_RIGHT_UNSIGNED = new Operator(">>>", SHIFT_LEVEL);
	public static final OperatorType ADD = new Operator("+", ADDITIVE_LEVEL);
	public static final OperatorType TYPED_ADD = new Operator("+", ADDITIVE_LEVEL);
	public static final OperatorType SUBTRACT = new Operator("-", ADDITIVE_LEVEL);
	public static final OperatorType STRING_ADD = new Operator("add", ADDITIVE_LEVEL);
	public static final OperatorType MULTIPLY = new Operator("*", MULTIPLICATIVE_LEVEL);
	public static final OperatorType DIVIDE = new Operator("/", MULTIPLICATIVE_LEVEL);
	public static final OperatorType MODULO = new Operator("%", MULTIPLICATIVE_LEVEL);
	public static final OperatorType NOT = new Operator("!", UNARY_LEVEL);
	public static final OperatorType BIT_NOT = new Operator("~", UNARY_LEVEL);
	public static final OperatorType NEGATE = new Operator("-", UNARY_LEVEL);
	/** Increment: written out as x + 1, as the prefix ++x, or as the postfix x++. */
	public static final OperatorType INCREMENT = new Operator("+", ADDITIVE_LEVEL);
	public static final OperatorType PRE_INCREMENT = new Operator("++", UNARY_LEVEL);
	public static final OperatorType POST_INCREMENT = new Operator("++", POSTFIX_LEVEL);
	/** Decrement: written out as x - 1, as the prefix --x, or as the postfix x--. */
	public static final OperatorType DECREMENT = new Operator("-", ADDITIVE_LEVEL);
	public static final OperatorType PRE_DECREMENT = new Operator("--", UNARY_LEVEL);
	public static final OperatorType POST_DECREMENT = new Operator("--", POSTFIX_LEVEL);
	public static final OperatorType MEMBER = new Operator(".", MEMBER_LEVEL);

	private static final Types instance = new Types();

	public static Types getInstance()
	{
		return instance;
	}

	/**
	 * @return the type of the comparison that is true exactly when one of the given type is false,
	 *	or null if the type has none.
	 */
	public OperatorType getInverter(OperatorType type)
	{
		if (type == EQUALS) return NOT_EQUALS;
		if (type == NOT_EQUALS) return EQUALS;
		if (type == STRICT_EQUALS) return STRICT_NOT_EQUALS;
		if (type == STRICT_NOT_EQUALS) return STRICT_EQUALS;
		if (type == STRING_EQUALS) return STRING_NOT_EQUALS;
		if (type == STRING_NOT_EQUALS) return STRING_EQUALS;
		if (type == LESS) return GREATER_EQUAL;
		if (type == GREATER_EQUAL) return LESS;
		if (type == GREATER) return LESS_EQUAL;
		if (type == LESS_EQUAL) return GREATER;
		if (type == STRING_LESS) return STRING_GREATER_EQUAL;
		if (type == STRING_GREATER_EQUAL) return STRING_LESS;
		if (type == STRING_GREATER) return STRING_LESS_EQUAL;
		if (type == STRING_LESS_EQUAL) return STRING_GREATER;
		return null;
	}

	/**
	 * Builds the inverse comparison on the same operands. Each pair compiles to the same actions
	 * as the comparison followed by a not.
	 */
	public Node invert(Node insn)
	{
		OperatorType inverse = getInverter(((Typed) insn).getType());
		Node a = insn.getChild(0);
		Node b = insn.getChild(1);
		if (inverse == EQUALS) return new EqualsNode(a, b);
		if (inverse == NOT_EQUALS) return new NotEqualsNode(a, b);
		if (inverse == STRICT_EQUALS) return new StrictEqualsNode(a, b);
		if (inverse == STRICT_NOT_EQUALS) return new StrictNotEqualsNode(a, b);
		if (inverse == STRING_EQUALS) return new StringEqualsNode(a, b);
		if (inverse == STRING_NOT_EQUALS) return new StringNotEqualsNode(a, b);
		if (inverse == LESS) return new LessNode(a, b);
		if (inverse == GREATER_EQUAL) return new GreaterEqualNode(a, b);
		if (inverse == GREATER) return new GreaterThanNode(a, b);
		if (inverse == LESS_EQUAL) return new LessEqualExpression(a, b);
		if (inverse == STRING_LESS) return new StringLessThanNode(a, b);
		if (inverse == STRING_GREATER_EQUAL) return new StringGreaterEqualNode(a, b);
		if (inverse == STRING_GREATER) return new StringGreaterThanNode(a, b);
		if (inverse == STRING_LESS_EQUAL) return new StringLessEqualNode(a, b);
		throw new IllegalArgumentException("no inverse for " + insn.getClass().getName());
	}
}
