package com.talvara;

/**
 * Source is set in; target, output, bounds, count and matrix are read back.
 */
public interface ShapeVisitorTarget extends Visitable {
    void setSource(Node value);
    void reset();
    Node getTarget();
    Node getOutput();
    int getCount();
    Node getBounds();
    ConstantPool getMatrix();
}
