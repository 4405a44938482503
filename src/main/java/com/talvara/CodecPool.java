/*
 * Hands out one action codec per clamped version per thread. Codecs are cached in a map of
 * per-thread maps, so no codec is shared between threads.
 */
package com.talvara;

import java.util.HashMap;
import java.util.Map;

public class CodecPool
{

	private static Logger2 log;

	private static Map threadPools;

	static
	{
		log = LogFactory2.getLog(CodecPool.class.getName());
		threadPools = new HashMap();
	}

	/**
	 * Synchronized because the outer map is shared by all threads; the inner map it returns is
	 * only ever used by the thread it belongs to.
	 */
	private static synchronized Map currentThreadPools()
	{
		// Gets the serializer map of the current thread
		Map tp = (Map) threadPools.get(Thread.currentThread());
		if (tp == null)
		{
			tp = new HashMap();
			threadPools.put(Thread.currentThread(), tp);
		}
		return tp;
	}

	public static ActionCodec forFactor(Movie ctx)
	{
		return get(ctx.getVersion());
	}

	public static ActionCodec get(int version)
	{
		// Versions outside 4 to 7 reuse the nearest codec: 3 maps to 4, and 9 maps to 7.
		if (version < 4)
			version = 4;
		else if (version > 7)
			version = 7;

		Integer key = new Integer(version);

		Map tp = currentThreadPools();
		ActionCodec codec = (ActionCodec) tp.get(key);

		if (codec == null)
		{
			switch (version)
			{
				case 4:
					codec = new Swf4ActionCodec();
					break;

				case 5:
					codec = new Swf5ActionCodec();
					break;

				case 6:
					codec = new Swf6ActionCodec();
					break;

				case 7:
					codec = new Swf7ActionCodec();
					break;
			}

			tp.put(key, codec);
		}

		return codec;
	}

}
