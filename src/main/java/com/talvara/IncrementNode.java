package com.talvara;

/** A unary expression whose type depends on its flags
 *
 */
public class IncrementNode extends UnaryExpression implements Typed {

    private static Sized fallbackStyle = Types.FALLBACK_STYLE;

    private static Sized alternateStyle = Types.ALTERNATE_STYLE;

    private static Sized defaultStyle = Types.DEFAULT_STYLE;

	public IncrementNode(Node operand) {
		super(229, operand);
	}

    /**
     * Not dirty gives defaultStyle; dirty gives alternateStyle when enabled, otherwise
     * fallbackStyle.
     */
    public Sized getType() {
       if(dirty) {
           if(enabled) {
               return alternateStyle;
           } else {
               return fallbackStyle;
           }
       } else {
           return defaultStyle;
       }
    }

    public Object accept(NodeVisitor visitor, Object param) {
       return visitor.visit(this, param);
    }


}
