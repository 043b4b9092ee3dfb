/*
 * Benchmarks an external SAT solver on 60 problem files, each repeated 10 times. Each problem is
 * loaded, converted to CNF, written as DIMACS to Temp.txt and solved by an external executable.
 * Its standard output is parsed as a SATAssignment, mapped back onto the schedule, and printed
 * with the schedule's satisfaction checks. The CNF-building time and the solve time, in seconds,
 * are stored in 10x60 matrices with the trial as the row and the problem as the column. Both
 * matrices are written at the end to cnf-times.dat and sat-times.dat.
 */
package edu.berkeley.scheduling;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix2D;

import edu.berkeley.SAT.Problems.Clause;
import edu.berkeley.SAT.Problems.DimacsPrinter;
import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.circuitlogic.SATEngine.TemporalClausinator;
import edu.berkeley.scheduling.schedule.Schedule;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

public class Main {

	public static void main(String[] args) {
		// Init
		Schedule schedule = null;
		boolean useUnitProp = true;
		DoubleMatrix2D SATstats = DoubleFactory2D.dense.make(10, 60);
		DoubleMatrix2D CNFstats = DoubleFactory2D.dense.make(10, 60);
		for (int trie = 0; trie < 10; trie++) {
			for (int prob = 0; prob < 60; prob++) {
				String str;
				// Zero-pads to two digits so file names match, e.g. prob 7 loads sadeh07.fol.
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

				// Convert to SAT Problem
				long preTime = System.currentTimeMillis();
				TemporalClausinator theClausinator = null;
				try {
					theClausinator = schedule.getClausinator(useUnitProp);
					List<Clause> clauses = theClausinator.buildCNF();
					// Temp.txt is overwritten for each problem and is the file passed to the
					// external solver.
					DimacsPrinter.toDIMACS(new PrintWriter("Temp.txt"), clauses, theClausinator.numVars());
				} catch (IOException e) {
					e.printStackTrace();
					System.exit(-1);
				}
				System.out.println("EXEC-TIME");
				long start = System.currentTimeMillis();
				SATAssignment a = null;
				try{
					// The solver output is read fully before waitFor, which keeps a full output
					// pipe from blocking the child process.
					Process proc = Runtime.getRuntime().exec("./Jerusat/Jerusat1_2_a_win.exe  Temp.txt");
					BufferedReader read = new BufferedReader(new InputStreamReader(proc.getInputStream()));
					a = SATAssignment.fromFile(read);
					System.out.println(a);
					// Exit status 10 is the usual SAT-competition code for satisfiable; any other
					// status aborts the whole benchmark.
					if(proc.waitFor() != 10) {
						System.err.println(proc.waitFor());
						System.err.println("Failed External Exec");
						System.exit(-1);
					}
				} catch (IOException e) {
					System.out.println("Could not do IO properly");
					System.exit(-1);
				} catch (InterruptedException e) {
					System.out.println("Execution Interupted");
					System.exit(-1);
				}
				long stop = System.currentTimeMillis();
				// Milliseconds divided by 1000d give seconds, e.g. 1500 ms is stored as 1.5.
				CNFstats.setQuick(trie, prob, (start-preTime) / 1000d);
				SATstats.setQuick(trie, prob, (stop-start) / 1000d);
				// Load Assignment
				schedule.setAssignment(theClausinator.interpretAssignment(a));
				System.out.println(schedule.toString());
				System.out.println("Satisfied: "+schedule.isSatisfied());
				System.out.println("	op/order satsified: "+schedule.opConsistent());
				System.out.println("	resource satsified: "+schedule.resConsistent());
			}
		}
		try {
			PrintWriter CNFres = new PrintWriter("cnf-times.dat");
			PrintWriter SATres = new PrintWriter("sat-times.dat");
			for (int t = 0; t < 10; t++) {
				for (int p = 0; p < 60; p++) {
					// Each value is followed by a tab, so every line ends with a trailing tab
					// before its newline.
					CNFres.print(CNFstats.getQuick(t, p)+"\t");
					SATres.print(SATstats.getQuick(t, p)+"\t");
				}
				CNFres.println();
				SATres.println();
			}
			CNFres.close();
			SATres.close();
		} catch (FileNotFoundException e) {
			System.err.println("Could not create output file: " + e.getMessage());
			System.exit(-1);
		}
		System.out.println("Done");
		Date done = new Date(System.currentTimeMillis());
		System.out.println(done);
	}	
}
