/*
 * Checks the random DTP generator, the trial result extractor and the verifier's console output.
 * Each test that writes files does so under a JUnit temporary folder.
 */
package edu.berkeley.DTP;

import static org.junit.Assert.*;

import edu.berkeley.misc.ResultExtractor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandDTPTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void seededDTPReadsBackWithTheAskedShape() throws Exception {
		File a = tmp.newFile("a.tsat"), b = tmp.newFile("b.tsat");
		// Both files are built with the same arguments, including 42. Identical text from the two
		// runs shows the output depends only on those arguments.
		assertTrue(RandDTP.buildDTP(a.getPath(), 42, 3, 20, 30, 6));
		assertTrue(RandDTP.buildDTP(b.getPath(), 42, 3, 20, 30, 6));
		assertEquals(Files.readString(a.toPath()), Files.readString(b.toPath()));

		DTP dtp = DTPReader.fromFile(new BufferedReader(new FileReader(a)));
		assertEquals(30, dtp.clauses.length);
		// At most six, not exactly six: the generator may leave a variable unused.
		assertTrue(dtp.numVars() <= 6);
		for (TemporalClause c : dtp.clauses) {
			assertEquals(3, c.literals.length);
			assertFalse(c.containsDuplicates());
			for (TemporalDifference d : c.literals) {
				// No literal relates a variable to itself.
				assertNotEquals(d.X_1, d.X_2);
				assertTrue(Math.abs(d.R.intValue()) <= 20);
			}
		}
	}

	@Test
	public void extractorCopiesEachTrialsResultsUnderItsNewName() throws Exception {
		File exp = tmp.newFolder("exp"), dest = tmp.newFolder("dest");
		for (String trial : new String[] {"trial_1", "trial_2"}) {
			File dir = new File(exp, trial);
			dir.mkdir();
			// Each trial also holds a .tsat file. Because only two entries reach dest, only the
			// results files are copied.
			Files.writeString(new File(dir, "msat_max.results").toPath(), "rows of " + trial);
			Files.writeString(new File(dir, "a.tsat").toPath(), "x1-x2<=1");
		}
		ResultExtractor.extractExperiment(exp, dest);
		assertEquals(2, dest.list().length);
		// The trial name is inserted into the new name and the extension changes, so
		// msat_max.results in trial_2 becomes msat_max_trial_2.dat.
		assertEquals("rows of trial_2", Files.readString(new File(dest, "msat_max_trial_2.dat").toPath()));
	}

	@Test
	public void verifierPrintsItsThreeLines() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The finally block restores System.out even if main throws, so later tests do not write
		// into this buffer.
		System.setOut(new PrintStream(buf));
		try {
			Verifier.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Carriage returns are stripped so the expected text still matches where println ends
		// lines with CRLF.
		assertEquals("Begin Verification\nVerification Statistics:\nVerification Complete!\n", buf.toString().replace("\r", ""));
	}
}
