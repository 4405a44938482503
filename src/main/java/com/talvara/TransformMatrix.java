/*
 * Holds a 2D affine transform as scale, skew and translate terms, alongside a derived view of
 * per-axis rotation in degrees and rotation scale. The stream constructor reads the bit-packed
 * matrix record, which has optional 16.16 fixed-point scale and skew pairs and an integer
 * translate pair, and then derives the rotation view with decompose. write emits the same layout
 * and leaves out default scale and skew. setRotationScale goes the other way, from angles and
 * scales to matrix terms, while equals, hashCode and isIdentity look only at the six matrix terms.
 */
package com.talvara;

import java.io.IOException;
import java.io.Serializable;

public class TransformMatrix implements Serializable
{
    /**
     * A default-constructed matrix with scale 1, skew 0 and translate 0; scaled returns a new
     * matrix, so calling it on IDENTITY leaves IDENTITY unchanged.
     */
    public static final TransformMatrix IDENTITY = new TransformMatrix();
    protected double scaleX = 1.0;
    protected double scaleY = 1.0;
    protected double rotScaleX = 1.0;
    protected double rotScaleY = 1.0;
    protected double skewX = 0.0;
    protected double skewY = 0.0;
    protected double translateX = 0.0;
    protected double translateY = 0.0;
    /**
     * Both rotations default to 0.0, which agrees with the default rotation scale of 1.0 for scale
     * 1 and skew 0.
     */
    protected double rotationY;
    protected double rotationX;

    public double getRotScaleX() {
        return rotScaleX;
    }

    public double getRotScaleY() {
        return rotScaleY;
    }

    public double getRotationY() {
        return rotationY;
    }

    public double getRotationX() {
        return rotationX;
    }

    public double getTranslateX() {
        return translateX;
    }

    public double getTranslateY() {
        return translateY;
    }

    /**
     * Angles are in degrees; e.g. (30, 30, 1, 1) gives skewX 0.5, skewY -0.5 and both scales about
     * 0.866. Translation is left unchanged, and skewY is stored with the sine negated, which
     * quadrantY and decompose account for.
     */
    public void setRotationScale(double rotationY, double rotationX, double rotScaleX, double rotScaleY) {
        this.skewX = Math.sin(Math.toRadians(rotationX)) * rotScaleX;
        this.skewY = - Math.sin(Math.toRadians(rotationY)) * rotScaleY;
        this.scaleX = Math.cos(Math.toRadians(rotationX)) * rotScaleX;
        this.scaleY = Math.cos(Math.toRadians(rotationY)) * rotScaleY;
        this.rotScaleX = rotScaleX;
        this.rotationY = rotationY;
        this.rotScaleY = rotScaleY;
        this.rotationX = rotationX;
    }

    /**
     * Returns a scaled copy in which the four matrix terms and both rotation scales are
     * multiplied, while translation and angles stay the same; the receiver is unchanged.
     */
    public TransformMatrix scaled(double scaleFactor) {
        TransformMatrix mat = new TransformMatrix(this);

        mat.scaleX *= scaleFactor;
        mat.scaleY *= scaleFactor;
        mat.rotScaleX *= scaleFactor;
        mat.rotScaleY *= scaleFactor;
        mat.skewX *= scaleFactor;
        mat.skewY *= scaleFactor;

        return mat;
    }

    public TransformMatrix()
    {
    }

    public TransformMatrix(double translateX, double translateY)
    {
        this.translateX = translateX;
        this.translateY = translateY;
    }

    /**
     * A null source leaves every field at its default, giving an identity matrix.
     */
    public TransformMatrix(TransformMatrix mat)
    {
        if(mat == null)
            return;

        this.scaleX = mat.scaleX;
        this.scaleY = mat.scaleY;
        this.skewX = mat.skewX;
        this.skewY = mat.skewY;
        this.translateX = mat.translateX;
        this.translateY = mat.translateY;
        this.rotScaleX = mat.rotScaleX;
        this.rotScaleY = mat.rotScaleY;
        this.rotationY = mat.rotationY;
        this.rotationX = mat.rotationX;
    }

    public TransformMatrix(SwfInputStream d)
        throws IOException
    {
        d.resetBits();

        int nbits;

        if(d.readUBits(1) == 1)     // HasScale:                F
        {                           // ScaleBits               *USB5
            nbits = (int) d.readUBits(5);
            // 16.16 fixed point: a raw 98304 becomes 1.5. When the HasScale bit is 0, the scales
            // keep their 1.0 defaults.
            scaleX = (double) d.readSBits(nbits) / 65536.0; // ScaleX                 *FB
            scaleY = (double) d.readSBits(nbits) / 65536.0; // ScaleY                 *FB
        }

        if(d.readUBits(1) == 1)     // HasRotate                F
        {                           // RotateBits              *USB5
            nbits = (int) d.readUBits(5);
            // When the HasRotate bit is 0, both skews stay 0.0.
            skewX = (double) d.readSBits(nbits) / 65536.0;  // RotateSkew0            *FB
            skewY = (double) d.readSBits(nbits) / 65536.0;  // RotateSkew1            *FB
        }

        nbits = (int) d.readUBits(5);
                                    // TranslateBits           *USB5
        if(nbits > 0)
        {
            // Translation is read as a raw integer with no scaling, and a TranslateBits of 0
            // leaves both translations at 0.
            translateX = d.readSBits(nbits);  // TranslateX              *SB
            translateY = d.readSBits(nbits);  // TranslateY              *SB
        }

        // Fills the rotation and rotation-scale fields from the terms just read, so their getters
        // agree with the stream.
        decompose();
    }

    public void write(BinaryOutput p)
        throws IOException
    {
        p.flushBitBuffer();

        if(scaleX != 1.0 || scaleY != 1.0)
        {
            // Scale is written only if either term differs from 1.0. Both terms are rounded to
            // 16.16 fixed point (1.5 becomes 98304) and share a width equal to the larger
            // signedBitLength, so both fit.
            int sx = (int)Math.round(scaleX * 65536.0);
            int sy = (int)Math.round(scaleY * 65536.0);

            int nbits = BinaryOutput.signedBitLength(sx);
            int nbits1 = BinaryOutput.signedBitLength(sy);

            if(nbits < nbits1)
                nbits = nbits1;

            p.writeBitsLong(1, 1);  // HasScale:                F
            p.writeBitsLong(5,(long) nbits);  // ScaleBits           *USB5
            p.writeBits(nbits, sx);
            p.writeBits(nbits, sy);
        }
        else
        {
            p.writeBitsLong(1, 0);  // HasScale:                F
        }

        if(skewX != 0.0 || skewY != 0.0)
        {
            // Same encoding as scale, used only when either skew is non-zero.
            int sx = (int)Math.round(skewX * 65536.0);
            int sy = (int)Math.round(skewY * 65536.0);

            int nbits = BinaryOutput.signedBitLength(sx);
            int nbits1 = BinaryOutput.signedBitLength(sy);

            if(nbits < nbits1)
                nbits = nbits1;

            p.writeBitsLong(1, 1);  // HasRotate:               F
            p.writeBitsLong(5, (long) nbits);  // RotateBits             *USB5
            p.writeBits(nbits, sx);
            p.writeBits(nbits, sy);
        }
        else
        {
            p.writeBitsLong(1, 0);  // HasRotate:               F
        }

        if(translateX != 0.0 || translateY != 0.0)
        {
            // Translation is truncated by the int cast, e.g. 10.7 is written as 10; the 5-bit
            // TranslateBits field is written even with no translation, as 0.
            int nbits = BinaryOutput.signedBitLength((int)translateX);
            int nbits1 = BinaryOutput.signedBitLength((int)translateY);

            if(nbits < nbits1)
                nbits = nbits1;

            p.writeBitsLong(5, (long) nbits);  // TranslateBits           *USB5
            p.writeBits(nbits, (int)translateX);         // TranslateX             *SB
            p.writeBits(nbits, (int)translateY);         // TranslateY             *SB
        }
        else
        {
            p.writeBitsLong(5, 0);  // TranslateBits           *USB5
        }

        p.flushBitBuffer();
    }

    public static boolean isIdentity(TransformMatrix m1)
    {
        // A null matrix counts as identity, and the rotation fields are not checked.
        boolean z = true;

        if(m1 != null)
            z = ((m1.scaleX == 1) && (m1.scaleY == 1) && (m1.skewX == 0) &&
            (m1.skewY == 0) && (m1.translateX == 0) && (m1.translateY == 0));

        return z;
    }

    public String toString()
    {
        return new StringBuffer(" Matrix(sx,sy,s0,s1,tx,ty)=(").append(scaleX)
                                                               .append(",")
                                                               .append(scaleY)
                                                               .append(",")
                                                               .append(skewX)
                                                               .append(",")
                                                               .append(skewY)
                                                               .append(",")
                                                               .append(translateX)
                                                               .append(",")
                                                               .append(translateY)
                                                               .append(")").toString();
    }

    public boolean equals(Object o)
    {
        boolean z = false;

        if(o instanceof TransformMatrix)
        {
            TransformMatrix m1 = (TransformMatrix)o;

            // Exact double comparison of the six terms; the rotation and rotation-scale fields are
            // ignored, so they never make two matrices unequal.
            z = ((m1.scaleX == this.scaleX) && (m1.scaleY == this.scaleY) &&
                (m1.skewX == this.skewX) && (m1.skewY == this.skewY) &&
                (m1.translateX == this.translateX) &&
                (m1.translateY == this.translateY));
        }

        return z;
    }

    /**
     * From the six terms that equals compares; 0.0 and -0.0, which compare equal, hash alike.
     */
    public int hashCode()
    {
        // Computed in double arithmetic and then cast, e.g. the identity matrix gives 32 times 31
        // to the fourth, 29552672.
        return (int)(31 * (31 * (31 * (31 * (31 * scaleX + scaleY) + skewX) + skewY) + translateX) + translateY);
    }

    /**
     * Derives per-axis rotation in degrees and rotation scale from scale and skew, the reverse of
     * setRotationScale. With zero skew the rotation is 0 and the rotation scale is the scale, sign
     * included.
     */
    protected void decompose()
    {
        double toDegrees;

        if(skewX == 0.0)
        {
            rotScaleX = scaleX;
            rotationX = 0.0;
        }
        else
        {
            // atan of the ratio gives the angle in radians, and the magnitude comes back through
            // its sine; e.g. scaleX 0.866 and skewX 0.5 give 30 degrees and rotScaleX 1. With
            // scaleX 0 the ratio is infinite, so skewX 2 gives 90 degrees and rotScaleX 2.
            toDegrees = Math.atan(skewX / scaleX);
            rotScaleX = Math.abs(skewX / Math.sin(toDegrees));
            toDegrees = Math.toDegrees(toDegrees);

            // atan only spans -90 to 90 degrees, so a negative scaleX (quadrants 1 and 2) adds
            // 180; e.g. scaleX -0.866 and skewX 0.5 give -30 plus 180, which is 150 degrees.
            if(this.quadrantX() % 3 == 0)
                rotationX = toDegrees;
            else
                rotationX = 180.0 + toDegrees;
        }

        if(skewY == 0.0)
        {
            rotScaleY = scaleY;
            rotationY = 0.0;
        }
        else
        {
            // Y uses the negated skew, matching setRotationScale; skewY -0.5 and scaleY 0.866 give
            // 30 degrees and rotScaleY 1.
            toDegrees = Math.atan(-skewY / scaleY);
            rotScaleY = Math.abs(skewY / Math.sin(toDegrees));
            toDegrees = Math.toDegrees(toDegrees);

            if(this.quadrantY() % 3 == 0)
                rotationY = toDegrees;
            else
                rotationY = 180.0 + toDegrees;
        }
    }

    /**
     * Numbers the sign pair of skewX and scaleX: 0 when both are non-negative, 1 for a negative
     * scale only, 2 when both are negative, 3 for a negative skew only. Only 0 and 3 are multiples
     * of 3, and those are exactly the cases where scaleX is non-negative.
     */
    protected int quadrantX() {
        if (skewX >= 0.0) {
            return (scaleX >= 0.0) ? 0 : 1;
        }
        return (scaleX >= 0.0) ? 3 : 2;
    }

    /**
     * Same numbering for Y, but with skewY's sign flipped, because skewY holds the negated sine.
     */
    protected int quadrantY() {
        if (skewY <= 0.0) {
            return (scaleY >= 0.0) ? 0 : 1;
        }
        return (scaleY >= 0.0) ? 3 : 2;
    }
}
