package com.talvara;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the first image produced while reading the tag stream. Once image is set, later image
 * callbacks are ignored.
 */
public class ImageLoader extends ForwardingHandler
{
	protected static Logger2 log = LogFactory2.getLog(ImageLoader.class);

	protected BaseData image;
	protected byte[] jpegTables;

	public ImageLoader()
	{
		super(null);
	}

	public BaseData getImage()
	{
		return image;
	}

	/**
	 * Any exception is logged and gives false. The input is closed either way.
	 */
	public boolean loadImage(InputStream input, String imageSource) throws IOException
	{
		boolean result = false;
		int cycle = 1;
		try
		{
			try
			{
				result = parseImage(input);
			}
			finally
			{
				input.close();
			}
		}
		catch (Exception e)
		{
			log.error("Got Exception when loading in image " + imageSource, e);
		}
		return result;
	}

	protected boolean parseImage(InputStream inputstream) throws IOException
	{
		SwfTagDecoder tagh = new SwfTagDecoder(this);
		TagReader tagReader = new TagReader(tagh, inputstream);
		tagReader.readFile();

		// True only if some callback created a image.
		if (image != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Stores tables for a later tagDefineBits. They must arrive before that image to be
	 * attached, and each call replaces the previous tables.
	 */
	public void tagJpegTables(byte[] imageData) throws IOException
	{
		jpegTables = imageData;
	}

	public void tagDefineBits(int id, byte[] imageData) throws IOException
	{
		if (image == null)
		{
			image = new JpegBitsImage(imageData, jpegTables);
		}
	}

	public void tagDefineBitsJpeg2(int id, byte[] imageData) throws IOException
	{
		if (image == null)
		{
			image = new JpegImage(imageData);
		}

	}

	public void tagDefineBitsJpeg3(int id, byte[] imageData, byte[] aux) throws IOException
	{
		if (image == null)
		{
			image = new AlphaJpegImage(imageData, aux);
		}
	}

	public void tagDefineBitsLossless(int id, int format, int width, int height, RgbColor[] colorTab, byte[] data)
			throws IOException
	{
		if (image == null)
		{
			image = new RasterImage(colorTab, data, width, height, false, format);
		}
	}

	public void tagDefineBitsLossless2(int id, int format, int width, int height, RgbColor[] colorTab, byte[] data)
			throws IOException
	{
		if (image == null)
		{
			// Same as tagDefineBitsLossless except this passes true for the flag.
			image = new RasterImage(colorTab, data, width, height, true, format);
		}
	}

	public void tagDefineBitsLosslessData(int id, int format, int width, int height, int colorCount,
			byte[] compressedData, boolean transparent) throws IOException
	{
		if (image == null)
		{
			image = new InflatedImage(compressedData, width, height, transparent, format, colorCount);
		}
	}
}
