/*
 * Boxes a long unchanged as a Long; defaultConverter is a shared instance.
 */
package edu.berkeley.circuitlogic.numeric_convert;

public class RoundingConverter implements NumericConverter {
	public static RoundingConverter defaultConverter = new RoundingConverter();
	/** {@inheritDoc} */
	@Override
	public Number convertFromLong(long num) {
		return new Long(num);
	}
}
