/*
 * Bounds a bit array from below, from above, or both, by combining up to two BoundConstraint
 * objects on the same array. Its clauses are the concatenation of each present bound's clauses.
 * The interval is true when both indicators are: getMetaClause builds that AND, getValue evaluates
 * it in three-valued logic, and assign pushes a required truth value down to the indicators. A
 * constraint with neither bound reports itself as true.
 */
package edu.berkeley.circuitlogic.constraints;

import edu.berkeley.SAT.Problems.Clause;
import edu.berkeley.circuitlogic.logicmapping.Value;
import edu.berkeley.circuitlogic.logicmapping.logicals.AND;
import edu.berkeley.circuitlogic.logicmapping.logicals.Logical;
import edu.berkeley.circuitlogic.logicmapping.memory.AddressableArray;
import edu.berkeley.circuitlogic.logicmapping.variables.ComplexVariable;
import edu.berkeley.circuitlogic.logicmapping.variables.Variable;
import edu.berkeley.misc.exceptions.UnsatisfiableException;

import java.util.ArrayList;
import java.util.List;

public class IntervalConstraint implements ComplexVariable, Constraint, Variable {
    //This is the array we are "two-sided bounding"

    protected final AddressableArray varToBound;
    /**
     * Either may be null; hasLower and hasUpper test exactly that, and every later method branches
     * on them.
     */
    protected final BoundConstraint lowerBound, upperBound;

    /**
     * With no bounds, getValue reports T and assign(false) throws.
     */
    public IntervalConstraint(AddressableArray var) {
        this.varToBound = var;
        lowerBound = null;
        upperBound = null;
    }

    //Add just one side.
    public IntervalConstraint(AddressableArray var, int bound, boolean isLower) {
        this.varToBound = var;
        if (isLower) {
            lowerBound = new BoundConstraint(var, bound, true);
            upperBound = null;
        } else {
            lowerBound = null;
            upperBound = new BoundConstraint(var, bound, false);
        }
    }

    /**
     * The lower bound requires operand >= lower and the upper bound requires operand <= upper.
     */
    public IntervalConstraint(AddressableArray var, int lower, int upper) {
        this.varToBound = var;
        lowerBound = new BoundConstraint(var, lower, true);
        upperBound = new BoundConstraint(var, upper, false);

    }

    public boolean hasLower() {
        if (lowerBound != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasUpper() {
        if (upperBound != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<Clause> getClausalConstraints() {
        int tempVarSz = varToBound.size();
        // The capacity matches the most clauses a BoundConstraint can emit, 3*(n-1)+2 per present
        // side; e.g. 2*(3*7+2) = 46 for an 8-bit array with both bounds.
        ArrayList<Clause> ret = new ArrayList<Clause>((hasLower() ? 3 * (tempVarSz - 1) + 2 : 0) + (hasUpper() ? 3 * (tempVarSz - 1) + 2 : 0));
        if (hasLower()) {
            ret.addAll(lowerBound.getClausalConstraints());
        }
        if (hasUpper()) {
            ret.addAll(upperBound.getClausalConstraints());
        }
        return ret;
    }

    @Override
    public Logical getMetaClause() {
        if (hasUpper() && hasLower()) {
            // The value lies in the interval only when both indicators hold.
            return new AND(true, (lowerBound.getIndicator()), upperBound.getIndicator());
        } else if (hasLower()) {
            return lowerBound.getMetaClause();
        } else if (hasUpper()) {
            return upperBound.getMetaClause();
        } else {
            // With no bound to require, an AND of no operands is returned.
            return new AND();
        }
    }

    @Override
    public long vAddress(int bit) throws IllegalStateException, IndexOutOfBoundsException {
        throw new IllegalStateException("Unimplemented!");
    }

    @Override
    public int vSize() {
        throw new IllegalStateException("Unimplemented!");
    }

    @Override
    public Clause assign(boolean value) throws UnsatisfiableException {
        // Requiring the interval forces every present indicator true.
        if (value) {
            if (hasLower()) {
                lowerBound.assign(true);
            }
            if (hasUpper()) {
                upperBound.assign(true);
            }
        } else {
            // Falsity needs only one side to fail, so a side can be forced false only once the
            // other side is known true.
            if (hasLower() && hasUpper()) {
                Value d_low = lowerBound.getValue();
                Value d_up = upperBound.getValue();
                if (d_low == Value.T) {//Lower bound holds, so the upper bound must fail.
                    upperBound.assign(false);
                } else if (d_up == Value.T) { //Similarly for the lower bound
                    lowerBound.assign(false);
                } else {
                    // Example: lower Unknown and upper F means the interval already fails, so
                    // nothing is needed. With both Unknown, the caller gets the clause (NOT low OR
                    // NOT up) to add instead.
                    if (d_low == Value.F || d_up == Value.F) {
                        return null; //already happy
                    } else {
                        //We don't yet know enough to assign either.
                        return new Clause(new long[]{-lowerBound.getIndicator().bitAddress(), -upperBound.getIndicator().bitAddress()});
                    }
                }
            } else if (hasLower() || hasUpper()) {
                // With a single side, the interval is false exactly when that side is false.
                if (hasLower()) {
                    lowerBound.assign(false);
                }
                if (hasUpper()) {
                    upperBound.assign(false);
                }
            } else {
                // getValue reports T when there are no bounds, so the interval cannot be made
                // false.
                throw new UnsatisfiableException();
            }
        }
        return null;
    }

    @Override
    public Value getValue() {
        // Three-valued AND: any F gives F, both T gives T, and anything else gives Unknown.
        if (hasLower() && hasUpper()) {
            Value sat_low = lowerBound.getValue();
            Value sat_up = upperBound.getValue();
            if (sat_low == Value.F || sat_up == Value.F) {
                return Value.F;
            } else {
                if (sat_low == Value.T && sat_up == Value.T) {
                    return Value.T;
                } else {
                    return Value.Unknown;
                }
            }
        } else if (hasLower()) {
            return lowerBound.getValue();
        } else if (hasUpper()) {
            return upperBound.getValue();
        } else {
            return Value.T;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof IntervalConstraint) {
            IntervalConstraint ic = (IntervalConstraint) obj;
            if (!ic.varToBound.equals(this.varToBound)) {
                return false;
            }
            if (ic.hasLower() != this.hasLower()) {
                return false;
            }
            if (ic.hasUpper() != this.hasUpper()) {
                return false;
            }
            // Reached only when both objects have the same sides, so neither the receiver nor the
            // argument is null here.
            if (this.hasLower() && !this.lowerBound.equals(ic.lowerBound)) {
                return false;
            }
            if (this.hasUpper() && !this.upperBound.equals(ic.upperBound)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal intervals bound the same array; the bounds are left out, as equals allows.
        return varToBound.hashCode();
    }
}
