/*
 * Holds an RGB color transform of per-channel multipliers and integer offsets, plus alpha terms,
 * and converts it to and from a packed bit record. The stream constructor reads two presence
 * flags, a 4-bit field width and then the multiplier and offset fields. writeColorTransform and
 * writeWithAlpha produce the same layout, choosing the flags and the smallest shared width from
 * the current values. Multipliers travel as fixed-point integers scaled by 256, so 1.0 is written
 * as 256.
 */
package com.talvara;

import java.io.IOException;
import java.io.Serializable;

public class ColorTransform implements Serializable  {
    /**
     * Defaults are the identity: multipliers of 1.0 and offsets of 0, so writing a fresh instance
     * emits both flags as 0 and a width of 1, six bits in all, with no fields.
     */
    protected double redMultiplier = 1.0;
    protected double greenMultiplier = 1.0;
    protected double blueMultiplier = 1.0;
    protected int redOffset = 0;
    protected int greenOffset = 0;
    protected int blueOffset = 0;
    /**
     * No constructor here sets the alpha terms; of the methods shown, only writeWithAlpha reads
     * them, and toString leaves them out.
     */
    protected double alphaMultiplier = 1.0;
    protected int alphaOffset = 0;

    public double getRedMultiplier() { 
        return redMultiplier; 
    }

    public double getGreenMultiplier() { 
        return greenMultiplier; 
    }

    public double getBlueMultiplier() { 
        return blueMultiplier; 
    }

    public int getRedOffset() { 
        return redOffset; 
    }

    public int getGreenOffset() { 
        return greenOffset; 
    }
    public int getBlueOffset() { 
        return blueOffset; 
    }

    public ColorTransform() {
    }
    
    public ColorTransform(double red, double green, double blue,
        int redOffset1, int greenOffset1, int blueOffset1) {
        redMultiplier = red;
        greenMultiplier = green;
        blueMultiplier = blue;
        redOffset = redOffset1;
        greenOffset = greenOffset1;
        blueOffset = blueOffset1;
    }

    /**
     * Reads fields in the order the writers emit them: add flag, multiply flag, width, then the
     * three multipliers before the three offsets. A channel whose group flag is 0 keeps its
     * identity default. Example: a stored multiplier of 128 becomes 128 / 256.0 = 0.5.
     */
    public ColorTransform(SwfInputStream stream) throws IOException {
        stream.resetBits();
        boolean hasAddTerms = 0x01 == stream.readUBits(1);
        boolean hasMultTerms = 0x01 == stream.readUBits(1);
        int bits = (int) stream.readUBits(4);
        if (hasMultTerms) {
            redMultiplier = stream.readSBits(bits) / 256.0;
            greenMultiplier = stream.readSBits(bits) / 256.0;
            blueMultiplier = stream.readSBits(bits) / 256.0;
        }
        if (hasAddTerms) {
            redOffset = stream.readSBits(bits);
            greenOffset = stream.readSBits(bits);
            blueOffset = stream.readSBits(bits);
        }
    }


    public void writeColorTransform(BinaryOutput out) throws IOException {
        // Make sure that any previous partial byte has been flushed
        out.flushBitBuffer();
        
        // A group is written only when some channel differs from its default; the comparison is
        // exact, so a multiplier of 1.0000001 still counts as a multiply term.
        boolean hasAddTerms = 0 != redOffset || 0 != greenOffset || 0 != blueOffset;
        boolean hasMultTerms = 1.0 != redMultiplier || 1.0 != greenMultiplier ||
                               1.0 != blueMultiplier;
        
        // The cast truncates toward zero, so 0.3 becomes (int) 76.8 = 76 and reads back as 76 /
        // 256.0 = 0.296875.
        int redIntMultiplier = (int) (redMultiplier * 256);
        int greenIntMultiplier = (int) (greenMultiplier * 256);
        int blueIntMultiplier = (int) (blueMultiplier * 256);

        // Scaled multipliers above 65535 are capped there, e.g. 300.0 * 256 = 76800 is written as
        // 65535.
        if (redIntMultiplier > 65535)
            redIntMultiplier = 65535;
        if (blueIntMultiplier > 65535)
            blueIntMultiplier = 65535;
        if (greenIntMultiplier > 65535)
            greenIntMultiplier = 65535;
        // The width starts at 1 and grows to the largest signedBitLength among the values that
        // will be written, so one shared width fits every field of both groups.
        int bits = 1;                                        
        if (hasAddTerms) {
            int r = BinaryOutput.signedBitLength(redOffset);
            int g = BinaryOutput.signedBitLength(greenOffset);
            int b = BinaryOutput.signedBitLength(blueOffset);
            if (bits < r)
                bits = r;
            if (bits < g)
                bits = g;
            if (bits < b)
                bits = b;
        }
        if (hasMultTerms) {
            int r = BinaryOutput.signedBitLength(redIntMultiplier);
            int g = BinaryOutput.signedBitLength(greenIntMultiplier);
            int b = BinaryOutput.signedBitLength(blueIntMultiplier);
            if (bits < r)                   
                bits = r;
            if (bits < g)
                bits = g;
            if (bits < b)
                bits = b;
        }

        // plug the numbers to out
        out.writeBitsLong(1, hasAddTerms ? 1 : 0);
        out.writeBitsLong(1, hasMultTerms ? 1 : 0);
        out.writeBitsLong(4, (long) bits);
        
        // Multipliers go out before offsets even though the add flag was written first, matching
        // the order in which the stream constructor reads them back.
        if (hasMultTerms) {
            out.writeBits(bits, redIntMultiplier);
            out.writeBits(bits, greenIntMultiplier);
            out.writeBits(bits, blueIntMultiplier);
        }

        if (hasAddTerms) {
            out.writeBits(bits, redOffset);
            out.writeBits(bits, greenOffset);
            out.writeBits(bits, blueOffset);
        }
        out.flushBitBuffer();
    }

    /**
     * Writes the RGB-only form; the alpha terms are written only by writeWithAlpha.
     */
    public void write(BinaryOutput out) throws IOException {
        writeColorTransform(out);
    }

    /**
     * Same layout as writeColorTransform with a fourth, alpha field in each group. A group is
     * written when any of its four channels is off default, so a nonzero alpha offset alone still
     * emits all four offsets.
     */
    public void writeWithAlpha(BinaryOutput out) throws IOException {
        // Make sure that any previous partial byte has been flushed
        out.flushBitBuffer();
        
        boolean hasAddTerms = 0 != redOffset || 0 != greenOffset ||
                              0 != blueOffset || 0 != alphaOffset;
        boolean hasMultTerms = 1.0 != redMultiplier || 1.0 != greenMultiplier ||
                               1.0 != blueMultiplier || 1.0 != alphaMultiplier;
        
        int redIntMultiplier = (int) (redMultiplier * 256);
        int greenIntMultiplier = (int) (greenMultiplier * 256);
        int blueIntMultiplier = (int) (blueMultiplier * 256);
        int alphaIntMultiplier = (int) (alphaMultiplier * 256);
                          
        int bits= 1;
        if(hasAddTerms) {
            int r = BinaryOutput.signedBitLength(redOffset);
            int g = BinaryOutput.signedBitLength(greenOffset);
            int b = BinaryOutput.signedBitLength(blueOffset);
            int a = BinaryOutput.signedBitLength(alphaOffset);
            if (bits < r)
                bits = r;
            if (bits < g)
                bits = g;
            if (bits < b)
                bits = b;
            if (bits < a)
                bits = a;
        }
        
        if  (hasMultTerms) {
            int r = BinaryOutput.signedBitLength(redIntMultiplier);
            int g = BinaryOutput.signedBitLength(greenIntMultiplier);
            int b = BinaryOutput.signedBitLength(blueIntMultiplier);
            int a = BinaryOutput.signedBitLength(alphaIntMultiplier);
            if (bits < r)
                bits = r;
            if (bits < g)
                bits = g;
            if (bits < b)
                bits = b;
            if (bits < a)                      
                bits = a;
        }

        // plug the numbers to out 
        out.writeBitsLong(1, hasAddTerms ? 1 : 0);
        out.writeBitsLong(1, hasMultTerms ? 1 : 0);
        out.writeBitsLong(4, bits);
        
        if (hasMultTerms) {
            out.writeBits(bits, redIntMultiplier);
            out.writeBits(bits, greenIntMultiplier);
            out.writeBits(bits, blueIntMultiplier);
            out.writeBits(bits, alphaIntMultiplier);            
        }

        if (hasAddTerms) {
            out.writeBits(bits, redOffset);
            out.writeBits(bits, greenOffset);
            out.writeBits(bits, blueOffset);
            out.writeBits(bits, alphaOffset);
        }
        out.flushBitBuffer();
    }

    /**
     * Prints the offsets first and then the multipliers, each in red, green, blue order; the alpha
     * terms are not shown.
     */
    public String toString() {    
        return (new StringBuffer())
               .append(" cxform(+rgb,*rgb)=(")
               .append(redOffset).append(",")
               .append(greenOffset).append(",")
               .append(blueOffset).append(",")
               .append(redMultiplier).append(",")
               .append(greenMultiplier).append(",")
               .append(blueMultiplier)
               .append(")").toString(); 
    }
}
