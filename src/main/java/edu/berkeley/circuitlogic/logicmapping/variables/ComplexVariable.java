package edu.berkeley.circuitlogic.logicmapping.variables;

import edu.berkeley.SAT.Problems.Clause;
import edu.berkeley.circuitlogic.logicmapping.logicals.Logical;

import java.util.List;

/**
 * A variable spanning several addresses that supplies its own clause constraints.
 */
public interface ComplexVariable {

	/**
	 * Returns a representative clause for this value.
	 * @return a representative clause for this value
	 */
	public Logical getMetaClause();
	
	public List<Clause> getClausalConstraints();
	
	public int vSize();
	
	/**
	 * Address at the given displacement. It throws if uninitialized or if the displacement is
	 * outside 0 to vSize()-1.
	 */
	public long vAddress(int displacement) throws IllegalStateException, IndexOutOfBoundsException;
}
