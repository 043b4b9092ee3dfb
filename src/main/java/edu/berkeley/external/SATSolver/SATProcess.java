/*
 * Base for SAT solver wrappers that holds the parsed assignment and checks it against the input
 * CNF. Subclasses fill soln in run. verify reloads the CNF from the trial's file name and marks
 * the trial verified only when a SOLVED assignment satisfies it.
 */
package edu.berkeley.external.SATSolver;

import edu.berkeley.SAT.Problems.CNFProblem;
import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.circuitlogic.logicmapping.Value;
import edu.berkeley.external.ProcessManager;
import edu.berkeley.external.Status;

import java.io.IOException;
import java.util.Properties;

/**
 * 
 * A Class which wraps an external SAT process in a manageable Process
 * 
 * 
 */
public abstract class SATProcess extends ProcessManager {

	protected SATAssignment soln;

	protected SATProcess(Properties props) {
		super(props);
	}

	public final SATAssignment getSoln() {
		return soln;
	}

	@Override
	protected void reset() {
		// Subclasses that override reset call this to drop the previous trial's assignment.
		soln = null;
	}

	@Override
	public void verify() {
		if (getStatus() == Status.SOLVED) {
			try {
				// A CNF that cannot be read ends the JVM rather than leaving the trial unverified.
				CNFProblem cnfProb = CNFProblem.fromFile(getFileName());
				verified = cnfProb.satisfiedBy(getSoln()) ? Value.T : Value.F;
			} catch (IOException e) {
				System.err.println("Unable to load CNF for verification:");
				e.printStackTrace();
				System.exit(-1);
			}
		} else {
			verified = Value.F;
		}
	}

}
