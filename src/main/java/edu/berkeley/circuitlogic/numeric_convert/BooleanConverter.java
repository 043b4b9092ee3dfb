/*
 * Maps 0 and 1 to a false or true Bool; any other long throws IllegalStateException, and
 * defaultConverter is a shared instance.
 */
package edu.berkeley.circuitlogic.numeric_convert;

import edu.berkeley.misc.math.Bool;

public class BooleanConverter implements NumericConverter {
	public static BooleanConverter defaultConverter = new BooleanConverter();
	/** {@inheritDoc} */
	@Override
	public Number convertFromLong(long num) {
		if(num == 0l)
			return new Bool(false);
		else if(num == 1l)
			return new Bool(true);
		else throw new IllegalStateException("Cannot convert value to boolean: "+ num);
	}
}
