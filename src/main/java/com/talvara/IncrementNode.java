/*
 * An increment expression node under code 229 whose reported operator type follows the inherited
 * dirty and enabled flags.
 */
package com.talvara;

/** A unary expression whose type depends on its flags
 *
 */
public class IncrementNode extends UnaryExpression implements Typed {

    /**
     * The three style fields are static and not final, so reassigning one changes getType for
     * every instance.
     */
    private static OperatorType fallbackStyle = Types.PRE_INCREMENT;

    private static OperatorType alternateStyle = Types.POST_INCREMENT;

    private static OperatorType defaultStyle = Types.INCREMENT;

	public IncrementNode(Node operand) {
		super(229, operand);
	}

    public OperatorType getType() {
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
