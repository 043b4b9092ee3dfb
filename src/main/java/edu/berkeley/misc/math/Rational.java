/*
 * Holds a fraction as two public final longs, keeps the sign on the numerator, and converts to
 * primitives by truncating division. plus and negate each return a new, unreduced Rational, and
 * GenericNumberOps combines them to subtract.
 */
package edu.berkeley.misc.math;

/**
 * Number class for representing integer-valued fractions of two longs.
 */
public class Rational extends Number {
    private static final long serialVersionUID = -8998113344032357743L;

    public final long numerator;
    public final long denominator; // Is always positive

    public Rational(long numer,long denom) {
        if (denom == 0) throw new IllegalArgumentException("Divide by 0");
        // For example, (3,-4) is stored as -3/4.
        if (denom < 0) {
            // Move the sign to the numerator
            denom *= (-1);
            numer *= (-1);
        }
        numerator = numer;
        denominator = denom;
    }

    /* (non-Javadoc)
     * @see java.lang.Number#doubleValue()
     */
    @Override
    public double doubleValue() {
        // The value is split into quotient and remainder fraction: 7/2 gives 3 + 1/2.0 = 3.5, and
        // -7/2 gives -3 + (-1)/2.0 = -3.5.
        return numerator/denominator + ((double)(numerator%denominator))/denominator;
    }

    /* (non-Javadoc)
     * @see java.lang.Number#floatValue()
     */
    @Override
    public float floatValue() {
        return (float)doubleValue();
    }

    /* (non-Javadoc)
     * @see java.lang.Number#intValue()
     */
    @Override
    public int intValue() {
        return (int)longValue();
    }

    /* (non-Javadoc)
     * @see java.lang.Number#longValue()
     */
    @Override
    public long longValue() {
        // Truncates toward zero, so -7/2 gives -3.
        return numerator/denominator;
    }

    /**
     * Results are not reduced, so 1/2 plus 1/2 gives 2/2. Equal or unit denominators avoid
     * multiplying denominators, so 1/3 plus 2/1 gives 7/3.
     */
    public Rational plus(Rational y) {
        if (denominator == y.denominator) {
            return new Rational(numerator+y.numerator,denominator);
        }
        else if (denominator == 1) {
            return new Rational(numerator*y.denominator+y.numerator,y.denominator);
        }
        else if (y.denominator == 1) {
            return new Rational(numerator + y.numerator*denominator,denominator);
        }
        else {
            return new Rational(numerator*y.denominator + y.numerator*denominator,
                    denominator*y.denominator);
        }
    }

    public Rational negate() {
        return new Rational((-1)*numerator,denominator);
    }
}
