/*
 * Loads one small scheduling problem, prints a direct assignment check when the schedule is
 * plausible, and converts it to CNF. It then runs WalkSAT 100 times with an 8x32 matrix attached
 * to the solver. The matrix starts from histogram.dat if that file exists, else zeros. It is
 * written back to the same file after every run, so its contents carry from run to run and from
 * one program launch to the next. Each SAT assignment is mapped back onto the schedule, and any
 * unsatisfied result prints diagnostics and exits with -1.
 */
package edu.berkeley.scheduling;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix2D;

import edu.berkeley.SAT.Problems.AnnotatedCNFProblem;
import edu.berkeley.SAT.Problems.Clause;
import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.SAT.Solver.WalkSAT;
import edu.berkeley.circuitlogic.SATEngine.TemporalClausinator;
import edu.berkeley.scheduling.schedule.Schedule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

public class DistributionSampler {

	public static void main(String[] args) {
		// Init
		Schedule schedule = null;
		boolean useUnitProp = true;
		// Load File
		try {
			schedule = Schedule.fromFile(new BufferedReader(new FileReader("sadeh-problems//sampler_small.fol")),8,7);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		boolean plausible = schedule.isPlausible();
		System.out.println("Plausible: "+plausible);
		// Only a diagnostic print; the CNF built below does not depend on this assignment.
		if (plausible) {
			schedule.setAssignment(schedule.findSTAssignment());
			System.out.println(schedule.toString());
			System.out.println("Satisfied: "+schedule.isSatisfied());
			System.out.println("	op/order satsified: "+schedule.opConsistent());
			System.out.println("	resource satsified: "+schedule.resConsistent());
		}

		// Convert to SAT Problem
		TemporalClausinator theClausinator = schedule.getClausinator(useUnitProp);
		List<Clause> clauses = theClausinator.buildCNF();
		long numPropVars = theClausinator.numVars();
		// Variable counts past the int range are rejected.
		if (numPropVars > Integer.MAX_VALUE) throw new IllegalStateException("Too many variables to convert this problem into a CNF!");
		AnnotatedCNFProblem cnf = AnnotatedCNFProblem.fromList(clauses, numPropVars);
		// Load Dist if available
		DoubleMatrix2D hist = DoubleFactory2D.dense.make(8, 32, 0);
		File histogram = new File("histogram.dat");
		if (histogram.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(histogram));
				String line = "";
				int row = 0;
				while ((line = reader.readLine()) != null) {
					// Splitting on runs of whitespace reads the tab-separated lines this program
					// writes; the 32 tokens per line and 8 lines are checked only by asserts under
					// -ea.
					String[] toks = line.split("\\s+");
					assert toks.length == 32;
					for (int i = 0; i < toks.length; i++) {
						hist.setQuick(row, i, Double.parseDouble(toks[i]));
					}
					row++;
				}
				reader.close();
				assert row == 8;
			} catch (IOException e) {
				System.err.println("FAILED FILE");
				System.exit(-1);
			}
		}
		
		for (int k = 0; k < 100; k++) {
			
			// Solve sampler_small with WalkSAT
			WalkSAT solver = new WalkSAT(-1, (int) Math.pow(cnf.numVariables(),1.8), .95);
			solver.dist = hist;
			SATAssignment a = solver.findSAT(cnf);
			// The ratio is computed from the solver's counters as doubles, so it is fractional
			// rather than integer-divided.
			System.out.println("Live Var Ratio: "+((double) solver.liveCount / (double) solver.totalCount));
			// Load Assignment
			schedule.setAssignment(theClausinator.interpretAssignment(a));
			// Verify Constraints Met
			if (!schedule.isSatisfied()) {
				System.out.println(schedule.toString());
				System.out.println("Satisfied: "+schedule.isSatisfied());
				System.out.println("	op/order satsified: "+schedule.opConsistent());
				System.out.println("	resource satsified: "+schedule.resConsistent());
				System.exit(-1);
			}
			// Save New Histogram
			try {
				// Overwrites the whole file each run, with tabs between columns and newlines
				// between rows but none after the last row, which is the same layout the reader
				// above expects.
				PrintWriter out = new PrintWriter(histogram);
				for (int i = 0; i < hist.rows(); i++) {
					for (int j = 0; j < hist.columns(); j++) {
						out.print(hist.getQuick(i, j));
						if(j != hist.columns()-1) out.print("\t");
					}
					if (i != hist.rows()-1) out.print("\n");
				}
				out.close();
			} catch (FileNotFoundException e) {
				System.err.println("FAILED FILE");
				System.exit(-1);
			}
		}
		System.out.println("Done");
		Date done = new Date(System.currentTimeMillis());
		System.out.println(done);
	}	
}
