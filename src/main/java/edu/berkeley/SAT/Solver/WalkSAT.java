/*
 * WalkSAT: each step picks a random violated clause. With probability p, the candidates are the
 * clause's variables with the smallest breakCount, ties kept. Otherwise every variable of the
 * clause is a candidate. GSAT's pick then chooses uniformly among the candidates. initial also
 * calls sigma.recordScores(false) after randomizing.
 */
package edu.berkeley.SAT.Solver;

import edu.berkeley.SAT.Problems.AnnotatedCNFProblem;
import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.circuitlogic.logicmapping.PageMaker;

public class WalkSAT extends GSAT
{
	protected final double p;
	
	public WalkSAT(int maxTries, int maxFlips, double p)
	{
		super(maxTries, maxFlips);
		if(p < 0 || p > 1)
			throw new IllegalArgumentException("The p parameter must be between 0 and 1.");
		this.p = p;
	}
	
	@Override
	protected void hillClimb(AnnotatedCNFProblem sigma, FlipChoices possible)
	{
		long[] vars = sigma.getViolatedClause(rand.nextInt(sigma.numViolatedClauses())).getVars();
		// The greedy branch runs when the draw is at most p, so p = 1 always takes it.
		if(!(rand.nextDouble() > p))
		{
			possible.size = 0;
			// The start value lies above any count up to numClauses, so the first variable always
			// seeds the list.
			int minScore = sigma.numClauses() + 1;
			for(int v = 0; v < vars.length; v++)
			{
				// For break counts 2, 0, 0, the candidates end as the second and third variables.
				int score = sigma.breakCount(vars[v]);
				if (score < minScore)
				{
					possible.size = 1;
					possible.rank[PageMaker.core.getPage(0)][PageMaker.core.getPageOffset(0)] = vars[v];
					minScore = score;
				}
				else if (score == minScore)
				{
					possible.rank[PageMaker.core.getPage(possible.size)][PageMaker.core.getPageOffset(possible.size)] = vars[v];
					possible.size++;
				}
			}
		}
		else
		{
			for(int v = 0; v < vars.length; v++)
			{
				possible.rank[PageMaker.core.getPage(v)][PageMaker.core.getPageOffset(v)] = vars[v];
			}
			possible.size = vars.length;
		}
	}	
	
	@Override
	protected void initial(AnnotatedCNFProblem sigma, SATAssignment T)
	{
		super.initial(sigma, T);
		sigma.recordScores(false);
	}
}
