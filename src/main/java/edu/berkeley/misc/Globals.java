/*
 * Holds shared math helpers and constants: the Colt BLAS and algebra instances, a near-zero
 * tolerance, and small conversions for elapsed time, bit arrays and bounded random longs.
 */
package edu.berkeley.misc;

import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.Blas;
import cern.colt.matrix.linalg.SeqBlas;

import java.util.Random;

/**
 * Globals contains any number of globally available constants and
 * functionality.
 * 
 * 
 */
public class Globals {

	public static final Blas BLAS = SeqBlas.seqBlas;
	public static final Algebra ALGEBRA = Algebra.ZERO;

	public static final double PSEUDO_ZERO = 1E-10;

	public static String elapsed(long elapsedTime) {
		// Takes milliseconds; for example, 3723500 gives "1:2:3.5". The hour and minute fields are
		// not zero-padded.
		long seconds = elapsedTime / 1000;
		long ms = elapsedTime % 1000;
		long minutes = seconds / 60;
		seconds = seconds % 60;
		long hours = minutes / 60;
		minutes = minutes % 60;
		return hours + ":" + minutes + ":" + (seconds + (ms / 1000.0));
	}

	/**
	 * Returns an array of bits in the binary encoding of the first bits of x,
	 * least significant bit first
	 */
	public static boolean[] intAsBits(int x, int numBits) {
		assert x >= 0 && numBits > 0;
		String bin = Integer.toBinaryString(x);
		if (bin.length() > numBits) {
			throw new IllegalStateException("Too few bits for encoding!");
		} else {
			boolean[] ret = new boolean[numBits];
			// Walks the binary string from its last character into index 0. For x=6 and numBits=4,
			// "110" becomes false, true, true, false, and the unused high bits stay false.
			for (int ind = bin.length() - 1; ind >= 0; ind--) {
				if (bin.charAt(bin.length() - ind - 1) == '0') {
					ret[ind] = false;
				} else if (bin.charAt(bin.length() - ind - 1) == '1') {
					ret[ind] = true;
				} else {
					throw new IllegalStateException("Binary Encoding Unrecognized");
				}
			}
			return ret;
		}
	}
	
	public static long randLong(Random rand, long range) {
		// Java's remainder keeps the sign of nextLong, so a negative result is shifted up; -7 with
		// a range of 5 becomes 3.
		long ret = rand.nextLong() % range;
		return ret < 0 ? range + ret : ret;
	}

}
