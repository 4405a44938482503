/*
 * Loads classes from resources whose bytes are stored in transformed form. findClass maps a class
 * name to a .dat resource, and readAll pulls the whole stream into memory. decodeBytes then runs
 * the bytes through the transform built from the constructor's key, and defineClass turns the
 * result into a class. Any failure along that path ends in ClassNotFoundException.
 */
package com.talvara;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteClassLoader extends ClassLoader
{

	static Logger2 log = LogFactory2.getLog(ByteClassLoader.class.getName());

	private ByteTransform decryptor;

	public ByteClassLoader(byte[] key)
	{
		decryptor = DecryptorFactory.forKey(key);
	}

	protected synchronized Class findClass(String name) throws ClassNotFoundException
	{
		Class theClass = null;
		// For example, com.talvara.Foo is looked up as com/talvara/Foo.dat.
		String resource = name.replace('.', '/') + ".dat";

		InputStream is = getResourceAsStream(resource);
		// A missing resource or a failed load is logged, and ClassNotFoundException is thrown.
		if (is != null)
			try
			{
				byte[] classBytes = decodeBytes(is);
				// If decodeBytes returned null after an error, classBytes.length throws here and
				// the catch below sends it down the ClassNotFoundException path.
				theClass = defineClass(name, classBytes, 0, classBytes.length, null);
			}
			catch (Exception e)
			{
				log.error("Cannot load class " + name, e);
			}
		else
			log.info("Cannot load in resource:" + resource);
		if (theClass == null)
			throw new ClassNotFoundException(name);
		return theClass;
	}

	private byte[] decodeBytes(InputStream is)
	{
		byte[] decrypted = null;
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
		// Reads until the end of the stream. The stream is closed here.
		int bytesRead = 0;
		try
		{
			while (bytesRead != -1)
			{
				bytesRead = is.read(buffer, 0, buffer.length);
				if (bytesRead > 0)
				{
					bos.write(buffer, 0, bytesRead);
				}
			}
		}
		finally
		{
			is.close();
		}
		return bos.toByteArray();
	}
}
