package edu.berkeley.circuitlogic.constraints;

import edu.berkeley.SAT.Problems.Clause;
import edu.berkeley.circuitlogic.logicmapping.Value;
import edu.berkeley.circuitlogic.logicmapping.VariableSpace;
import edu.berkeley.circuitlogic.logicmapping.logicals.AND;
import edu.berkeley.circuitlogic.logicmapping.logicals.Logical;
import edu.berkeley.circuitlogic.logicmapping.logicals.OR;
import edu.berkeley.circuitlogic.logicmapping.memory.AddressableArray;
import edu.berkeley.circuitlogic.logicmapping.variables.ComplexVariable;
import edu.berkeley.circuitlogic.logicmapping.variables.Pointer;
import edu.berkeley.circuitlogic.logicmapping.variables.Variable;
import edu.berkeley.misc.Globals;
import edu.berkeley.misc.exceptions.UnsatisfiableException;

import java.util.ArrayList;
import java.util.List;

/**
This is a convenience class that can capture timing-related constraints
relating two equally sized vectors X and Y of an OrderRelation by a fixed
separation Z.

The constraint is expressed both as a meta-clause and as a collection of
clauses in conjunctive normal form.

This class implements ComplexVariable which is a single bit variable with many
addresses.
*/
public class SimpleTemporalConstraint extends AddressableArray implements ComplexVariable, Constraint, Variable {
  /**
   * The relation's second array plays x and its first plays y in the clausal form; its own bit
   * array supplies the d_i bits.
   */
  public final OrderRelation relation;
  /** The number representing the amount of separation (in simulation time)
      between variable x and variable y */
  protected final int separation;
  
  protected Pointer head;

  public SimpleTemporalConstraint(OrderRelation diff, int sep) {
    // The name is built from the two relation names and the separation. The array has as many bits
    // as the relation, so bit i of this array pairs with bit i of x and y.
    super((diff.second.name().toString()+"-"+diff.first.name().toString()+"-"+sep), diff.space(), diff.size());
    relation = diff;
    separation = sep;
    // The indicator is the top bit, size()-1, of this array, so it is c_n from the last loop pass
    // of getClausalConstraints.
    head = new Pointer("*" + name + ".indicator", this, this.size()-1);
  }

  //Nothing to do
  public final void layout(VariableSpace vspace) {
  }

  /** Resolves the value of the constraint: true only if both the relation
      and the indicator bit are true, false if either is false. */
  public Value getValue() {
    Value d_n = relation.getValue();
    Value c_n = head.getValue();
    // A single known F on either side decides the result before any Unknown is considered.
    if(d_n == Value.F || c_n == Value.F) return Value.F;
    if (d_n == Value.T && c_n == Value.T) return Value.T;
    return Value.Unknown;
  }

  /**
   * Asserting true forces both parts. Asserting false only needs one part false, so a known T on
   * one side forces the other side false. When both are unknown it returns a clause instead of
   * choosing a side.
   */
  public Clause assign(boolean promise) throws UnsatisfiableException {
    if(promise) {
      relation.assign(true);
      head.assign(true);
    } else {
      Value d_n = relation.getValue();
      Value c_n = head.getValue();
      if(d_n == Value.T) {
        head.assign(false);
      } else if(c_n == Value.T) {
        relation.assign(false);
      } else if( d_n == Value.F || c_n == Value.F) {
        return null; //Already false, nothing further to assign
      } else { // Both are unknown
        // The clause (not d_n or not c_n) leaves the choice of which part is false to the solver.
        return new Clause(new long[] {-(this.getD_N().bitAddress()), -(this.getC_N().bitAddress()) });
      }
    }  
    // Either a propagated assignment was made or nothing remained to assign, so no clause is
    // returned.
    return null; //propagated assignment
  }

  public Logical getMetaClause() {
    // A separation of zero or more needs both d_n and c_n; a negative separation needs only one of
    // them.
    if (separation >= 0) {
      return new AND(true, getD_N(), getC_N());
    }
    return new OR(true, getD_N(), getC_N());
  }

  /**
   * Builds the clausal form of the constraint bit by bit. The separation
   * (its magnitude, with negZ recording the sign) is split into bits; for
   * each bit i, c_i is the i-th bit of this array and d_i the i-th bit of
   * the relation, and clauses link them with the i-th bits of x and y and
   * with the previous bits c_j and d_j.
   */
  public List<Clause> getClausalConstraints() {
    // The capacity matches the output: at most 4 clauses for bit 0 and 9 for every higher bit.
    List<Clause> ret = new ArrayList<Clause>(4+9*(size()-1));
    long c_i=0,c_j=0,d_i=0,d_j=0;
    AddressableArray x = relation.second;
    AddressableArray y = relation.first;
    boolean negZ = false;
    boolean[] zBool = null; //Binary representation of z

    //Compute the variables declared above
    if (separation < 0) {
      negZ = true; //negZ is used to flip the direction of equality for negative values
      // A negative separation is encoded by its magnitude. With separation -3 and size 4, zBool
      // holds the bits of 3 and negZ flips which clause family each bit selects.
      zBool = Globals.intAsBits(-1*separation, size());
    } else {
      negZ = false;
      zBool = Globals.intAsBits(separation, size());
    }

    // c_j and d_j carry the previous bit's addresses, so bit 0 needs its own branch with no
    // predecessor.
    for (int i=0; i < size(); i++) {
      c_i = bitAddress(i);
      d_i = relation.bitAddress(i);
      if(i==0) { //Separate logic for the least significant bit
        if(negZ) {
          if (zBool[0]) {
            // These four clauses make c_0 true exactly when the low bits of x and y are equal.
            ret.add(new Clause(new long[] {c_i,-(x.bitAddress(i)),(y.bitAddress(i))}));
            ret.add(new Clause(new long[] {c_i,(x.bitAddress(i)),-(y.bitAddress(i))}));
            ret.add(new Clause(new long[] {-c_i,(x.bitAddress(i)),(y.bitAddress(i))}));
            ret.add(new Clause(new long[] {-c_i,-(x.bitAddress(i)),-(y.bitAddress(i))}));
          } else {
            ret.add(new Clause(new long[] {-c_i}));
          }
        } else { //Non-negative Z
          if (!zBool[0]) {
            ret.add(new Clause(new long[] {c_i}));
          } else {
            ret.add(new Clause(new long[] {c_i,-(x.bitAddress(i)),(y.bitAddress(i))}));
            ret.add(new Clause(new long[] {c_i,(x.bitAddress(i)),-(y.bitAddress(i))}));
            ret.add(new Clause(new long[] {-c_i,(x.bitAddress(i)),(y.bitAddress(i))}));
            ret.add(new Clause(new long[] {-c_i,-(x.bitAddress(i)),-(y.bitAddress(i))}));
          }
        }
      } else {
        // Together with the XOR branch, this condition covers every combination, so the throw
        // below cannot be reached.
        if((negZ && zBool[i]) || (!negZ && !zBool[i])) { //XNOR
          ret.add(new Clause(new long[] {c_i,-c_j})); //If c_j is one, c_i must be one
          ret.add(new Clause(new long[] {c_i,c_j,d_j,(x.bitAddress(i)),(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {c_i,c_j,d_j,-(x.bitAddress(i)),-(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {c_i,c_j,-(d_j),-(x.bitAddress(i)),(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {c_i,c_j,-(d_j),(x.bitAddress(i)),-(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {-c_i,c_j,d_j,-(x.bitAddress(i)),(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {-c_i,c_j,d_j,(x.bitAddress(i)),-(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {-c_i,c_j,-(d_j),(x.bitAddress(i)),(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {-c_i,c_j,-(d_j),-(x.bitAddress(i)),-(y.bitAddress(i))}));
        } else if((negZ && !zBool[i]) || (!negZ && zBool[i])) {//XOR
          ret.add(new Clause(new long[] {-c_i,c_j})); //If c_i is one, c_j must be one
          ret.add(new Clause(new long[] {c_i,-c_j,d_j,(x.bitAddress(i)),(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {c_i,-c_j,d_j,-(x.bitAddress(i)),-(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {c_i,-c_j,-(d_j),-(x.bitAddress(i)),(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {c_i,-c_j,-(d_j),(x.bitAddress(i)),-(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {-c_i,-c_j,d_j,-(x.bitAddress(i)),(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {-c_i,-c_j,d_j,(x.bitAddress(i)),-(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {-c_i,-c_j,-(d_j),(x.bitAddress(i)),(y.bitAddress(i))}));
          ret.add(new Clause(new long[] {-c_i,-c_j,-(d_j),-(x.bitAddress(i)),-(y.bitAddress(i))}));
        } else {
          throw new IllegalStateException("Inconceivable State Reached");
        }
      }
      // These must be updated after the clauses for bit i are emitted, so the next bit links to
      // this one.
      c_j = c_i;
      d_j = d_i;
    }
    return ret;
  }

  public final Pointer getC_N() {
    return head;
  }

  public final Pointer getD_N() {
    return relation.getD_N();
  }

  public boolean equals(Object o) {
    if(o instanceof SimpleTemporalConstraint) {
      SimpleTemporalConstraint ord = (SimpleTemporalConstraint)o;
      if(ord.relation.equals(this.relation) && ord.separation == this.separation)
	return true;
      else
	return false;
    } else {
      return false;
    }
  }
  
  public int hashCode() {
    // Hashing only the relation stays consistent with equals. Constraints that differ only in
    // separation share a hash.
    return relation.hashCode();
  }

  /**
   * Only index 0 is accepted, as vSize reports a single entry.
   */
  public final long vAddress(int index) throws IllegalStateException, IndexOutOfBoundsException {
    if (index==0) {
      return head.bitAddress();
    } else {
      throw new IndexOutOfBoundsException();
    }
  }

  public final int vSize() {
    return 1;
  }
  
}
