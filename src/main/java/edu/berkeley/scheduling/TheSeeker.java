/*
 * Runs a command-line scheduling benchmark. args[0] picks the slack heuristic, args[1] is cp or
 * nocp, and args[2] is the base of the output file name, so at least three arguments are required.
 * For each of 60 problem files the shared Experiment is run NUM_REPS times on the main thread, and
 * each run's getStats row is written to the output. A Timer thread runs Watch, which prints the
 * flip rate and kills any run that exceeds 15 minutes. These two threads are why Experiment keeps
 * its times volatile.
 */
package edu.berkeley.scheduling;

import edu.berkeley.scheduling.schedule.Schedule;
import edu.berkeley.scheduling.search.Scheduler;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Timer;
import java.util.TimerTask;

public class TheSeeker {

	/**
	 * Number of runs per problem file.
	 */
	public static int NUM_REPS = 1;

	public static void main(String[] args) {
		// Init
		Schedule schedule = null;
		Scheduler solver = null;
		// Parse Constraint Propagation
		boolean cp = false;
		if (args[1].equalsIgnoreCase("cp")) {
			cp = true;
		} else if (args[1].equalsIgnoreCase("nocp")) {
			cp = false;
		} else {
			System.err.println("Unknown Constraint Propagation: "+args[1]);
			System.exit(-1);
		}
		// Parse Schedule
		if (args[0].equalsIgnoreCase("none")) {
			solver = new Scheduler(Scheduler.SlackMethod.NONE,cp);
		} else if (args[0].equalsIgnoreCase("std-slack")) {
			solver = new Scheduler(Scheduler.SlackMethod.STD,cp);
		} else if (args[0].equalsIgnoreCase("bslack")) {
			solver = new Scheduler(Scheduler.SlackMethod.BSLACK,cp);
		} else {
			System.err.println("Unknown Scheduling Heuristic: "+args[0]);
			System.exit(-1);
		}
		
		// Build Experiment
		Experiment tester = new Experiment(solver);
		// trial.run() below calls the Runnable directly in the current thread; this Thread is
		// never started.
		Thread trial = new Thread(tester);
		// Build Watch
		
		Timer timer = new Timer(false);
		// First check after 100 ms, then every 15000 ms; the timer thread is non-daemon, so
		// timer.cancel at the end is needed for the JVM to exit.
		timer.scheduleAtFixedRate(new Watch(tester), 100, 15*1000);
		// Setup Output
		PrintStream out = null;
		try {
			out = new PrintStream(args[2]+".out");
		} catch (FileNotFoundException e) {
			System.err.println("Could not create output: "+args[2]+"_"+".out");
			System.exit(-1);
		}
		
		for (int prob = 0; prob < 60; prob++) {
			String str;
			if (prob < 10) {
				str = "0"+Integer.toString(prob).trim();
			} else {
				str = Integer.toString(prob).trim();
			}
			// Load File
			try {
				schedule = Schedule.fromFile(new BufferedReader(new FileReader("sadeh-problems//sadeh"+str+".fol")),50,5);
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(-1);
			}
			// Set'em Up Boys!
			System.out.println("Problem: "+prob);
			// setSchedule also kills the solver and clears the previous solution before the next
			// runs.
			tester.setSchedule(schedule);
			// Go!
			for (int rep = 0; rep < NUM_REPS; rep++) {
				System.out.println("Trial: "+rep);
				trial.run();
				// Record Data
				double[] stats = tester.getStats();
				for (int i = 0; i < stats.length; i++) {
					out.print(stats[i]+"\t");
				}
				out.println();
			}
		}
		// Tear Down
		out.flush();
		out.close();
		timer.cancel();
		// Done!
		System.out.println("Done");
	}
	
	/**
	 * Periodic monitor that reads the Experiment from the timer thread while the main thread runs
	 * it.
	 */
	public static class Watch extends TimerTask {
		
		/**
		 * 15 minutes expressed in milliseconds, which is 900000.
		 */
		public static final long MAX_TIME = 	15*60*1000;
		
		protected Experiment monitor;
		protected long startTime;
		
		public Watch(Experiment monitor) {
			this.monitor = monitor;
			this.startTime = -1;
		}
		
		public void run() {
			
			if (startTime == -1) startTime = System.currentTimeMillis();
			// Output Flips/s
			System.out.println("Flips/s: "+monitor.flip_sec());
			// Timeout!
			if (monitor.elapsed() > MAX_TIME) {
				System.out.println("KILLED");
				monitor.kill();
			}
		}
	}
	
}
