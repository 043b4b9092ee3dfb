/*
 * Drives DTPSolverMain end to end. Solvers are loaded by name and mode, then solve the example SAT
 * and UNSAT files, run batch trials over temporary trial folders, and refuse bad names and flags.
 * The example files and settings/properties.txt are resolved against the working directory. The
 * properties are read once and shared by every test.
 */
package edu.berkeley;

import static org.junit.Assert.*;

import edu.berkeley.DTP.DTPReader;
import edu.berkeley.external.DTPSolver.DTPProcess;
import edu.berkeley.external.Status;
import edu.berkeley.misc.ExtensionFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DTPSolverMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final File SAT = new File("examples/sat.tsat");
	static final File UNSAT = new File("examples/unsat.tsat");
	static final Properties OPTS = DTPSolverMain.loadProperties("settings/properties.txt");

	static DTPProcess load(String solver, String mode) {
		DTPProcess p = DTPSolverMain.loadDTPSolver(solver, mode, OPTS);
		// load also replaces the static DTPSolverMain.extFilter, so the filter always matches the
		// solver loaded last.
		DTPSolverMain.extFilter = new ExtensionFilter(p.inputExtension());
		return p;
	}

	@Test
	public void satSolversSolveAndVerifyThroughTheEncoding() throws Exception {
		for (String solver : new String[] {"MiniSAT", "JeruSAT"}) {
			for (String mode : new String[] {"max", "min", "6"}) {
				DTPProcess p = load(solver, mode);
				assertEquals(Status.SOLVED, DTPSolverMain.solveDTP(p, SAT, -1));
				assertTrue(p.verified());
				// The solution is checked by parsing the .tsat file again, independently of
				// verified().
				assertTrue(DTPReader.fromFile(new BufferedReader(new FileReader(SAT))).satisfiedBy(p.getSolution()));
				assertEquals(Status.NO_SOLN, DTPSolverMain.solveDTP(p, UNSAT, -1));
				// The process is reused after a SAT run. A null here shows that an unsatisfiable
				// run leaves no stale model from the earlier call.
				assertNull(p.getSolution());
			}
		}
	}

	@Test
	public void batchWritesOneResultsFileATrialAndSkipsItNextTime() throws Exception {
		File base = tmp.getRoot();
		for (String trial : new String[] {"trial_1", "trial_2"}) {
			Files.createDirectory(base.toPath().resolve(trial));
			Files.copy(SAT.toPath(), base.toPath().resolve(trial + "/a.tsat"));
			Files.copy(UNSAT.toPath(), base.toPath().resolve(trial + "/b.tsat"));
		}
		DTPProcess p = load("MiniSAT", "max");
		DTPSolverMain.doTrials(p, base, -1);
		for (String trial : new String[] {"trial_1", "trial_2"}) {
			Path results = base.toPath().resolve(trial + "/msat_max.results");
			List<String> lines = Files.readAllLines(results);
			// Three lines: a header, then one row for each of the two .tsat files in the trial.
			assertEquals(3, lines.size());
			assertTrue(lines.get(0).startsWith("TestName\tStatus"));
			assertEquals(1, lines.stream().filter(l -> l.contains("a.tsat\tSOLVED\ttrue")).count());
			assertEquals(1, lines.stream().filter(l -> l.contains("b.tsat\tNO_SOLN")).count());
		}
		// trial_1 already holds its results file, so running the trial again yields null instead
		// of a new result.
		assertNull(DTPSolverMain.execTrial(p, new File(base, "trial_1"), -1));
	}

	@Test
	public void tsatGivesStatusOnlyInEachMode() {
		for (String mode : new String[] {"def", "fast", "opt"}) {
			DTPProcess p = load("TSAT", mode);
			assertEquals(Status.SOLVED, DTPSolverMain.solveDTP(p, SAT, -1));
			// TSAT reports only a status, so even a SOLVED run leaves no solution.
			assertNull(p.getSolution());
			assertEquals(Status.NO_SOLN, DTPSolverMain.solveDTP(p, UNSAT, -1));
		}
	}

	@Test
	public void yicesModelIsCheckedAgainstTheTsatFile() throws Exception {
		DTPProcess p = load("yices", "def");
		assertEquals(Status.SOLVED, DTPSolverMain.solveDTP(p, new File("examples/sat.ys"), -1));
		assertTrue(p.verified());
		// The model has one entry for each of the three variables in sat.ys.
		assertEquals(3, p.getSolution().size());

		File ys = tmp.newFile("u.ys");
		// Adding the two constraints gives 0 <= -1, so the problem has no solution. u.tsat shares
		// the base name of u.ys, which lets the verifier find it.
		Files.writeString(ys.toPath(), "(define a::real)\n(define b::real)\n"
				+ "(assert (<= (- a b) -1/2))\n(assert (<= (- b a) -1/2))\n(check)\n");
		Files.writeString(tmp.newFile("u.tsat").toPath(), "a-b<=-0.5 ^ b-a<=-0.5\n");
		assertEquals(Status.NO_SOLN, DTPSolverMain.solveDTP(p, ys, -1));
		assertFalse(p.verified());
	}

	@Test
	public void unknownSolversModesAndOptionsAreRefused() {
		// TSAT does not accept max, yices does not accept min, and CPLEX is not a known solver.
		String[][] bad = {{"TSAT", "max"}, {"yices", "min"}, {"CPLEX", "def"}};
		for (String[] b : bad) {
			try {
				DTPSolverMain.loadDTPSolver(b[0], b[1], OPTS);
				fail(b[0] + " " + b[1]);
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			// With an empty parameter map, the unknown flag -x must be refused.
			DTPSolverMain.parseArgs(new java.util.HashMap<String, DTPSolverMain.CMD_Param>(), new String[] {"-x", "f"});
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
