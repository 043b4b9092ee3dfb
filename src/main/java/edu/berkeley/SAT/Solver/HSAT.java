/*
 * GSAT variant whose pick breaks ties by recency. history stores, for each variable, the flip
 * number in the current try at which it was last picked, and initial clears it. pick returns the
 * candidate with the smallest stamp and then stamps it.
 */
package edu.berkeley.SAT.Solver;

import edu.berkeley.SAT.Problems.AnnotatedCNFProblem;
import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.circuitlogic.logicmapping.PageMaker;

/**
 * GSAT variant that breaks ties by flip history.
 */
public class HSAT extends GSAT
{
	protected int[][] history;

	public HSAT(int maxTries, int maxFlips)
	{
		super(maxTries, maxFlips);
		history = null;
	}
	
	@Override
	protected void initial(AnnotatedCNFProblem sigma, SATAssignment t)
	{
		super.initial(sigma, t);
		// Clearing is needed because currentFlips restarts at 0 each try, so stamps left from an
		// earlier try would outrank fresh ones.
		if(history == null || history.length != sigma.numVariables())
		{
			history = PageMaker.core.allocateIPages(sigma.numVariables());
		}
		else
		{
			for(int i = 0; i < history.length; i++)
			{
				history[PageMaker.core.getPage(i)][PageMaker.core.getPageOffset(i)] = 0;
			}
		}
	}
	
	/**
	 * select the variable not flipped for the longest time (among the candidate variables)
	 */
	@Override
	protected long pick(FlipChoices possiblities)
	{
		long choice = -1;
		// Every stamp set so far in this try is at most currentFlips, so the first candidate
		// always sets choice when size is at least 1.
		int last = currentFlips + 1;
		for(long i = 0; i < possiblities.size; i++)
		{
			long ref = possiblities.rank[PageMaker.core.getPage(i)][PageMaker.core.getPageOffset(i)];
			int pg = PageMaker.core.getPage(ref), off = PageMaker.core.getPageOffset(ref);
			// With a strict comparison the earliest candidate wins equal stamps; for candidates 4
			// and 7 with stamps 3 and 0, variable 7 is chosen.
			if(history[pg][off] < last)
			{
				last = history[pg][off];
				choice = ref;
			}
		}
		history[PageMaker.core.getPage(choice)][PageMaker.core.getPageOffset(choice)] = currentFlips + 1;
		return choice;
	}
}
