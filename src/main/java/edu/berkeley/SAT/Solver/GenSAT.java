package edu.berkeley.SAT.Solver;

import cern.colt.matrix.DoubleMatrix2D;

import edu.berkeley.SAT.Problems.AnnotatedCNFProblem;
import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.circuitlogic.logicmapping.PageMaker;
import edu.berkeley.scheduling.schedule.Schedule;

/**
 * Generic local search framework for SAT.
 */
public abstract class GenSAT implements SAT
{
	public int MAX_TRIES;
	public int MAX_FLIPS;
	
	protected int completedTries;
	protected int currentFlips;
	protected boolean successful;
	
	private boolean alive;
	
	public GenSAT(int maxTries, int maxFlips)
	{
		MAX_TRIES = maxTries;
		MAX_FLIPS = maxFlips;
		// -1 marks that no search has run yet.
		completedTries = -1;
		currentFlips = -1;
		successful = false;
		makeAlive();
	}
	
  public DoubleMatrix2D dist=null;

  public int liveCount=0;
  public int totalCount=0;

	@Override
	public SATAssignment findSAT(AnnotatedCNFProblem sigma)
	{
		makeAlive();
		successful = false;
		SATAssignment T = SATAssignment.basicAssignment(sigma);		
		sigma.setAssignment(T);
		FlipChoices flipList = new FlipChoices(sigma.numVariables());
		completedTries = 0;
		// A negative or zero MAX_TRIES never equals completedTries after the first increment, so
		// zero tries still runs; only exact equality stops.
		while(completedTries != MAX_TRIES)
		{
			initial(sigma, T);
			
			currentFlips = 0;
			while(currentFlips < MAX_FLIPS)
			{
				// Checked before each flip, so a satisfying initial assignment returns with zero
				// flips.
				if(sigma.isSatisfied())
				{
					successful = true;
					return T;
				}
				// kill() from another thread stops the search at the next flip and yields null.
				if(!isAlive())
					return null;
				
				hillClimb(sigma, flipList); // hill climb to maximize score
				long V = pick(flipList);    // select a variable
				sigma.flipVar(V);           // and flip it
	
        //update distribution, when one is kept
        if(dist!=null)
        for(int var=0; var<8;++var) {
          // Each of eight 5-bit fields of T is read as a row value, e.g. field 2 spans bits 10
          // to 14.
          int val=Schedule.readInt(T,var*5,var*5+4);
          dist.setQuick(var,val,dist.getQuick(var,val)+1);
        }
        ++totalCount;


				currentFlips++;
			}
			
      completedTries++;
      if(completedTries%10==0) System.out.println(completedTries);
		}
		return null;
	}
	
	public void setMaxFlips(int flips) { MAX_FLIPS = flips; }
	public boolean success() { return successful; }
	public int failedTries() { return completedTries; }
	public int lastFlips() { return currentFlips; }
	/**
	 * Counts every finished try at full MAX_FLIPS plus the flips of an unfinished last try; once
	 * all tries are used up, the last one is among the finished.
	 */
	public int totalFlips() { return failedTries() * MAX_FLIPS + (failedTries() == MAX_TRIES ? 0 : lastFlips()); }
	
	public synchronized void makeAlive() { alive = true; }
	public synchronized void kill() { alive = false; }
	protected synchronized boolean isAlive() { return alive; }
	
	protected abstract void hillClimb(AnnotatedCNFProblem sigma, FlipChoices possible);
	protected abstract void initial(AnnotatedCNFProblem sigma, SATAssignment t);
	protected abstract long pick(FlipChoices possible);
	
	public class FlipChoices
	{
		public long[][] rank;
		public long size;
		public FlipChoices(long numVars)
		{
			assert numVars >= 0;
			rank = PageMaker.core.allocateLPages(numVars);
			size = 0;
		}
	}
}
