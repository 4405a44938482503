package com.talvara;

/**
 * The operator types that Typed nodes report. Each one prints as its operator and measures, as its
 * size, the operator's precedence: a larger size binds tighter. Comparisons also know their inverse,
 * so a negated comparison can be written as the opposite comparison on the same operands.
 */
public class Types
{
	/** An operator type: its text and its precedence. */
	static class Operator implements Sized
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

	public static final Sized CONDITIONAL = new Operator("?:", CONDITIONAL_LEVEL);
	public static final Sized LOGICAL_OR = new Operator("||", OR_LEVEL);
	public static final Sized OR = new Operator("or", OR_LEVEL);
	public static final Sized B = new Operator("&&", AND_LEVEL);
	public static final Sized COMPARISON_RESULT = new Operator("and", AND_LEVEL);
	public static final Sized I = new Operator("|", BIT_OR_LEVEL);
	public static final Sized IF_NULL = new Operator("^", BIT_XOR_LEVEL);
	public static final Sized COMMUTATIVE_RESULT = new Operator("&", BIT_AND_LEVEL);
	public static final Sized EQUALS = new Operator("==", EQUALITY_LEVEL);
	public static final Sized BINARY_OP_STYLE = new Operator("!=", EQUALITY_LEVEL);
	public static final Sized RESERVED = new Operator("===", EQUALITY_LEVEL);
	public static final Sized UNTYPED = new Operator("!==", EQUALITY_LEVEL);
	public static final Sized STRING_EQUALS = new Operator("eq", EQUALITY_LEVEL);
	public static final Sized BOOLEAN = new Operator("ne", EQUALITY_LEVEL);
	public static final Sized LESS = new Operator("<", RELATION_LEVEL);
	public static final Sized COMMUTATIVE_RESULT_B = new Operator(">", RELATION_LEVEL);
	public static final Sized LESS_EQUAL = new Operator("<=", RELATION_LEVEL);
	public static final Sized PAIR = new Operator(">=", RELATION_LEVEL);
	public static final Sized CMP_TYPE = new Operator("lt", RELATION_LEVEL);
	public static final Sized COMPARISON_STYLE = new Operator("gt", RELATION_LEVEL);
	public static final Sized STRING_LESS_EQUAL = new Operator("le", RELATION_LEVEL);
	public static final Sized CONCAT_TYPE = new Operator("ge", RELATION_LEVEL);
	public static final Sized SIZE_O = new Operator("instanceof", RELATION_LEVEL);
	public static final Sized SUB_TYPE = new Operator("<<", SHIFT_LEVEL);
	public static final Sized SHIFT_RIGHT = new Operator(">>", SHIFT_LEVEL);
	public static final Sized BOOLEAN_TYPE = new Operator(">>>", SHIFT_LEVEL);
	public static final Sized DEFAULT_SIZE = new Operator("+", ADDITIVE_LEVEL);
	public static final Sized SIZE_Y = new Operator("+", ADDITIVE_LEVEL);
	public static final Sized PAIR_RESULT = new Operator("-", ADDITIVE_LEVEL);
	public static final Sized SIZE_F = new Operator("add", ADDITIVE_LEVEL);
	public static final Sized DIV_TYPE = new Operator("*", MULTIPLICATIVE_LEVEL);
	public static final Sized EQUALITY_RESULT = new Operator("/", MULTIPLICATIVE_LEVEL);
	public static final Sized ARITHMETIC_RESULT = new Operator("%", MULTIPLICATIVE_LEVEL);
	public static final Sized NEG_TYPE = new Operator("!", UNARY_LEVEL);
	public static final Sized UNARY_RESULT = new Operator("~", UNARY_LEVEL);
	public static final Sized LOGICAL_NOT = new Operator("-", UNARY_LEVEL);
	/** Increment: written out as x + 1, as the prefix ++x, or as the postfix x++. */
	public static final Sized DEFAULT_STYLE = new Operator("+", ADDITIVE_LEVEL);
	public static final Sized FALLBACK_STYLE = new Operator("++", UNARY_LEVEL);
	public static final Sized ALTERNATE_STYLE = new Operator("++", POSTFIX_LEVEL);
	/** Decrement: written out as x - 1, as the prefix --x, or as the postfix x--. */
	public static final Sized CONDITIONAL_CLEAN = new Operator("-", ADDITIVE_LEVEL);
	public static final Sized CONDITIONAL_DEFAULT = new Operator("--", UNARY_LEVEL);
	public static final Sized CONDITIONAL_ENABLED = new Operator("--", POSTFIX_LEVEL);
	public static final Sized memberPrecedence = new Operator(".", MEMBER_LEVEL);

	private static final Types instance = new Types();

	public static Types getInstance()
	{
		return instance;
	}

	/**
	 * @return the type of the comparison that is true exactly when one of the given type is false,
	 *	or null if the type has none.
	 */
	public Sized getInverter(Sized type)
	{
		if (type == EQUALS) return BINARY_OP_STYLE;
		if (type == BINARY_OP_STYLE) return EQUALS;
		if (type == RESERVED) return UNTYPED;
		if (type == UNTYPED) return RESERVED;
		if (type == STRING_EQUALS) return BOOLEAN;
		if (type == BOOLEAN) return STRING_EQUALS;
		if (type == LESS) return PAIR;
		if (type == PAIR) return LESS;
		if (type == COMMUTATIVE_RESULT_B) return LESS_EQUAL;
		if (type == LESS_EQUAL) return COMMUTATIVE_RESULT_B;
		if (type == CMP_TYPE) return CONCAT_TYPE;
		if (type == CONCAT_TYPE) return CMP_TYPE;
		if (type == COMPARISON_STYLE) return STRING_LESS_EQUAL;
		if (type == STRING_LESS_EQUAL) return COMPARISON_STYLE;
		return null;
	}

	/**
	 * Builds the inverse comparison on the same operands. Each pair compiles to the same actions
	 * as the comparison followed by a not.
	 */
	public Node invert(Node insn)
	{
		Sized inverse = getInverter(((Typed) insn).getType());
		Node a = insn.getChild(0);
		Node b = insn.getChild(1);
		if (inverse == EQUALS) return new EqualsNode(a, b);
		if (inverse == BINARY_OP_STYLE) return new NotEqualsNode(a, b);
		if (inverse == RESERVED) return new StrictEqualsNode(a, b);
		if (inverse == UNTYPED) return new StrictNotEqualsNode(a, b);
		if (inverse == STRING_EQUALS) return new StringEqualsNode(a, b);
		if (inverse == BOOLEAN) return new StringNotEqualsNode(a, b);
		if (inverse == LESS) return new LessNode(a, b);
		if (inverse == PAIR) return new GreaterEqualNode(a, b);
		if (inverse == COMMUTATIVE_RESULT_B) return new GreaterThanNode(a, b);
		if (inverse == LESS_EQUAL) return new LessEqualExpression(a, b);
		if (inverse == CMP_TYPE) return new StringLessThanNode(a, b);
		if (inverse == CONCAT_TYPE) return new StringGreaterEqualNode(a, b);
		if (inverse == COMPARISON_STYLE) return new StringGreaterThanNode(a, b);
		if (inverse == STRING_LESS_EQUAL) return new StringLessEqualNode(a, b);
		throw new IllegalArgumentException("no inverse for " + insn.getClass().getName());
	}
}
