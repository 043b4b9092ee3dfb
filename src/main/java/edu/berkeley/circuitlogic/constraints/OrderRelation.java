/*
 * Encodes the comparison of two equal-width bit arrays as CNF and puts the result in a single
 * indicator bit. The object is its own array of auxiliary bits, one per position.
 * getClausalConstraints chains them so that each bit records how second compares with first up to
 * that position, and head points at the last one. getValue, assign and getMetaClause all work
 * through head, and vAddress exposes it as the only visible bit, so other constraints can use the
 * relation as one boolean.
 */
package edu.berkeley.circuitlogic.constraints;

import edu.berkeley.SAT.Problems.Clause;
import edu.berkeley.circuitlogic.logicmapping.Value;
import edu.berkeley.circuitlogic.logicmapping.VariableSpace;
import edu.berkeley.circuitlogic.logicmapping.logicals.Literal;
import edu.berkeley.circuitlogic.logicmapping.logicals.Logical;
import edu.berkeley.circuitlogic.logicmapping.memory.AddressableArray;
import edu.berkeley.circuitlogic.logicmapping.variables.ComplexVariable;
import edu.berkeley.circuitlogic.logicmapping.variables.Pointer;
import edu.berkeley.circuitlogic.logicmapping.variables.Variable;
import edu.berkeley.misc.exceptions.UnsatisfiableException;

import java.util.ArrayList;
import java.util.List;

public class OrderRelation extends AddressableArray implements ComplexVariable, Variable {

    /**
     * first is the right-hand side and second the left: the indicator holds when second >= first.
     */
    public final AddressableArray first, second;
    protected Pointer head;

    public OrderRelation(AddressableArray firstVar, AddressableArray secondVar) {
        // The auxiliary array is named second-first, lives in first's space and has first's width;
        // the assert checks that the widths match only when assertions are enabled.
        super(secondVar.name().toString() + "-" + firstVar.name().toString(), firstVar.space(), firstVar.size());
        assert firstVar.size() == secondVar.size();
        this.first = firstVar;
        this.second = secondVar;
        // Assigned after super so that name and size() refer to this array; the chain ends at
        // index size()-1.
        head = new Pointer("*" + name + ".indicator", this, size() - 1);

    }

    final public void layout(VariableSpace vs) {
    }

    @Override
    public Value getValue() {
        return head.getValue();
    }

    @Override
    public Clause assign(boolean value) throws UnsatisfiableException {
        head.assign(value);
        return null;
    }

    @Override
    public Logical getMetaClause() {
        return new Literal(true, head);
    }

    @Override
    public List<Clause> getClausalConstraints() {
        //Order second - first
        ArrayList<Clause> ret = new ArrayList<Clause>(3 + 6 * (size() - 1));
        // The capacity is exact: three clauses for bit 0 and six for each later bit, e.g. 3+6*3 =
        // 21 for 4 bits.
        long d_i = 0, d_j = 0;

        AddressableArray x = second;
        AddressableArray y = first;
        // Invariant: d_i holds exactly when second's bits 0..i, read with bit i highest, are at
        // least first's. For bit 0, d_0 = x_0 OR NOT y_0, so only x_0 = 0 with y_0 = 1 makes it
        // false.
        for (int i = 0; i < size(); i++) {
            d_i = bitAddress(i);
            if (i == 0) {
                ret.add(new Clause(new long[]{d_i, x.bitAddress(i), y.bitAddress(i)}));
                ret.add(new Clause(new long[]{d_i, -x.bitAddress(i)}));
                ret.add(new Clause(new long[]{-d_i, x.bitAddress(i), -y.bitAddress(i)}));
            } else {
                //Relate d_i to the previous indicator and bit i of x and y
                ret.add(new Clause(new long[]{d_i, d_j, -x.bitAddress(i), y.bitAddress(i)}));
                // Across the six clauses, x_i=1 with y_i=0 forces d_i true, x_i=0 with y_i=1
                // forces it false, and equal bits copy d_j into d_i. Example: x_1 x_0 = 1 0 and
                // y_1 y_0 = 0 1 give d_0 false, then d_1 true.
                ret.add(new Clause(new long[]{d_i, -d_j, x.bitAddress(i), y.bitAddress(i)}));
                ret.add(new Clause(new long[]{d_i, -d_j, -x.bitAddress(i)}));
                ret.add(new Clause(new long[]{-d_i, d_j, x.bitAddress(i)}));
                ret.add(new Clause(new long[]{-d_i, d_j, -x.bitAddress(i), -y.bitAddress(i)}));
                ret.add(new Clause(new long[]{-d_i, -d_j, x.bitAddress(i), -y.bitAddress(i)}));
            }
            // After the loop the last d_i is the bit at index size()-1, the index given to head.
            d_j = d_i;
        }
        return ret;
    }

    /**
     *
     * Return true if and only if the object is an OrderRelation over the same
     * first and second arrays.
     *
     * @param obj Object to compare to
     * @return result
     */
    @Override
    public boolean equals(Object obj) {
        // The pair is ordered: a relation of a over b does not equal one of b over a.
        if (obj instanceof OrderRelation) {
            OrderRelation or = (OrderRelation) obj;
            if (or.first.equals(first) && or.second.equals(second)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * initialized() is checked only when assertions are enabled.
     */
    final public Pointer getD_N() {
        assert (initialized());
        return head;
    }

    @Override
    public int hashCode() {
        // The product is symmetric, so swapped pairs get the same hash code, which is allowed
        // because equals still tells them apart.
        return first.hashCode() * second.hashCode();
    }

    @Override
    final public long vAddress(int bit) throws IllegalStateException, IndexOutOfBoundsException {
        // The single index 0 maps to the indicator; every other index throws.
        if (bit == 0) {
            return head.bitAddress();
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    final public int vSize() {
        return 1;
    }
}
