package edu.berkeley.misc.math;

/**
 * Number class to represent booleans.  All methods return 0 for false and 1
 * for true.
 */
public class Bool extends Number {
    private static final long serialVersionUID = 6593977948605570559L;

    /**
     * Defaults to false when built with the no-argument constructor.
     */
    protected boolean val;

    public Bool() {}

    public Bool(boolean value) {
        val = value;
    }

    /* (non-Javadoc)
     * @see java.lang.Number#doubleValue()
     */
    @Override
    public double doubleValue() {
        return val ? 1 : 0;
    }

    /* (non-Javadoc)
     * @see java.lang.Number#floatValue()
     */
    @Override
    public float floatValue() {
        return val ? (float)1.0 : (float)0.0;
    }

    /* (non-Javadoc)
     * @see java.lang.Number#intValue()
     */
    @Override
    public int intValue() {
        return val ? 1 : 0;
    }

    /* (non-Javadoc)
     * @see java.lang.Number#longValue()
     */
    @Override
    public long longValue() {
        return val ? 1l : 0l;
    }

}
