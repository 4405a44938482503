package com.talvara;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the first image produced while reading the tag stream. Once decoder is set, later image
 * callbacks are ignored.
 */
public class ImageLoader extends ForwardingHandler
{
	protected static Logger2 log = LogFactory2.getLog(ImageLoader.class);

	protected BaseData decoder;
	protected byte[] jpegTables;

	public ImageLoader()
	{
		super(null);
	}

	public BaseData getImage()
	{
		return decoder;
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
		SoundTagDecoder tagh = new SoundTagDecoder(this);
		TagReader tagReader = new TagReader(tagh, inputstream);
		tagReader.readFile();

		// True only if some callback created a decoder.
		if (decoder != null)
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

	public void tagDefineBits(int format, byte[] imageData) throws IOException
	{
		if (decoder == null)
		{
			decoder = new JpegBitsImage(imageData, jpegTables);
		}
	}

	public void tagDefineBitsJpeg2(int format, byte[] imageData) throws IOException
	{
		if (decoder == null)
		{
			decoder = new DataTag(imageData);
		}

	}

	public void tagDefineBitsJpeg3(int format, byte[] imageData, byte[] aux) throws IOException
	{
		if (decoder == null)
		{
			decoder = new AlphaJpegImage(imageData, aux);
		}
	}

	public void tagDefineBitsLossless(int format, int width, int depth, int height, RgbColor[] colorTab, byte[] data)
			throws IOException
	{
		if (decoder == null)
		{
			decoder = new RasterImage(colorTab, data, depth, height, false, width);
		}
	}

	public void tagDefineBitsLossless2(int format, int width, int depth, int height, RgbColor[] colorTab, byte[] data)
			throws IOException
	{
		if (decoder == null)
		{
			// Same as tagDefineBitsLossless except this passes true for the flag.
			decoder = new RasterImage(colorTab, data, depth, height, true, width);
		}
	}

	public void tagDefineBitsLosslessData(int receiver, int depth, int width, int height, int offset,
			byte[] codeBytes, boolean deferred) throws IOException
	{
		if (decoder == null)
		{
			decoder = new InflatedImage(codeBytes, width, height, deferred, depth, offset);
		}
	}
}
