package edu.berkeley.circuitlogic.logicmapping.variables;

import edu.berkeley.SAT.Problems.Clause;
import edu.berkeley.circuitlogic.logicmapping.Value;
import edu.berkeley.misc.exceptions.UnsatisfiableException;

/**
 * A boolean variable whose value lives in a VariableSpace.
 */
public interface Variable {


	/**
	 * Returns the Value associated with this variable.
	 * 
	 * @return the Value associated with this variable.
	 */
	public Value getValue();


	/**
	 * Sets the value of the implementing variable to the value given.
	 * 
	 * Likely to generate a 1-literal conflict clause which could introduce an UnsatisfiableException
	 * 
	 * @param value
	 * @return If there is a single literal conflict clause created as a result of assignment, then return the clause. Otherwise returns null.
	 */
	public Clause assign(boolean value) throws UnsatisfiableException;
	
}
