/*
 * Holds one fill and writes it as a mode byte followed by that mode's fields. Mode 0 carries one
 * color, 0x10 and 0x12 carry a matrix and index/color entries, and 0x40 and 0x41 carry a 16-bit
 * index and a matrix. writePair writes two fills under the first fill's mode and interleaves their
 * data.
 */
package com.talvara;

import java.io.IOException;

public class FillSpec
{
	protected int mode;
	protected RgbColor singleColor;
	protected TransformMatrix target;
	protected int[] indices;
	protected RgbColor[] colors;
	protected int index;

	public FillSpec(RgbColor singleColor)
	{
		this.mode = 0;
		this.singleColor = singleColor;
	}

	/**
	 * isTwo picks mode 0x12 over 0x10; indices and colors are matched by position.
	 */
	public FillSpec(TransformMatrix target, int[] indices, RgbColor[] colors, boolean isTwo)
	{
		this.target = target;
		this.indices = indices;
		this.colors = colors;

		if (isTwo)
		{
			this.mode = 0x12;
		}
		else
		{
			this.mode = 0x10;
		}
	}

	/**
	 * blur picks mode 65 (0x41) over 64 (0x40).
	 */
	public FillSpec(int index, TransformMatrix target, boolean blur)
	{
		this.target = target;
		this.index = index;
		if (blur)
			this.mode = 65;
		else
			mode = 64;
	}

	public void write(BinaryOutput out, boolean hasAlpha) throws IOException
	{
		out.writeByte(mode);
		if (mode == 0x00)
		{
			if (hasAlpha)
			{
				singleColor.writeWithAlpha(out);
			}
			else
			{
				singleColor.write(out);
			}
		}
		else if (mode == 0x10 || mode == 0x12)
		{
			target.write(out);
			// Entries with a null color are left out, and so are not counted. colors must have at
			// least indices.length elements.
			int num = indices.length;
			int written = 0;
			for (int i = 0; i < num; i++)
				if (colors[i] != null)
					written++;
			out.writeByte(written);
			// For example, indices {0, 128, 255} with colors {c0, null, c2} write a count of 2,
			// then 0 and c0, then 255 and c2.
			for (int i = 0; i < num; i++)
			{
				if (colors[i] != null)
				{
					out.writeByte(indices[i]);					
					if (hasAlpha)
					{
						colors[i].writeWithAlpha(out);
					}
					else
					{
						colors[i].write(out);
					}
				}
			}
		}
		else if (mode == 0x40 || mode == 0x41)
		{
			out.writeShort(index);			
			target.write(out);
		}
	}

	/**
	 * Colors are always written with alpha here. An entry is kept only when both fills have a
	 * color at that position, and fill2 needs at least as many colors as fill1 has indices; for
	 * 0x40 and 0x41 only fill1's index is written.
	 */
	public static void writePair(BinaryOutput out, FillSpec fill1, FillSpec fill2) throws IOException
	{
		int mode = fill1.mode;
		out.writeByte(mode);
		if (mode == 0x00)
		{
			fill1.singleColor.writeWithAlpha(out);
			fill2.singleColor.writeWithAlpha(out);
		}
		else if (mode == 0x10 || mode == 0x12)
		{
			fill1.target.write(out);
			fill2.target.write(out);
			int num = fill1.indices.length;
			int written = 0;
			for (int i = 0; i < num; i++)
				if ((fill1.colors[i] != null) && (fill2.colors[i] != null))
					written++;
			out.writeByte(written);
			for (int i = 0; i < num; i++)
			{
				if ((fill1.colors[i] != null) && (fill2.colors[i] != null))
				{
					out.writeByte(fill1.indices[i]);
					fill1.colors[i].writeWithAlpha(out);
					out.writeByte(fill2.indices[i]);
					fill2.colors[i].writeWithAlpha(out);
				}
			}
		}
		else if (mode == 0x40 || mode == 0x41)
		{
			out.writeShort(fill1.index);
			fill1.target.write(out);
			fill2.target.write(out);
		}
	}
}
