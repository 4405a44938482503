/*
 * Stores a color as red, green, blue and alpha ints and moves it between three forms. These are
 * unsigned bytes in a binary stream, text in functional, hex or named notation, and rgb()/rgba()
 * strings. parse trims the text and picks a parser by its shape, and bad text throws
 * IllegalArgumentException.
 */
package com.talvara;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class RgbColor implements Serializable
{
	protected static Logger2 log = LogFactory2.getLog(RgbColor.class);

	protected int red, green, blue, alpha;

	/**
	 * Alpha defaults to 0xff (opaque), so toString then prints the rgb() form.
	 */
	public RgbColor(int red, int green, int blue)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = 0xff;
	}

	public RgbColor(int red, int green, int blue, int alpha)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	/**
	 * Gets the Red attribute of the RgbColor object
	 * 
	 * @return The Red value
	 */
	public int getRed()
	{
		return red;
	}

	/**
	 * Gets the Green attribute of the RgbColor object
	 * 
	 * @return The Green value
	 */
	public int getGreen()
	{
		return green;
	}

	/**
	 * Gets the Blue attribute of the RgbColor object
	 * 
	 * @return The Blue value
	 */
	public int getBlue()
	{
		return blue;
	}

	/**
	 * Gets the Alpha attribute of the RgbColor object
	 * 
	 * @return The Alpha value
	 */
	public int getAlpha()
	{
		return alpha;
	}

	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}

	// Get RGB color from input stream
	public static RgbColor readRgb(SwfInputStream in) throws IOException
	{
		RgbColor result = null;
		try
		{
			// Each channel is one unsigned byte, so values run from 0 to 255; a read error is
			// logged and rethrown.
			int r = in.readUI8();
			int g = in.readUI8();
			int b = in.readUI8();

			result = new RgbColor(r, g, b);
		}
		catch (IOException e)
		{
			log.warn("Error reading color");
			throw e;
		}
		return result;
	}

	// Get RGB plus alpha color from input stream
	public static RgbColor readRgba(SwfInputStream in) throws IOException
	{
		RgbColor result = null;
		try
		{
			int r = in.readUI8();
			int g = in.readUI8();
			int b = in.readUI8();
			int a = in.readUI8();

			result = new RgbColor(r, g, b, a);
		}
		catch (IOException e)
		{
			log.warn("Error reading alpha color");
			throw e;
		}
		return result;
	}

	/** Implements SVG Color Specification */
	public static RgbColor parse(String spec) throws IllegalArgumentException
	{
		if (spec == null)
			return null;

		spec = spec.trim();

		// A '(' after the first character selects functional notation, as in rgb(255,0,0); text
		// with '(' at position 0 falls through to the name lookup.
		if (spec.indexOf('(') > 0) // Functional notation
		{
			return parseFunction(spec);
		}
		else if (spec.startsWith("#")) // Symbolic notation
		{
			return parseHex(spec);
		}
		else
		{
			return parseName(spec);
		}
	}

	/**
	 * Comparison method
	 */
	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		if (o instanceof RgbColor)
		{
			RgbColor color = (RgbColor) o;
			return ((red == color.red) && (blue == color.blue) && (green == color.green) && (alpha == color.alpha));
		}
		else
		{
			return false;
		}
	}

	/**
	 * The four channels packed as ARGB, so equal colors hash alike.
	 */
	public int hashCode()
	{
		// Channels must stay within 0 to 255 or they overlap; for example, 255,128,0 with alpha
		// 255 gives 0xFFFF8000.
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	// Write to output stream
	public void write(BinaryOutput out) throws IOException
	{
		out.writeByte(red);
		out.writeByte(green);
		out.writeByte(blue);
	}

	// Write to output stream with alpha channel
	public void writeWithAlpha(BinaryOutput out) throws IOException
	{
		// Alpha follows the three color bytes, making four bytes in all.
		write(out);
		out.writeByte(alpha);
	}

	public String toString()
	{
		if (alpha == 0xff)
		{
			return toRgbString();
		}
		else
		{
			return toRgbaString();
		}
	}

	public String toRgbString()
	{
		StringBuffer str = new StringBuffer();
		str.append("rgb(");
		str.append(red);
		str.append(",");
		str.append(green);
		str.append(",");
		str.append(blue);
		str.append(")");
		return str.toString();
	}

	public String toRgbaString()
	{
		StringBuffer str = new StringBuffer();
		str.append("rgba(");
		str.append(red);
		str.append(",");
		str.append(green);
		str.append(",");
		str.append(blue);
		str.append(",");
		str.append(alpha);
		str.append(")");
		return str.toString();
	}

	protected static RgbColor parseHex(String spec) throws IllegalArgumentException
	{
		RgbColor result = null;

		// nl is the digit count after '#': 6 for #rrggbb and 8 for #rrggbbaa. For example,
		// #ff800080 gives 255, 128, 0 and alpha 128.
		int nl = spec.length() - 1;

		if (nl != 6 && nl != 8)
		{
			throw new IllegalArgumentException(
					"SVG color specification must be of form #rrggbb or #rrggbbaa");
		}
		try
		{
			int red = Integer.parseInt(spec.substring(1, 3), 16);
			int green = Integer.parseInt(spec.substring(3, 5), 16);
			int blue = Integer.parseInt(spec.substring(5, 7), 16);
			int alpha = 0xff;

			if (nl == 8)
			{
				// We have alpha channel too
				alpha = Integer.parseInt(spec.substring(7), 16);
			}

			result = new RgbColor(red, green, blue, alpha);
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException(
					"SVG color specification must be of form #rrggbb or #rrggbbaa");
		}
		return result;
	}

	protected static RgbColor parseFunction(String spec) throws IllegalArgumentException
	{
		RgbColor result = null;

		List cmps = StringUtil.parseSignature(spec);

		try
		{
			// cmps holds the function name followed by its arguments, so rgb needs exactly 4
			// entries and rgba exactly 5.
			if (cmps.size() < 4)
				throw new IllegalArgumentException("Invalid color format");

			String fname = (String) cmps.get(0);
			int red = Integer.parseInt((String) cmps.get(1));
			int green = Integer.parseInt((String) cmps.get(2));
			int blue = Integer.parseInt((String) cmps.get(3));

			// OR-ing the three values and masking off the low byte catches any value above 255 or
			// below 0, since a negative int has its high bits set; 256 leaves 0x100 and fails.
			if (((red | green | blue) & 0xffffff00) != 0)
			{
				throw new IllegalArgumentException("RGB numbers must be between 0 and 255");
			}

			if (fname.equals("rgb"))
			{
				if (cmps.size() != 4)
					throw new IllegalArgumentException("Too many parameters");

				result = new RgbColor(red, green, blue);
			}
			else if (fname.equals("rgba"))
			{
				if (cmps.size() != 5)
					throw new IllegalArgumentException("Incorrect number of parameters");

				int alpha = Integer.parseInt((String) cmps.get(4));

				if (alpha > 0xff || alpha < 0)
				{
					throw new IllegalArgumentException("RGB numbers must be between 0 and 255");
				}
				result = new RgbColor(red, green, blue, alpha);
			}
			else
			{
				throw new IllegalArgumentException("Invalid color name");
			}
		}
		catch (IllegalArgumentException e)
		{
			// NumberFormatException is an IllegalArgumentException, so a non-numeric argument is
			// rethrown here unchanged rather than with the message below.
			throw e;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(
					"Color specification must be of form : rga( R, G, B) or rgba( R, G, B, A) where colors range from 0 to 255");
		}
		return result;
	}

	protected static RgbColor parseName(String spec) throws IllegalArgumentException
	{
		// Names that ColorNames does not know give null, which becomes an exception.
		RgbColor result = ColorNames.getInstance().parseColor(spec);

		if (result == null)
		{
			throw new IllegalArgumentException("Invalid SVG Color name specified");
		}
		return result;
	}

}
