package edu.berkeley.circuitlogic.logicmapping;

import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.circuitlogic.logicmapping.memory.AddressableArray;
import edu.berkeley.misc.exceptions.MemoryAllocationException;
import edu.berkeley.misc.exceptions.UnsatisfiableException;

import java.util.ArrayList;

/**
 Represents the entire space of the current problem. All of the variables MUST be allocated
 before the space is frozen.
 */
public class VariableSpace {
  /**
   * Addresses are 1-based so that a negated address can be used as a negative literal in a clause.
   * Index 0 never names a variable.
   */
  private long nextVarIndex = 1;
  private ArrayList<AddressableArray> allocatedItems = new ArrayList<AddressableArray>();
  public Value[][] values = null;
  public long[][] indices = null;
  public long[][] invIndices = null;
  public long numUnassigned;
  
  public VariableSpace () {}

  /**
   * Returns the initial index for non-volatile CNF Memory storage.
   * This can also be seen as a complete listing of all of the unique variables in the system.
   */
  public long allocateEntity(AddressableArray item, int size)
    throws IllegalStateException, MemoryAllocationException {
    if (allocated() || processed()) {
      throw new IllegalStateException("Space Frozen!");
    } else {
      assert(size > 0);
      long ret = nextVarIndex;
      nextVarIndex+=size;
      // Overflow past Long.MAX_VALUE wraps negative, which is how exhaustion is detected.
      if (nextVarIndex < 0) {
	throw new MemoryAllocationException("Variable Space Exhausted!");
      } else {
	allocatedItems.add(item);
	return ret;
      }
    }
  }

  /**
   * Called such that we may no longer add new elements to the space.
   * This allocates all of the memory required for the Variable Space.
   */
  public void freeze() {
    assert(!allocated() && !processed());
    // Freezing sets allocated(), which then blocks any further allocateEntity calls.
    numUnassigned = size();
    values = PageMaker.core.allocateVPages(size());
  }

  /**
   * Returns the number of unassigned variables and sets up all of the internal
   * representation.
   */
  public long process() {
    assert(allocated() && !processed());
    //Process our structures
    indices=PageMaker.core.allocateLPages(size());
    // invIndices is sized by the unknowns left after assignments, so assigning after process would
    // misalign it.
    invIndices=PageMaker.core.allocateLPages(unassignedCount());
    /*Now foreach variable get the index.  Unassigned variables receive
      consecutive indices starting at one; true variables map to 0 and
      false variables to -1.*/
    long index = 1; 
    long assignedCount = 0;
    for(long i = 0; i < size(); i++) {
      int pg = PageMaker.core.getPage(i);
      int off = PageMaker.core.getPageOffset(i);
      switch(values[pg][off]) {
      case T:
	indices[pg][off] = 0;
	assignedCount++;
	break;
      case F:
	indices[pg][off] = -1;
	assignedCount++;
	break;
      case Unknown: //And thus it must be in invIndices
	// Solver variable k (1-based) maps back to space address i; it is stored at slot k-1.
	invIndices[PageMaker.core.getPage(index-1)][PageMaker.core.getPageOffset(index-1)] = i;
	indices[pg][off] = index++; //So that it starts at one
	break;
      default:
	throw new IllegalStateException("Unreachable");
      }
    }
    // This is the count of unknown variables and should equal unassignedCount().
    return index - 1;
  }

  /**
   * Assigns a certain value to the Space.
   * Throws an UnsatisfiableException if a contradiction is detected.
   */
  public void assign(long ind, boolean val) throws UnsatisfiableException {
    assert(allocated() && !processed() && ind > 0 && ind <= size());
    int pg = PageMaker.core.getPage(ind-1);
    int off = PageMaker.core.getPageOffset(ind-1);
    Value current = values[pg][off];
    switch(current) {
    case T:  //If the new value is another we are violating
      // Reassigning a value it already holds is a no-op; only a conflicting value throws.
      if(!val) throw new UnsatisfiableException("Contradiction Detected!");
      break;
    case F:
      if(val) throw new UnsatisfiableException("Contradiction Detected!");
      break;
    case Unknown:
      // numUnassigned drops only on the first assignment of each variable.
      values[PageMaker.core.getPage(ind-1)][PageMaker.core.getPageOffset(ind-1)] = (val? Value.T:Value.F);
      numUnassigned--;
      break;
    default:
      throw new IllegalStateException("Unreachable state");
    }
  }

  /**
   * Converts a variable value into the proper literal value.
   */
  public Value valueOf(long ind) {
    assert(allocated() && ind > 0 && ind <= size());
    return values[PageMaker.core.getPage(ind-1)][PageMaker.core.getPageOffset(ind-1)];
  }
  
  /**
   * Returns the index of a variable.
   * Variables assigned true give 0 and variables assigned false give -1.
   */
  public long indexOf(long var) {
    assert(processed() && var > 0 && var <= size());
    return indices[PageMaker.core.getPage(var-1)][PageMaker.core.getPageOffset(var-1)];
  }

  /**
   * Returns the number of assigned values in the space.
   */
  public final long assignedCount() {
    assert(allocated());
    return size() - numUnassigned;
  }

  /**
   * Returns the number of unassigned values in the space.
   */
  public final long unassignedCount() {
    assert(allocated());
    return numUnassigned;
  }

  /**
   * Sets the previously unassigned variables according to the given
   * SATAssignment, mapping its variables back through invIndices.
   * This modifies the assignment of the VariableSpace.
   */
  public final void assign(SATAssignment assign) {
    assert(assign.numVars() == unassignedCount());
    for(long a = 0; a < assign.numVars(); a++) {
      // Solver variable a maps back through invIndices. The value is stored at that index as
      // given, whereas the other accessors subtract one from an address before paging.
      int pg = PageMaker.core.getPage(invIndices[PageMaker.core.getPage(a)][PageMaker.core.getPageOffset(a)]);
      int off = PageMaker.core.getPageOffset(invIndices[PageMaker.core.getPage(a)][PageMaker.core.getPageOffset(a)]);
      values[pg][off] = (assign.getAssignment(a)? Value.T:Value.F);
    }
    numUnassigned = 0;
  }

  /**
   * Given an addressable array returns the long value (divided into bits).
   */
  public final long longValueOf(AddressableArray location) {
    long sum = 0;
    long mult = 1;
    for (long i = location.startAddress(); i<=location.endAddress(); i++) {
      // Bits are read least significant first, starting at startAddress.
      switch(values[PageMaker.core.getPage(i-1)][PageMaker.core.getPageOffset(i-1)]) {
      case T:
	// Falling through to case F is what skips the throw for a T bit.
	sum+=mult;
      case F: break;
      default: throw new IllegalStateException("Variable in range unitialized");
      }
      mult*=2;
    }
    return sum;
  }

  public final boolean allocated() {
    if(values != null) return true;
    else return false;
  }

  public final boolean processed() {
    if(indices != null) return true;
    else return false;
  }

  public final boolean assigned() {
    if(numUnassigned==0) return true;
    else return false;
  }

  /**
   Returns the size of the space.
  */
  public final long size() {
    return nextVarIndex-1;
  }

  public final String toString() {
    StringBuffer strBuilder = new StringBuffer();
    for(AddressableArray it : allocatedItems) {
      if(it.size() > 1) {
	strBuilder.append("["+it.startAddress()+","+it.endAddress()+"]\t\t");
      } else {
	strBuilder.append(it.startAddress()+"\t\t");
      }
      strBuilder.append(it.name().toString()+"\n");
      if(allocated()) { //Print the values if they exist
	for(long i = it.startAddress(); i <= it.endAddress(); i++) {
	  strBuilder.append("\t"+i+": "+this.valueOf(i)+"\n");
	}
      }
    }
    return strBuilder.toString();
  }
}
