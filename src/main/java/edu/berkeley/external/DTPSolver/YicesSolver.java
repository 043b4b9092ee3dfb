/*
 * Runs the Yices solver on a DTP encoded in a .ys file, parses its answer, and checks that answer
 * against the same problem read from a matching .tsat file. getExecCmd must run first, because it
 * loads dtpProb. run uses dtpProb to size the assignment, and verify uses it to test the result.
 * run turns the first output line into a Status and, on sat, reads the later lines into soln.
 * verify then marks the trial verified only if that assignment satisfies dtpProb, and getTrialRec
 * reports the outcome as one row.
 */
package edu.berkeley.external.DTPSolver;

import edu.berkeley.DTP.DTP;
import edu.berkeley.DTP.DTPReader;
import edu.berkeley.circuitlogic.NumericVariableAssignment;
import edu.berkeley.circuitlogic.logicmapping.Value;
import edu.berkeley.external.Status;
import edu.berkeley.misc.math.Rational;
import edu.berkeley.misc.stats.StatGenerator;
import edu.berkeley.misc.stats.TrialStatistic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class YicesSolver extends DTPProcess {

	private DTP dtpProb = null;
	private NumericVariableAssignment<String, Number> soln = null;

	/**
	 * The four column names line up, in order, with the four values getTrialRec passes to
	 * genTrialRecord.
	 */
	public YicesSolver(Properties props) {
		super(props, new StatGenerator("TestName", "Status", "DTP_Verified",
				"ExternalTime"));
	}

	@Override
	public TrialStatistic getTrialRec() {
		assert completed();
		return recorder.genTrialRecord(getFileName(), getStatus(), verified(),
				getExecSecs());
	}

	@Override
	public String resultsFileName() {
		return "yices_real";
	}

	@Override
	public String inputExtension() {
		return "ys";
	}

	@Override
	protected String getExecCmd(String inputFile) {
		// Clears any problem and solution from an earlier trial before loading the new one.
		dtpProb = null;
		soln = null;
		try {
			// Replaces the extension after the last dot with .tsat, so "dir/p1.ys" loads
			// "dir/p1.tsat". A read failure ends the JVM.
			int dotPos = inputFile.lastIndexOf('.');
			dtpProb = DTPReader.fromFile(new BufferedReader(new FileReader(
					inputFile.substring(0, dotPos) + ".tsat")));
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		return EXE + OPT + " " + inputFile;
	}

	@Override
	protected String getExecName(Properties opts) {
		String osName = System.getProperty("os.name");
		String ret = null;
		// Picks the Windows or Linux path and executable keys from the os.name system property. If
		// the resulting file does not exist, the JVM ends.
		if (osName.indexOf("Windows") != -1) {
			ret = opts.getProperty("YICES_win_path")
					+ opts.getProperty("YICES_win_exe");
		} else {
			ret = opts.getProperty("YICES_lin_path")
					+ opts.getProperty("YICES_lin_exe");
		}
		File verifier = new File(ret);
		if (!verifier.exists()) {
			System.out.println("Unable to find required executables: " + ret);
			System.exit(-1);
		}
		return ret;
	}

	@Override
	protected String getExecOpts(Properties opts) {
		String ret = "";
		if (opts.containsKey("YICES_cutoff")) {
			// The leading space lets this text sit straight after the executable path. With
			// YICES_cutoff set to 60 it adds " -tm 60".
			ret += " -tm " + opts.getProperty("YICES_cutoff");
		}
		return ret;
	}

	@Override
	protected void reset() {
		dtpProb = null;
		soln = null;
	}

	@Override
	protected void run(Process externProc) {
		BufferedReader read = new BufferedReader(new InputStreamReader(
				externProc.getInputStream()));
		try {
			// All output is buffered first so the first line can be read as the verdict and the
			// rest as assignments.
			StringBuffer output = new StringBuffer();
			for (String line = read.readLine(); line != null; line = read
					.readLine()) {
				output.append(line + '\n');
			}
			String[] lines = output.toString().split("\n");
			Status tmp = null;
			if (lines[0] != null) {
				String result = lines[0].trim();
				// Only "sat" or "unsat", in any case and after trimming, counts as a verdict. Any
				// other first line marks the run FAILED.
				if (result.equalsIgnoreCase("sat")) {
					tmp = Status.SOLVED;
				} else if (result.equalsIgnoreCase("unsat")) {
					tmp = Status.NO_SOLN;
				} else {
					tmp = Status.FAILED;
				}
			} else {
				tmp = Status.FAILED;
			}
			if (tmp == Status.SOLVED) {
				// The assignment is sized by the variable count of the problem loaded in
				// getExecCmd.
				soln = new NumericVariableAssignment<String, Number>(dtpProb
						.numVars());
				// Each assignment line has the form "(= id value)"
				for (int i = 1; i < lines.length; i++) {
					int openP = lines[i].indexOf('(');
					int closedP = lines[i].indexOf(')');
					// Parsing stops at the first line that lacks either parenthesis.
					if (openP == -1 || closedP == -1)
						break;
					String[] res = lines[i].substring(openP + 1, closedP)
							.split("\\s+");
					assert res.length == 3;
					assert res[0].trim().equals("=");
					String id = res[1].trim();
					Number value = null;
					int dp = -1;
					// A value without a slash becomes an Integer if it parses as one, otherwise a
					// Double. A value such as "3/2" becomes Rational(3, 2).
					if ((dp = res[2].indexOf('/')) == -1) {
						try {
							value = Integer.valueOf(res[2]);
						} catch (NumberFormatException e) {
							value = Double.valueOf(res[2]);
						}

					} else {
						int numerator = Integer.valueOf(res[2].substring(0, dp)
								.trim());
						int denominator = Integer.valueOf(
								res[2].substring(dp + 1).trim()).intValue();
						value = new Rational(numerator, denominator);
					}
					soln.put(id, value);
				}
			}
			// Status is assigned once, after all output has been read and parsed.
			status = tmp;
		} catch (IOException e) {

		}
	}

	@Override
	public void verify() {
		if (getStatus() == Status.SOLVED) {
			// Only a SOLVED run whose assignment satisfies the problem is marked T. Every other
			// case is F.
			verified = dtpProb.satisfiedBy(soln) ? Value.T : Value.F;
		} else {
			verified = Value.F;
		}
	}

	@Override
	public NumericVariableAssignment<String, ? extends Number> getSolution() {
		assert completed();
		return soln;
	}

}
