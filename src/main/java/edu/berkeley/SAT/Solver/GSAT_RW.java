/*
 * Random-walk GSAT: with probability p, hillClimb offers a single candidate taken from a random
 * violated clause; otherwise it uses GSAT's best-score ties.
 */
package edu.berkeley.SAT.Solver;

import edu.berkeley.SAT.Problems.AnnotatedCNFProblem;
import edu.berkeley.circuitlogic.logicmapping.PageMaker;

public class GSAT_RW extends GSAT
{
	protected final double p;
	
	public GSAT_RW(int maxTries, int maxFlips, double p)
	{
		super(maxTries, maxFlips);
		if(p < 0 || p > 1)
			throw new IllegalArgumentException("The p parameter must be between 0 and 1.");
		this.p = p;
	}
	
	@Override
	protected void hillClimb(AnnotatedCNFProblem sigma, FlipChoices possible)
	{
		if(rand.nextDouble() <= p)
		{
			// rand.nextInt needs at least one violated clause; findSAT checks isSatisfied before
			// each call.
			long[] vars = sigma.getViolatedClause(rand.nextInt(sigma.numViolatedClauses())).getVars();
			possible.rank[PageMaker.core.getPage(0)][PageMaker.core.getPageOffset(0)] = vars[rand.nextInt(vars.length)];
			possible.size = 1;
		}
		else
		{
			super.hillClimb(sigma, possible);
		}
	}	
}
