package com.talvara;

/**
 * Source is set in; target, output, body, count and matrix are read back.
 */
public interface CodeBlock extends Visitable {
    void setSource(Node value);
    void reset();
    Node getTarget();
    Node getOutput();
    int getCount();
    Node getBody();
    ConstantPool getConstantPool();
}
