/*
 * Encodes a one-sided comparison between a bit array and an integer constant as CNF clauses. The
 * object is itself an array of auxiliary bits, one per operand bit, which getClausalConstraints
 * links into a chain so that each bit sums up the comparison up to its position. The head pointer
 * wraps the last of these bits, and that bit serves as the indicator. getValue, assign and
 * getMetaClause all act on that indicator, and vAddress and vSize expose it as the only visible
 * bit, so callers can treat the whole comparison as one boolean.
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
import edu.berkeley.misc.Globals;
import edu.berkeley.misc.exceptions.UnsatisfiableException;

import java.util.ArrayList;
import java.util.List;

/**
 * The auxiliary bits share the operand's variable space and width and are named after it with an
 * X_ prefix.
 */
public class BoundConstraint extends AddressableArray implements ComplexVariable, Constraint, Variable {

    
    /**
     * The operand being compared; equals and hashCode depend on it.
     */
    protected final AddressableArray variable;
    protected int bound;
    /**
     * Field initializers run after the superclass constructor, so name and size() already hold
     * this array's values here; index size()-1 is where the comparison chain ends.
     */
    protected Pointer head = new Pointer("*"+name+".indicator", this, size()-1);
    /**
     * True selects operand >= bound and false selects operand <= bound, as the two clause chains
     * below show.
     */
    protected final boolean isLower;
    public BoundConstraint(AddressableArray var, int bound, boolean isLower){
        super("X_"+var.name(), var.space(), var.size());
        this.variable = var;
        this.isLower = isLower;
        this.bound = bound;
        
    }
    final public void layout(VariableSpace vs) {
        return;
    }
    @Override
    public Value getValue() {
        return head.getValue();
    }
    @Override
    public Clause assign(boolean value) throws UnsatisfiableException{
        head.assign(value);
        return null;
    }
    @Override
    public Logical getMetaClause() {
        return new Literal(true, getIndicator());
    }
    @Override
    public List<Clause> getClausalConstraints() {
        
        // The capacity is the most the chain can emit: one or two clauses for bit 0 and three for
        // each later bit, e.g. 3*(4-1)+2 = 11 for a 4-bit operand.
        ArrayList<Clause> ret = new ArrayList<Clause>(3*(size()-1)+2);
        // d_i is this array's bit at position i and d_j the bit from the previous step; d_j is
        // read only when i > 0, after the previous iteration has set it.
        long d_i=0, d_j=0;
        if (isLower){
        //Lower bound: bitwise comparison chain of the operand against the bound
            AddressableArray x = getOp();
            // The bound is expanded to the operand's width, so yBool[i] is compared with the
            // operand's bit i.
            boolean yBool[] = Globals.intAsBits(bound, size());
            // Invariant: d_i holds exactly when the operand's bits 0..i, read with bit i highest,
            // are at least the bound's bits 0..i. Example with yBool = {true,false,true}: d_0 =
            // x_0, d_1 = d_0 OR x_1, d_2 = d_1 AND x_2.
            for (int i=0; i<size() ; i++){
                d_i = bitAddress(i);
                if (i == 0){
                    // If the bound bit is set, the two clauses make d_0 equivalent to the
                    // operand's bit 0. If it is clear, any operand bit satisfies it, so a unit
                    // clause forces d_0 true.
                    if (yBool[0]){
                        ret.add(new Clause(new long[]{d_i, -x.bitAddress(i)}));
                        ret.add(new Clause(new long[]{-d_i, x.bitAddress(i)}));
                    }else
                        ret.add(new Clause(new long[]{d_i}));
                } else {
                    // Bound bit set: operand bit i must also be set and the lower bits must
                    // already hold, so d_i = d_j AND x_i.
                    if (yBool[i]){
                        ret.add(new Clause(new long[]{-d_i, d_j}));
                        ret.add(new Clause(new long[]{d_i, -d_j, -x.bitAddress(i)}));
                        ret.add(new Clause(new long[]{-d_i, -d_j, x.bitAddress(i)}));
                    } else{
                        // Bound bit clear: a set operand bit wins outright, otherwise the lower
                        // bits decide, so d_i = d_j OR x_i.
                        ret.add(new Clause(new long[]{d_i, -d_j}));
                        ret.add(new Clause(new long[]{d_i, d_j, -x.bitAddress(i)}));
                        ret.add(new Clause(new long[]{-d_i, d_j, x.bitAddress(i)}));
                    }

                }
                // After the loop the last d_i is the bit at index size()-1, the index given to
                // head.
                d_j=d_i;
            }

        }else {
            //Upper bound: bitwise comparison chain of the bound against the operand
            AddressableArray y = getOp();
            // The roles swap here: the bound is the left side and the operand the right, so d_i
            // holds when the bound's bits 0..i are at least the operand's, i.e. operand <= bound.
            boolean xBool[] = Globals.intAsBits(bound, size());
            for (int i=0; i<size() ; i++){
                d_i = bitAddress(i);
                if (i == 0){
                    // A set bound bit covers any operand bit, so d_0 is true; otherwise d_0 is the
                    // negation of operand bit 0.
                    if (xBool[0]){
                        ret.add(new Clause(new long[]{d_i}));
                    }else{
                        ret.add(new Clause(new long[]{d_i, y.bitAddress(i)}));
                        ret.add(new Clause(new long[]{-d_i, -y.bitAddress(i)}));  
                    }
                } else {
                    // Bound bit set: d_i = d_j OR NOT y_i, since a clear operand bit here loses to
                    // the bound outright.
                    if (xBool[i]){
                        ret.add(new Clause(new long[]{d_i, d_j, y.bitAddress(i)}));
                        ret.add(new Clause(new long[]{d_i, -d_j}));
                        ret.add(new Clause(new long[]{-d_i , d_j, -y.bitAddress(i)}));
                    } else{
                        // Bound bit clear: d_i = d_j AND NOT y_i, since a set operand bit here
                        // exceeds the bound.
                        ret.add(new Clause(new long[]{d_i, -d_j, y.bitAddress(i)}));
                        ret.add(new Clause(new long[]{-d_i, d_j}));
                        ret.add(new Clause(new long[]{-d_i , -d_j, -y.bitAddress(i)}));
                    }
                }
                d_j=d_i;
            }

        }
        return ret;
    }
    final public Pointer getIndicator(){
        return head;
    }
    final public AddressableArray getOp(){
        return variable;
    }
    final public int bound() {
        return bound;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj==null){
            return false;
        }
        if (obj instanceof BoundConstraint) {
            BoundConstraint bc = (BoundConstraint) obj;
            if (!bc.getOp().equals(getOp())){
                return false;
            }
            if (bc.bound() != bound){
                return false;
            }
            if (bc.isLower != isLower){
                return false;
            }
            return true;
        }else {
            return false;
        }
    }
    @Override
    final public long vAddress(int bit) throws IllegalStateException, IndexOutOfBoundsException {
        // The single index 0 maps to the indicator; every other index throws.
        if (bit == 0){
            return head.bitAddress();
        } else
            throw new IndexOutOfBoundsException();
    }
    @Override
    final public int vSize() {
        return 1;
    }
    @Override
    public int hashCode() {
        // isLower is left out, so a lower and an upper bound of the same value share a hash code,
        // which equals permits.
        return variable.hashCode() + bound;
    }

}
