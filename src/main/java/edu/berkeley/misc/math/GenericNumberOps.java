/*
 * Subtracts and sign-tests java.lang.Number values by dispatching on the runtime class of each
 * argument. Mixed pairs of Rational, Double, Float, Long, Integer, Short and Byte each get a
 * result type without the caller casting. Rational subtraction adds the negation of the
 * subtrahend, so results stay exact when both sides are integral or rational.
 */
package edu.berkeley.misc.math;

/**
 * Implements operations that are defined on java.lang.Number type objects.
 */
public class GenericNumberOps {
	/**
	 * Subtracts y from x.  If the types are different, the result generally takes the wider
	 * type (integers < longs < floats < doubles).
	 *
	 * @param x Number from which another number will be subtracted
	 * @param y Number to be subtracted from x
	 * @return x - y
	 */
	public static Number difference(Number x, Number y) {
	    // Rational minus an integral type stays exact: 1/2 minus Integer 3 becomes 1/2 plus -3/1,
	    // which is -5/2.
	    if (x instanceof Rational) {
	        if (y instanceof Rational) return ((Rational)x).plus(((Rational)y).negate());
	        else if (y instanceof Integer || y instanceof Long || y instanceof Short || y instanceof Byte)
	            return ((Rational)x).plus(new Rational(-y.longValue(),1));
	        else if (y instanceof Float)
	            return new Float(x.floatValue()-y.floatValue());
	        else
	            return new Double(x.doubleValue()-y.doubleValue());
	    }
	    else if (x instanceof Double) {
	        // A Double x yields a Double whatever y is, and a Rational y contributes through its
	        // doubleValue.
	        return new Double(x.doubleValue()-y.doubleValue());
	    }
	    else if (x instanceof Float) {
	        // Float minus a Rational, Long or Integer y stays Float.
	        if (y instanceof Double)
	            return new Double(x.doubleValue()-y.doubleValue());
	        return new Float(x.floatValue()-y.floatValue());
	    }
	    else if (x instanceof Long) {
	        // Long x with any non-floating, non-Rational y, including Integer, uses long
	        // subtraction.
	        if (y instanceof Rational)
	            return new Rational(x.longValue(),1).plus(((Rational)y).negate());
	        else if (y instanceof Double)
	            return new Double(x.doubleValue()-y.doubleValue());
	        else if (y instanceof Float)
	            return new Float(x.floatValue()-y.floatValue());
	        else
	            return new Long(x.longValue()-y.longValue());
	    }
	    else if (x instanceof Integer || x instanceof Short || x instanceof Byte) {
	        // Narrow x types fall back to int subtraction unless y is wider, so Short 5 minus Byte
	        // 2 gives Integer 3.
	        if (y instanceof Rational)
	            return new Rational(x.longValue(),1).plus(((Rational)y).negate());
	        else if (y instanceof Double)
	            return new Double(x.doubleValue()-y.doubleValue());
	        else if (y instanceof Float)
	            return new Float(x.floatValue()-y.floatValue());
	        else if (y instanceof Long)
	            return new Long(x.longValue()-y.longValue());
	        else
	            return new Integer(x.intValue()-y.intValue());
	    }
	    // Reached for any x outside the listed classes, such as Bool.
	    throw new IllegalArgumentException("Unhandled types");
	}

	public static boolean leZero(Number x) {
	    if (x instanceof Rational) {
	        // Testing only the numerator works because the constructor keeps the denominator
	        // positive.
	        if (((Rational)x).numerator <= 0) return true;
	        return false;
	    }
	    else if (x instanceof Double) {
	        if (x.doubleValue() <= 0) return true;
	        return false;
	    }
	    else if (x instanceof Float) {
	        if (x.floatValue() <= 0) return true;
	        return false;
	    }
	    else if (x instanceof Long) {
	        if (x.longValue() <= 0) return true;
	        return false;
	    }
	    else {
	        // Short, Byte, Bool and any other Number are judged by intValue, so Bool false counts
	        // as at or below zero.
	        if (x.intValue() <= 0) return true;
	        return false;
	    }

	}
}
