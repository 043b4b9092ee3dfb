/*
 * Builds job-shop schedules from .fol text, either from sadeh-problems files or inline strings.
 * Each schedule is solved either by the backtracking Scheduler or through the SAT encoding from
 * TemporalClausinator, solved by WalkSAT, an external jerusat stub or minisat. Every satisfying
 * result is mapped back onto the Schedule and confirmed with isSatisfied. Running a search stores
 * its assignment in the schedule passed in, so each check reads the schedule after the run.
 */
package edu.berkeley.scheduling;

import static org.junit.Assert.*;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix2D;

import edu.berkeley.SAT.Problems.AnnotatedCNFProblem;
import edu.berkeley.SAT.Problems.Clause;
import edu.berkeley.SAT.Problems.DimacsPrinter;
import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.SAT.Solver.WalkSAT;
import edu.berkeley.circuitlogic.SATEngine.TemporalClausinator;
import edu.berkeley.scheduling.schedule.Schedule;
import edu.berkeley.scheduling.search.Scheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SchedulingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Schedule sadeh() throws Exception {
		return Schedule.fromFile(new BufferedReader(new FileReader("sadeh-problems/sadeh00.fol")), 50, 5);
	}

	/**
	 * Runs a single Experiment with the given slack method and flag, then returns its stats array.
	 */
	static double[] seek(Scheduler.SlackMethod method, boolean cp, Schedule schedule) {
		Experiment tester = new Experiment(new Scheduler(method, cp));
		tester.setSchedule(schedule);
		tester.run();
		return tester.getStats();
	}

	@Test
	public void backtrackingFindsACheckedSchedule() throws Exception {
		for (Scheduler.SlackMethod method : new Scheduler.SlackMethod[] {Scheduler.SlackMethod.STD, Scheduler.SlackMethod.BSLACK}) {
			for (boolean cp : new boolean[] {true, false}) {
				// A fresh schedule for each combination means each isSatisfied check sees only
				// that run's assignment.
				Schedule schedule = sadeh();
				double[] stats = seek(method, cp, schedule);
				assertEquals(method + " " + cp, 1.0, stats[0], 0);
				assertTrue(schedule.isSatisfied());
			}
		}
	}

	@Test
	public void windowsTooShortForOneResourceFail() throws Exception {
		// Both tasks need resource 0 for 3 units inside the window [0,4]. That is 6 units of work
		// in 4 time units, so they cannot both fit, yet isPlausible still accepts the schedule.
		String twoInOne = "length(0) = 3\nrelease(0) = 0\ndue(0) = 4\nneeds(0,0)\n"
				+ "length(1) = 3\nrelease(1) = 0\ndue(1) = 4\nneeds(1,0)\n";
		Schedule schedule = Schedule.fromFile(new BufferedReader(new StringReader(twoInOne)), 2, 1);
		assertTrue(schedule.isPlausible());
		double[] stats = seek(Scheduler.SlackMethod.STD, true, schedule);
		// A failed search reports 0 in both of the first two stats.
		assertEquals(0.0, stats[0], 0);
		assertEquals(0.0, stats[1], 0);
	}

	@Test
	public void taskWithoutDueTimeIsEncodedUpFromItsRelease() throws Exception {
		// Task 1 has no due line. It is released at 4 with length 2, while task 0 must fit 3 units
		// into [0,10].
		String open = "length(0) = 3\nrelease(0) = 0\ndue(0) = 10\nneeds(0,0)\n"
				+ "length(1) = 2\nrelease(1) = 4\nneeds(1,0)\n";
		Schedule schedule = Schedule.fromFile(new BufferedReader(new StringReader(open)), 2, 1);
		TemporalClausinator tc = schedule.getClausinator(true);
		AnnotatedCNFProblem cnf = AnnotatedCNFProblem.fromList(tc.buildCNF(), tc.numVars());
		// The WalkSAT model is translated back into start times before the schedule is checked.
		schedule.setAssignment(tc.interpretAssignment(new WalkSAT(50, 1000, .5).findSAT(cnf)));
		assertTrue(schedule.isSatisfied());
	}

	@Test
	public void satEncodingSolvedByJeruSATGivesACheckedSchedule() throws Exception {
		Schedule schedule = sadeh();
		TemporalClausinator tc = schedule.getClausinator(true);
		File cnf = tmp.newFile("Temp.txt");
		DimacsPrinter.toDIMACS(new PrintWriter(cnf), tc.buildCNF(), tc.numVars());
		Process proc = Runtime.getRuntime().exec(new String[] {"stubs/jerusat", cnf.getPath()});
		// The assignment is read from stdout before waitFor, so the stub cannot block on a full
		// output pipe.
		SATAssignment a = SATAssignment.fromFile(new BufferedReader(new InputStreamReader(proc.getInputStream())));
		// Exit code 10 is the usual SAT-solver code for satisfiable.
		assertEquals(10, proc.waitFor());
		schedule.setAssignment(tc.interpretAssignment(a));
		assertTrue(schedule.isSatisfied());
	}

	@Test
	public void writeAsCNFGivesAConsistentSatisfiableFile() throws Exception {
		File cnf = tmp.newFile("direct.cnf");
		sadeh().writeAsCNF(cnf.getPath());
		List<String> lines = Files.readAllLines(cnf.toPath());
		// The DIMACS header is "p cnf <vars> <clauses>", so header[2] is the variable count and
		// header[3] the clause count.
		String[] header = lines.get(0).split(" ");
		assertEquals("p", header[0]);
		// With the comment and header lines removed, the remaining count must equal the declared
		// clause count.
		lines.removeIf(l -> l.startsWith("c") || l.startsWith("p"));
		assertEquals(lines.size(), Integer.parseInt(header[3]));
		int numVars = Integer.parseInt(header[2]);
		for (String clause : lines) {
			assertTrue(clause.endsWith(" 0"));
			// Every literal's magnitude stays within the variable count. The terminating 0 also
			// passes this check.
			for (String lit : clause.trim().split("\\s+"))
				assertTrue(Math.abs(Integer.parseInt(lit)) <= numVars);
		}
		// minisat's output goes to a file, and exit code 10 means satisfiable.
		Process proc = new ProcessBuilder("minisat", cnf.getPath()).redirectOutput(tmp.newFile("log").getAbsoluteFile()).start();
		assertEquals(10, proc.waitFor());
	}

	@Test
	public void samplerRunKeepsOneHistogramCountPerFlipInEachRow() throws Exception {
		Schedule schedule = Schedule.fromFile(new BufferedReader(new FileReader("sadeh-problems/sampler_small.fol")), 8, 7);
		assertTrue(schedule.isPlausible());
		TemporalClausinator tc = schedule.getClausinator(true);
		List<Clause> clauses = tc.buildCNF();
		AnnotatedCNFProblem cnf = AnnotatedCNFProblem.fromList(clauses, tc.numVars());
		DoubleMatrix2D hist = DoubleFactory2D.dense.make(8, 32, 0);
		WalkSAT solver = new WalkSAT(-1, (int) Math.pow(cnf.numVariables(), 1.8), .95);
		// The histogram starts with all zeros and is filled in by the solver during findSAT.
		solver.dist = hist;
		schedule.setAssignment(tc.interpretAssignment(solver.findSAT(cnf)));
		assertTrue(schedule.isSatisfied());
		assertTrue(solver.totalCount > 0);
		// Each of the 8 rows must sum to totalCount, which means every flip adds exactly one count
		// to every row.
		for (int row = 0; row < 8; row++)
			assertEquals(solver.totalCount, hist.viewRow(row).zSum(), 0);
	}
}
