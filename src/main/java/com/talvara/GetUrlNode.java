package com.talvara;

/**
 * Defines a name and value pair node without children.
 * 
 */
public class GetUrlNode extends Expression {
    /** Stores the name of the value. */
    protected String name;
    /** Stores the value of the name */
    protected String value;

    /**
     * Creates an instance of name-value pair.
     * 
     * @param name
     *                Name of the value
     * @param value
     *                Value to associate
     */
    public GetUrlNode(String name, String value) {
        // Node code 169, with no children (maxChildren is 0).
        super(169);

        this.name = name;
        this.value = value;
    }

    /**
     * Access the name of this node.
     * 
     * @return Value of name
     */
    public String getName() {
        return name;
    }

    /**
     * Access the value of this node.
     * 
     * @return Value of value
     */
    public String getValue() {
        return value;
    }

    /**
     * {@inheritDoc}
     * 
     * @param other
     *                object to compare with
     * @return whether the name and value are identical
     * @see Object#equals(Object)
     */
    public boolean equals(Object other) {
        // Any GetUrlNode, including a subclass, with the same name and value compares equal.
        if (other instanceof GetUrlNode) {
            // This node's name and value must not be null, or the comparison throws. The other
            // node's may be null, which simply compares unequal.
            if ((name.equals(((GetUrlNode) other).name))
                    && (value.equals(((GetUrlNode) other).value))) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @return 0
     */
    protected int maxChildren() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public Object accept(NodeVisitor visitor, Object argument) {
        return visitor.visit(this, argument);
    }
}
