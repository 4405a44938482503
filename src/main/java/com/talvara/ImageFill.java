/*
 * Bitmap fill style that refers to an image symbol with a transform matrix and a clipped flag.
 * apply registers the style when the style state is dirty, then emits the fill with the symbol's
 * id from the owner's symbol table, or the fixed id 0xFFFF when there is no symbol, and with the
 * matrix scaled by 20.
 */
package com.talvara;

import java.io.IOException;

public class ImageFill extends AbstractFillStyle {
    protected Symbol key;
    protected TransformMatrix matrix ;
    protected boolean clipped;
    
    public Symbol getBitmap() { 
        return key; 
    }
    public TransformMatrix getMatrix() { 
        return matrix; 
    }
    
    public boolean isClipped() { 
        return clipped; 
    }
    
    public ImageFill(Symbol key1, TransformMatrix matrix1, boolean clipped) {
        key = key1;
        matrix = matrix1;
        this.clipped = clipped;
    }

    public boolean equals(Object obj) {
        boolean equal = false; 
        if(obj instanceof ImageFill) {
            ImageFill casted = (ImageFill) obj;
            // Two null keys are equal whatever their matrix and clipped. Otherwise the states are
            // compared with ==, not equals.
            if (key != null && casted.key != null)
                equal = casted.key.getDefinition() == key.getDefinition() &&
                    casted.matrix.equals(matrix) && casted.clipped == clipped;
            else
                equal = (key == casted.key);
        }
        return equal;
    }

    public int hashCode() {
        return (key != null ? key.getDefinition().hashCode() : 0) << 1 +  (clipped ? 1 : 0);
    }
    
    public void apply(ShapeWriter parent, ShapeStyleState style) throws IOException {
        if (style.isDirty()) {
          // A fill style is added only inside an open fills block, so one is opened first when
          // needed.
          if (!style.isFillsOpen())
            style.beginFills();
          style.addFillStyle(this);
        }
        parent.addBitmapFill((key != null ? style.owner.getSymbolTable().getSymbolId(key) : 0xFFFF),
             matrix.scaled(20.0), clipped);        
    }  
    
    public Object accept(Visitor visitor, Object arg) throws Exception {
        return visitor.visit(this, arg);        
    }
}
