/*
 * Contract for a solver that searches sigma for a satisfying assignment.
 */
package edu.berkeley.SAT.Solver;

import edu.berkeley.SAT.Problems.AnnotatedCNFProblem;
import edu.berkeley.SAT.SATAssignment;

public interface SAT
{
	public SATAssignment findSAT(AnnotatedCNFProblem sigma);
}
