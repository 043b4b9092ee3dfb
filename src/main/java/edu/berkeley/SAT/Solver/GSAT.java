/*
 * Implements plain GSAT for the GenSAT loop. initial sets each variable to a fresh coin toss,
 * hillClimb gathers every variable tied for the highest sigma.score into the paged possible.rank
 * table, and pick draws one of them uniformly. The shared rand is also used by subclasses.
 */
package edu.berkeley.SAT.Solver;

import edu.berkeley.SAT.Problems.AnnotatedCNFProblem;
import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.circuitlogic.logicmapping.PageMaker;
import edu.berkeley.misc.Globals;

import java.util.Random;

/**
 * GSAT local search for satisfiability problems.
 */
public class GSAT extends GenSAT
{
	protected Random rand = new Random(System.currentTimeMillis());

	public GSAT(int maxTries, int maxFlips)
	{
		super(maxTries, maxFlips);
	}
	
	/**
	 * collect the variables with the highest score
	 */
	@Override
	protected void hillClimb(AnnotatedCNFProblem sigma, FlipChoices possible)
	{
		possible.size = 1;	
		// Variable 0 seeds the candidate list as the current best.
		possible.rank[PageMaker.core.getPage(0)][PageMaker.core.getPageOffset(0)] = 0;
		int maxScore = sigma.score(0);
		for(long v = 1; v < sigma.numVariables(); v++)
		{
			int score = sigma.score(v);
			// A strictly higher score restarts the list at slot 0, while an equal score appends;
			// for scores 2, 5, 5 the list ends as variables 1 and 2 with size 2.
			if (score > maxScore)
			{
				possible.size = 1;
				possible.rank[PageMaker.core.getPage(0)][PageMaker.core.getPageOffset(0)] = v;
				maxScore = score;
			}
			else if (score == maxScore)
			{
				possible.rank[PageMaker.core.getPage(possible.size)][PageMaker.core.getPageOffset(possible.size)] = v;
				possible.size++;
			}
		}
	}

	@Override
	protected void initial(AnnotatedCNFProblem sigma, SATAssignment t)
	{
		for(int i = 0; i < t.numVars(); i++)
		{
			// The variable is flipped only when its current value differs from the coin's choice.
			if(rand.nextDouble() > 0.5)
			{
				if(!sigma.getValue(i))
					sigma.flipVar(i);
			}
			else
			{
				if(sigma.getValue(i))
					sigma.flipVar(i);
			}
		}
	}

	/**
	 * select a variable (given the variable rankings)
	 */
	@Override
	protected long pick(FlipChoices possiblities)
	{
		// The index lies in the range from 0 to size - 1, so stale entries beyond size are never
		// returned.
		long selection = Globals.randLong(rand, possiblities.size);
		return possiblities.rank[PageMaker.core.getPage(selection)][PageMaker.core.getPageOffset(selection)];
	}
}
