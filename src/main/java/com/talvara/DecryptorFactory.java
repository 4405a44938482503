/*
 * Returns a new CipherWrapper built from the given key on each call.
 */
package com.talvara;

public class DecryptorFactory {

	static Logger2 LOG = LogFactory2.getLog(ByteTransform.class.getName());

	public static ByteTransform forKey(byte[] key) {
		return new CipherWrapper(key);
	}
}
