/*
 * Runs the local-search SAT solvers through Experiment. Every solution is checked against a
 * CNFProblem parsed separately from the same file, so a solver cannot pass by misreading its own
 * input.
 */
package edu.berkeley.SAT;

import static org.junit.Assert.*;

import edu.berkeley.SAT.Problems.AnnotatedCNFProblem;
import edu.berkeley.SAT.Problems.CNFProblem;
import edu.berkeley.SAT.Solver.GSAT;
import edu.berkeley.SAT.Solver.GSAT_RW;
import edu.berkeley.SAT.Solver.GenSAT;
import edu.berkeley.SAT.Solver.HSAT;
import edu.berkeley.SAT.Solver.WalkSAT;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalSearchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String CNF = "examples/sat40.cnf";

	@Test
	public void eachSolverFindsASatisfyingAssignment() throws Exception {
		CNFProblem check = CNFProblem.fromFile(CNF);
		GenSAT[] solvers = {new GSAT(-1, 252), new HSAT(-1, 252), new GSAT_RW(-1, 252, 0.5), new WalkSAT(-1, 764, 0.5)};
		for (GenSAT solver : solvers) {
			Experiment tester = new Experiment(solver);
			tester.setCNF(AnnotatedCNFProblem.fromFile(CNF));
			tester.run();
			// The solver's class name is the failure message, so a failing solver is identified.
			assertTrue(solver.getClass().getSimpleName(), check.satisfiedBy(tester.getSoln()));
			// The first stat is 1.0 when the run succeeded.
			assertEquals(1.0, tester.getStats()[0], 0);
		}
	}

	@Test
	public void assignmentFinderKeepsDistinctSolutionsOfASmallProblemApart() throws Exception {
		// x1 v x2, -x1 v -x2, x3 v -x4: six of the sixteen assignments satisfy it.
		File f = tmp.newFile("small.cnf");
		Files.writeString(f.toPath(), "p cnf 4 3\n1 2 0\n-1 -2 0\n3 -4 0\n");
		// The problem the solver uses is loaded through Main.loadFile, while check is parsed
		// independently.
		AnnotatedCNFProblem cnf = Main.loadFile(f.getPath());
		CNFProblem check = CNFProblem.fromFile(f.getPath());
		Experiment tester = new Experiment(new WalkSAT(50, 16, .5));
		tester.setCNF(cnf);
		HashSet<SATAssignment> unique = new HashSet<SATAssignment>();
		HashSet<String> texts = new HashSet<String>();
		for (int i = 0; i < 400; i++) {
			tester.run();
			SATAssignment sln = tester.getSoln();
			assertTrue(check.satisfiedBy(sln));
			unique.add(sln);
			texts.add(sln.toString());
		}
		// Equal set sizes show that SATAssignment equality agrees with its text: equal strings
		// collapse, and different strings stay distinct objects.
		assertEquals(texts.size(), unique.size());
		// Over 400 runs, more than one of the six solutions must appear.
		assertTrue(unique.size() > 1);
	}
}
