package edu.berkeley.circuitlogic.numeric_convert;

/** This class defines a type which knows how to convert from Long to
 * another numeric class. Sadly, as java lacks
 * a Numeric Interface, the only thing which can be guaranteed is
 * a treatment with java.lang.Long
 *
 */
public interface NumericConverter {
	/**
	 * Implementations may reject values they cannot represent instead of narrowing them.
	 */
	public Number convertFromLong(long l);
}
