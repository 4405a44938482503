package com.talvara;

/**
 * A BitSet implementation that maps to a series of long for speed.
 */
public class LongBitSet implements Cloneable
{
	/**
	 * Backing words, 64 bits each.
	 */
	protected long[] words;

	/**
	 * Convenient default constructor. Assumes the desired size is 64; for larger
	 * sets, use (int) or (long[]) constructors.
	 */
	public LongBitSet() { this(64); }
	
	/**
	 * Creates a new LongBitSet backed by the given array.
	 */
	public LongBitSet(long[] words) { this.words = words; }

	/**
	 * Creates a new LongBitSet with room for the given number of bits.
	 */
	public LongBitSet(int size) { words = new long[(wordIndex(size - 1) + 1)]; }
	
	/**
	 * Sets a specific bit.
	 */
	public void set(int bitIndex)
	{
		int wordIndex = wordIndex(bitIndex);
		// A negative index yields a negative word index and fails on the array access.
		if (wordIndex >= words.length) ensureCapacity(bitIndex);
		words[wordIndex] |= bitMask(bitIndex);
	}
	
	/**
     * Returns a deep copy of this set.
     */
    public Object clone() {
		try {
			LongBitSet copy = (LongBitSet) super.clone();
			copy.words = new long[words.length];
			System.arraycopy(words, 0, copy.words, 0, words.length);
	        return copy;
	    } catch (CloneNotSupportedException e) {
	        throw new InternalError();
	    }
    }

    /**
     * Returns the number of bits actually set.
     */
    public int cardinality() {
        int sum = 0;
        // Counts bit by bit, so the cost is 64 steps per nonzero word.
        for (int i = words.length - 1; i >= 0; i--) {
            long a = words[i];
			if (a != 0) {
				for (int j = 63; j >= 0; j--) {
		            if ((a & (1L << j)) != 0) sum++;
		        }
            }
        }
        return sum;
    }

    /**
     * Returns true if and only if this bit set is exactly equal to the given
     * bit set.
     */
    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof LongBitSet)) return false;
        LongBitSet set = (LongBitSet) obj;
        
        // Check words in use by both sets...
        int n = Math.min(words.length, set.words.length);
        // Sets of different array lengths are equal when the extra words are all zero.
        for (int i = n; i-- > 0; ) if (words[i] != set.words[i]) return false;
        // Now check any trailing zeros.
	    if (words.length > n) {
	        for (int i = words.length; i-- > n; ) if (words[i] != 0) return false;
	    } else if (set.words.length > n) {
	    	for (int i = set.words.length; i-- > n; ) if (set.words[i] != 0) return false;
	    }
		
        return true;
    }

    /**
     * Agrees with equals: trailing zero words add nothing.
     */
    public int hashCode() {
        long h = 1234;
        for (int i = words.length; --i >= 0; ) h ^= words[i] * (i + 1);
        return (int) ((h >> 32) ^ h);
    }

    /**
     * Grows the backing array to accommodate the given bit.
     */
	public void ensureCapacity(int bitIndex) {
		// At least doubles the array; e.g. 1 word and bit 200 give max(2, 4) = 4 words.
		long[] nw = new long[Math.max(words.length << 1, wordsFor(bitIndex))];
		System.arraycopy(words, 0, nw, 0, words.length);
		words = nw;
	}
	
	/**
	 * Gets a specific bit.
	 */
	public boolean get(int bitIndex) {
	    int wordIndex = wordIndex(bitIndex);
	    if (wordIndex >= words.length) return false;
	    return (words[wordIndex] & bitMask(bitIndex)) != 0;
	}
	
	/**
	 * Returns the number of words needed to hold the given bit.
	 */
	private final int wordsFor(int bitIndex) {
	    return ((bitIndex) >> 6) + 1;
	}
	
	/**
	 * Returns an array with the indices of all bits set.
	 */
	public int[] toArray() {
		int[] result = new int[cardinality()];
		int k = 0;
		// Indices come out in ascending order.
		for (int i = 0, end = (words.length << 6); i < end; i++) {
			if (get(i)) result[k++] = i;
		}
		return result;
	}
	
	public String toString() { return join(","); }
	
	/**
	 * Returns a String listing all indices having their bits set, in decimal, separated with
	 * the given delimiter.
	 */
	public String join(String delimiter) {
	    String result = "";
		for (int i = 0, end = (words.length << 6); i < end; i++) {
			if (get(i))
			{
				// An empty set gives an empty string; the delimiter appears only between indices.
				if (result.length() > 0) result += delimiter;
				result += i;
			}
		}
		return result;
	}
	
	
	/**
	 * Converts the bit index to a word index.
	 */
	private static final int wordIndex(int bitIndex) {
		return bitIndex >> 6;
	}
	
	/**
	 * Creates a mask with the specific index's bit set.
	 */
	private static final long bitMask(int index) {
		// Only the low 6 bits select the position within the word.
		return 1L << (index & 63);
	}
}
