/*
 * Describes a gradient fill as parallel arrays of colors and ratios, plus a transform and a radial
 * flag, all stored as given. apply registers the fill with the shape style state when needed and
 * then always writes the gradient through the ShapeWriter.
 */
package com.talvara;

import java.io.IOException;

/**
 * Caching control node.
 */
public class GradientFill
    extends AbstractFillStyle
{
    protected RgbColor[] shapes;
    /**
     * Holds one ratio per color at the same index, so equals and hashCode read ids[i] for each
     * index of shapes.
     */
    protected int ids[];
    protected TransformMatrix transform;
    protected boolean smoothed;

    /**
     * @return Returns the shapes.
     */
    public RgbColor[] getColors()
    {
        return (this.shapes);
    }

    /**
     * @return Returns the transform.
     */
    public TransformMatrix getTransform()
    {
        return (this.transform);
    }

    /**
     * @return Returns the id.
     */
    public int[] getRatios()
    {
        return (this.ids);
    }

    /**
     * @return Returns the smoothed.
     */
    public boolean isRadial()
    {
        return (this.smoothed);
    }

    /**
     * Constructor.
     */
    public GradientFill(RgbColor[] shapes, int[] ids, TransformMatrix transform, boolean smoothed)
    {
        this.shapes = shapes;
        this.transform = transform;
        this.smoothed = smoothed;
        this.ids = ids;
    }

    public boolean equals(Object other)
    {
        boolean ret = false;
        if (other instanceof GradientFill)
        {
            GradientFill key = (GradientFill)other;
            // Fills match only with the same radial flag, an equal transform and the same number
            // of colors; the loop then compares each color and ratio by index.
            ret = key.smoothed == this.smoothed
                && key.transform.equals(this.transform)
                && key.shapes.length == this.shapes.length;
            if (ret)
            {
                for (int i = 0; i < this.shapes.length; i++)
                {
                    ret = key.shapes[i].equals(this.shapes[i])
                        && key.ids[i] == this.ids[i];
                    if (!ret)
                        break;
                }
            }
        }
        return ( ret );
    }

    public int hashCode()
    {
        int ret = 0;
        for (int i = 0; i < shapes.length; i++)
            ret = ret + (this.shapes[i].getRed() + this.ids[i]) << 8;
        return (ret + 17);
    }

    /**
     * Register with the style state when needed, then emit the cached shapes.
     */
    public void apply(ShapeWriter emitter, ShapeStyleState styleState )
        throws IOException
    {
        // Registration happens only while the style state is dirty, opening the fill section first
        // if needed.
        boolean needsDefs = styleState.isDirty();
        if (needsDefs)
        {
            if (!styleState.isFillsOpen())
                styleState.beginFills();

            styleState.addFillStyle( this );
        }

        emitter.addGradientFill( this.transform, this.ids, this.shapes,
            this.smoothed);
    }

    /**
     * Visitor dispatch.
     */
    public Object accept(Visitor visitor, Object arg)
        throws Exception
    {
        return (visitor.visit(this, arg));
    }

}
