/*
 * Holds the fixed variable count shared by SAT problems; with assertions enabled, counts below one
 * are rejected.
 */
package edu.berkeley.SAT.Problems;

public abstract class SATProblem {

	protected final long numVariables;

	public SATProblem(long numVars){
		assert(numVars>=1);
		numVariables = numVars;
	}
	public final long numVariables(){
		return numVariables;	
	}

}
