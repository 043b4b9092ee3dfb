/*
 * Runs one Scheduler on one Schedule as a Runnable and records how long it took. run stamps the
 * start, asks the solver for latestTimes, applies that vector to the schedule and stamps the end.
 * The times are volatile so another thread, such as a timer, can read elapsed and the flip rate
 * while a run is in progress. setSchedule must be called before run, because sched starts out
 * null.
 */
package edu.berkeley.scheduling;

import cern.colt.matrix.DoubleMatrix1D;

import edu.berkeley.scheduling.schedule.Schedule;
import edu.berkeley.scheduling.search.Scheduler;

public class Experiment implements Runnable {

	protected Schedule sched;
	protected Scheduler solver;
	protected DoubleMatrix1D solution;
	protected volatile long startTime, endTime;
	
	public Experiment(Scheduler solver) {
		this.sched = null;
		this.solver = solver;
		this.solution = null;
		startTime = -1;
		endTime = -1;
	}
	
	public void run() {
		// Kill solver
		kill();
		// Exec
		startTime = System.currentTimeMillis();
		// Marking the end as unset makes elapsed report live time while the solver works.
		endTime = -1;
		solution = solver.latestTimes(sched);
		sched.setAssignment(solution);
		endTime = System.currentTimeMillis();
	}
	
	public void setSchedule(Schedule problem) {
		kill();
		this.sched = problem;
		solution = null;
	}
	
	public void kill() {
		solver.kill();
	}
	
	/**
	 * Values tried per second, computed in double arithmetic; a zero elapsed time yields Infinity
	 * or NaN rather than an exception.
	 */
	public double flip_sec() {
		return (solver.totalValuesTried()*1000d/elapsed());
	}
	
	public long elapsed() {
		// During a run endTime is -1, below startTime, so time is measured up to now; before any
		// run both are -1 and the result is 0.
		if (endTime < startTime) {
			return System.currentTimeMillis() - startTime;
		}
		return endTime-startTime;
	}
	
	/**
	 * Row layout is success, satisfied, elapsed ms, backtracks and values tried, with the booleans
	 * encoded as 1 or 0.
	 */
	public double[] getStats() {
		return new double[] {
				solver.success() ? 1d : 0d,
				sched.isSatisfied() ? 1d : 0d,
				elapsed(),
				solver.numBacktracks(),
				solver.totalValuesTried()
				};
	}
	
	public DoubleMatrix1D getSoln() {
		return solution;
	}
	
}
