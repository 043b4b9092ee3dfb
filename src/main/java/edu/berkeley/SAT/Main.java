/*
 * Command-line driver that picks a solver by name and runs it in one of three modes, chosen by the
 * argument count. With two arguments it solves one CNF file and prints the assignment. With three
 * it runs every combination of the vars and trials labels, loads base_var_trial.cnf, and sets the
 * flip limit from the variable count. It repeats each search NUM_REPS times and writes one
 * getStats row per run. With four it does the same with fixed flip limits from sizes. In every
 * mode a Watch timer reports the flip rate and stops a run that exceeds MAX_TIME.
 */
package edu.berkeley.SAT;

import edu.berkeley.SAT.Problems.AnnotatedCNFProblem;
import edu.berkeley.SAT.Solver.GSAT;
import edu.berkeley.SAT.Solver.GSAT_RW;
import edu.berkeley.SAT.Solver.GenSAT;
import edu.berkeley.SAT.Solver.HSAT;
import edu.berkeley.SAT.Solver.WalkSAT;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Timer;
import java.util.TimerTask;

public class Main
{
	/**
	 * The three- and four-argument modes pair each of these labels with each trial label to build
	 * input file names.
	 */
	public static String[] vars = {"050","100"};
	public static String[] trials = {"01","02","03", "04", "05", "06", "07", "08", "09", "10"};
	public static int NUM_REPS = 10;	
	
	public static void main(String[] args)
	{
		if(args.length == 2){
			GenSAT solver = null;

			if(args[0].equalsIgnoreCase("gsat")){
				solver = new GSAT(-1, 1000);
			} else if(args[0].equalsIgnoreCase("hsat")){
				solver = new HSAT(-1, 1000);
			} else if(args[0].equalsIgnoreCase("gsat-rw")){
				solver = new GSAT_RW(-1, 1000, 0.5);
			} else if(args[0].equalsIgnoreCase("walksat")){
				solver = new WalkSAT(-1, 100000, 0.5);
			} else {
				System.err.println("Unknown SAT Solver: " + args[0]);
				System.exit(-1);
			}
			Experiment tester = new Experiment(solver);
			Thread trial = new Thread(tester);

			// This non-daemon timer calls Watch 100 ms after start and then every 15 seconds. Its
			// thread keeps the JVM alive, so the program ends through System.exit.
			Timer timer = new Timer(false);
			timer.scheduleAtFixedRate(new Watch(tester),100, 15000);

			AnnotatedCNFProblem cnf = loadFile(args[1]);
			tester.setCNF(cnf);

			// Do some appropriate Parameter Adjusting
			if(args[0].equalsIgnoreCase("gsat")){
				// The flip limit is the variable count to the power 1.5, truncated, e.g. 100
				// variables give 1000. WalkSAT below uses 1.8, which gives 3981.
				solver.setMaxFlips((int)Math.pow(cnf.numVariables(),1.5));
			} else if(args[0].equalsIgnoreCase("hsat")){
				solver.setMaxFlips((int)Math.pow(cnf.numVariables(),1.5));
			} else if(args[0].equalsIgnoreCase("gsat-rw")){
				solver.setMaxFlips((int)Math.pow(cnf.numVariables(),1.5));
			} else if(args[0].equalsIgnoreCase("walksat")){
				solver.setMaxFlips((int)Math.pow(cnf.numVariables(),1.8));
			}

			System.out.println("Variables: " + cnf.numVariables());
			System.out.println("Clauses: " + cnf.numClauses());
			// The search runs on the main thread, and Watch may call kill from the timer thread
			// while it runs.
			trial.run();
			// A null solution prints as null.
			System.out.println(tester.getSoln());
		} else if(args.length == 3){
			GenSAT solver = null;

			if(args[0].equalsIgnoreCase("gsat")){
				solver = new GSAT(-1, 1000);
			} else if(args[0].equalsIgnoreCase("hsat")){
				solver = new HSAT(-1, 1000);
			} else if(args[0].equalsIgnoreCase("gsat-rw")){
				solver = new GSAT_RW(-1, 1000, 0.5);
			} else if(args[0].equalsIgnoreCase("walksat")){
				solver = new WalkSAT(-1, 100000, 0.5);
			} else {
				System.err.println("Unknown SAT Solver: " + args[0]);
				System.exit(-1);
			}
			Experiment tester = new Experiment(solver);
			Thread trial = new Thread(tester);

			Timer timer = new Timer(false);
			timer.scheduleAtFixedRate(new Watch(tester),100, 15000);

			for(int var = 0; var < vars.length; var++){
				PrintStream out = null;
				try	{
					// Creates or truncates one file per variable-count label, e.g. prefix out
					// gives out_050.out. The file holds NUM_REPS rows for each trial.
					out = new PrintStream(args[2]+"_"+vars[var]+".out");
				} catch (FileNotFoundException e) {
					System.err.println("Could not create output: " + args[2]+"_"+vars[var]+".out");
					System.exit(-1);
				}
				for(int trie = 0;trie < trials.length; trie++){
					AnnotatedCNFProblem cnf = loadFile(name(args[1],vars[var],trials[trie]));
					tester.setCNF(cnf);
				
					// Do some appropriate Parameter Adjusting
					if(args[0].equalsIgnoreCase("gsat")){
						solver.setMaxFlips((int)Math.pow(cnf.numVariables(),1.5));
					} else if(args[0].equalsIgnoreCase("hsat")){
						solver.setMaxFlips((int)Math.pow(cnf.numVariables(),1.5));
					} else if(args[0].equalsIgnoreCase("gsat-rw")){
						solver.setMaxFlips((int)Math.pow(cnf.numVariables(),1.5));
					} else if(args[0].equalsIgnoreCase("walksat")){
						// In this mode WalkSAT uses the exponent 2.0, e.g. 100 variables give
						// 10000 flips.
						solver.setMaxFlips((int)Math.pow(cnf.numVariables(),2.0));
					}

				
					for(int rep = 0; rep < NUM_REPS; rep++){
						trial.run();
						double[] stats = tester.getStats();
						// Each row holds the six getStats values in their fixed order, separated
						// by tabs, with a trailing tab.
						for(int i = 0; i < stats.length; i++){
							out.print(stats[i]+"\t");
						}
						out.println();
					}
				}
				out.close();
			}
		} else if(args.length == 4){
			// Each size is used directly as the flip limit for every solver and gets its own
			// output file, e.g. out_050_3200000.out.
			int[] sizes = {3200000};
			
			GenSAT solver = null;

			if(args[0].equalsIgnoreCase("gsat")){
				solver = new GSAT(-1, 1000);
			} else if(args[0].equalsIgnoreCase("hsat")){
				solver = new HSAT(-1, 1000);
			} else if(args[0].equalsIgnoreCase("gsat-rw")){
				solver = new GSAT_RW(-1, 1000, 0.5);
			} else if(args[0].equalsIgnoreCase("walksat")){
				solver = new WalkSAT(-1, 100000, 0.5);
			} else {
				System.err.println("Unknown SAT Solver: " + args[0]);
				System.exit(-1);
			}
			Experiment tester = new Experiment(solver);
			Thread trial = new Thread(tester);

			Timer timer = new Timer(false);
			timer.scheduleAtFixedRate(new Watch(tester),100, 15000);

			for(int var = 0; var < vars.length; var++){
				for(int size = 0; size < sizes.length; size++){
					PrintStream out = null;
					try	{
						out = new PrintStream(args[2]+"_"+vars[var]+"_"+sizes[size]+".out");
					} catch (FileNotFoundException e) {
						System.err.println("Could not create output: " + args[2]+"_"+vars[var]+".out");
						System.exit(-1);
					}
					for(int trie = 0;trie < trials.length; trie++){
						AnnotatedCNFProblem cnf = loadFile(name(args[1],vars[var],trials[trie]));
						tester.setCNF(cnf);
				
						// Do some appropriate Parameter Adjusting
						if(args[0].equalsIgnoreCase("gsat")){
							solver.setMaxFlips(sizes[size]);
						} else if(args[0].equalsIgnoreCase("hsat")){
							solver.setMaxFlips(sizes[size]);
						} else if(args[0].equalsIgnoreCase("gsat-rw")){
							solver.setMaxFlips(sizes[size]);
						} else if(args[0].equalsIgnoreCase("walksat")){
							solver.setMaxFlips(sizes[size]);
						}

				
						for(int rep = 0; rep < NUM_REPS; rep++){
							trial.run();
							double[] stats = tester.getStats();
							for(int i = 0; i < stats.length; i++){
								out.print(stats[i]+"\t");
							}
							out.println();
						}
					}
					out.close();
				}
			}

		} else {
			System.err.println("Incorrect number of arguments");
			System.exit(-1);
		}
		
		System.out.println("Done");
		System.exit(0);
	}

	/**
	 * An IOException prints a message and exits with -1, so this method returns only what fromFile
	 * returned.
	 */
	public static AnnotatedCNFProblem loadFile(String file){
		AnnotatedCNFProblem cnf = null;
		try{
			cnf = AnnotatedCNFProblem.fromFile(file);
		} catch (IOException e){
			System.err.println("Problem failed to read");
			System.exit(-1);
		}

		return cnf;	
	}

	private static String name(String base, String varName, String trialName){
		// For example, base uf, label 050 and trial 01 give uf_050_01.cnf.
		return base + "_" + varName + "_" + trialName + ".cnf";	
	}


	public static class Watch extends TimerTask{
		/**
		 * Ten minutes in milliseconds, which is 600000.
		 */
		public static final long MAX_TIME = 10*60*1000;

		protected Experiment monitor;
		protected long startTime;

		public Watch(Experiment monitor){
			this.monitor = monitor;
			startTime = -1;
		}

		public void run(){
			// Initialize
			if(startTime == -1) startTime = System.currentTimeMillis();
			// This prints on every tick, including between runs, when elapsed is the length of the
			// last run.
			System.out.println("Flips/s: " + monitor.flip_sec());
			// Experiment.elapsed restarts with each run, so the limit applies to each run rather
			// than to the whole program.
			if(monitor.elapsed() > MAX_TIME){
				System.out.println("KILLED");
				monitor.kill();
			}
			return;
		}
	}
}
