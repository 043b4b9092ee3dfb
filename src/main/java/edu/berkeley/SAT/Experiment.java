/*
 * Wraps a solver so that a search on a CNF problem can run while its timing and results are read
 * from another thread, as Main's timer task does. setCNF must come before run. run records the
 * time around findSAT and stores the result for getSoln and getStats.
 */
package edu.berkeley.SAT;

import edu.berkeley.SAT.Problems.AnnotatedCNFProblem;
import edu.berkeley.SAT.Solver.GenSAT;

/**
 * Provides a mechanism for run-time tracking of the SAT Solver
 */
public class Experiment
implements Runnable {
	protected AnnotatedCNFProblem cnf;
	protected GenSAT solver;
	protected SATAssignment solution;
	/**
	 * These are volatile because a timer thread reads them while run is still executing.
	 */
	protected volatile long startTime;
	protected volatile long endTime;

	public Experiment(GenSAT solver){
		this.cnf = null;
		this.solver = solver;
		this.solution = null;
		this.startTime = -1;
		this.endTime = -1;
	}

	public void run(){
		// Reset if necessary
		this.kill();
		this.startTime = System.currentTimeMillis();
		this.endTime = -1;
		
		// Run
		this.solution = this.solver.findSAT(this.cnf);
		
		this.endTime = System.currentTimeMillis();
		return;
	}

	public void setCNF(AnnotatedCNFProblem problem){
		this.kill();
                this.cnf = problem;
		this.solution = null;
	        return;
	}

	public void kill(){
		this.solver.kill();
		return;
	}

	public double flip_sec(){
		// Converts milliseconds to flips per second, e.g. 5000 flips over 2000 ms gives 2500.
		return (double)(this.solver.totalFlips())*1000/this.elapsed();
	}

	public long elapsed(){
		// During a run endTime is -1, so the time so far is measured; before any run both are -1
		// and the result is 0.
		if(this.endTime < this.startTime){
			return System.currentTimeMillis() - this.startTime;
		} else {
			return this.endTime - this.startTime;
		}	
	}

	public double[] getStats(){
		double[] ret = new double[6];
		ret[0] = ((this.solver.success()) ? 1.0 : 0.0);
		ret[1] = ((this.cnf.validate()) ? 1.0 : 0.0);
		ret[2] = this.elapsed();
		ret[3] = this.solver.failedTries();
		ret[4] = this.solver.lastFlips();
		ret[5] = this.solver.totalFlips();

		return ret;
	}
	
	public SATAssignment getSoln(){
	        return this.solution;	
	}
}
