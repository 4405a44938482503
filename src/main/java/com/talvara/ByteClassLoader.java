package com.talvara;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads classes from ".dat" resources. The bytes pass through the transform before defineClass.
 */
public class ByteClassLoader extends ClassLoader
{

	static Logger2 log = LogFactory2.getLog(ByteClassLoader.class.getName());

	private ByteTransform decryptor;

	public ByteClassLoader(byte[] encryptedBytes)
	{
		decryptor = SourceFactory.fromBytes(encryptedBytes);
	}

	protected synchronized Class findClass(String name)
	{
		Class theClass = null;
		// For example, "a.b.C" maps to "a/b/C.dat".
		String rsrc = name.replace('.', '/') + ".dat";

		InputStream is = getResourceAsStream(rsrc);
		// A missing resource or a failed load is logged, and null is returned.
		if (is != null)
			try
			{
				// If decoding fails this is null, so the length access below throws and is caught
				// and logged.
				byte[] classBytes = decodeBytes(is);
				// A null protection domain means the default domain is used.
				theClass = defineClass(name, classBytes, 0, classBytes.length, null);
			}
			catch (Exception e)
			{
				log.error("Cannot load class " + name, e);
			}
		else
			log.info("Cannot load in resource:" + rsrc);
		return theClass;
	}

	private byte[] decodeBytes(InputStream is)
	{
		byte[] decrypted = (byte[]) null;
		try
		{
			byte[] data = readAll(is);
			if (data != null)
				decrypted = decryptor.transform(data);
		}
		catch (Exception e)
		{
			log.error("Error extracting class", e);
		}
		return decrypted;
	}

	private static byte[] readAll(InputStream is) throws IOException
	{

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[2000];
		// Reads while available() reports bytes and stops when it reports zero. The stream is
		// closed here.
		int available = is.available();
		int bytesRead = 0;
		while (available > 0)
		{
			bytesRead = is.read(buffer, 0, buffer.length);
			if (bytesRead > 0)
			{
				bos.write(buffer, 0, bytesRead);
			}
			available = is.available();
		}
		is.close();
		return bos.toByteArray();
	}
}
