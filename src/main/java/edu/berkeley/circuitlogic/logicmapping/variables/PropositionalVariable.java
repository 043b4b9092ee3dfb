/*
 * Boolean variable occupying one bit of a VariableSpace. Reads and assignments go through
 * displacement 0 of the inherited array. Its hash uses the name, which matches the name-based
 * equality in AddressableArray.
 */
package edu.berkeley.circuitlogic.logicmapping.variables;

import edu.berkeley.SAT.Problems.Clause;
import edu.berkeley.circuitlogic.logicmapping.Value;
import edu.berkeley.circuitlogic.logicmapping.VariableSpace;
import edu.berkeley.circuitlogic.logicmapping.memory.SingleAddress;
import edu.berkeley.misc.exceptions.UnsatisfiableException;

public class PropositionalVariable extends SingleAddress implements Variable {
	
	public PropositionalVariable(String name, VariableSpace vs){
		super(name,vs);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Value getValue() {
		return value(0);
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public Clause assign(boolean value) throws UnsatisfiableException {
		assign(0,value);
		// Always returns null, so the caller never receives a conflict clause from here.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}

}
