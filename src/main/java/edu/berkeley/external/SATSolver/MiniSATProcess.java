/*
 * Runs MiniSat on a .sat file and reads its answer from a separate result file rather than from
 * its output. setOutput must be called before the command is built, since getExecCmd passes
 * outFile as the second argument. reset clears outFile again for the next trial. run drains
 * standard output until the process closes it, then parses outFile with fromFile and sets the
 * status.
 */
package edu.berkeley.external.SATSolver;

import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.circuitlogic.logicmapping.PageMaker;
import edu.berkeley.external.Status;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class MiniSATProcess extends SATProcess {

	/**
	 * Path of the result file MiniSat writes; null until setOutput is called and again after
	 * reset.
	 */
	protected String outFile;

	public MiniSATProcess(Properties props) {
		super(props);
	}

	public void setOutput(String outFN) {
		assert outFN != null;
		outFile = outFN;
	}

	@Override
	public String inputExtension() {
		return "sat";
	}

	@Override
	protected void run(Process externProc) {
		BufferedReader read = new BufferedReader(new InputStreamReader(externProc.getInputStream()));
		try {
			String line = null;
			// Reading to the end keeps the process from stalling on a full output pipe and waits
			// for it to finish writing.
			while ((line = read.readLine()) != null) {
				// Drain the process output; results are read from outFile
			}
			BufferedReader res = new BufferedReader(new FileReader(outFile));

			// A killed run keeps its KILLED status, and no solution is parsed.
			if (status != Status.KILLED) {
				soln = fromFile(res);
				if (soln == null) {
					status = Status.NO_SOLN;
				} else {
					status = Status.SOLVED;
				}
			}
			res.close();
		} catch (IOException e) {

		}
	}

	@Override
	protected String getExecName(Properties opts) {
		String osName = System.getProperty("os.name");
		String ret = null;
		if (osName.indexOf("Windows") != -1) {
			ret = opts.getProperty("MSAT_win_path") + opts.getProperty("MSAT_win_exe");
		} else {
			ret = opts.getProperty("MSAT_lin_path") + opts.getProperty("MSAT_lin_exe");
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
		return "";
	}

	@Override
	protected String getExecCmd(String inputFile) {
		return EXE + OPT + " " + inputFile + " " + outFile;
	}

	@Override
	protected void reset() {
		super.reset();
		outFile = null;
	}

	/**
	 * Expects a first line of "SAT" and a second line of signed literals ending in 0. For example,
	 * "1 -2 3 0" gives three variables: 0 true, 1 false and 2 true. Any other first line returns
	 * null.
	 */
	private static SATAssignment fromFile(BufferedReader stream) throws IOException {
		String line = stream.readLine();
		if ("SAT".equalsIgnoreCase(line)) {
			String nl = stream.readLine();
			String[] numbs = nl.split("\\s+");
			long numVars = numbs.length - 1;
			assert Integer.parseInt(numbs[numbs.length - 1]) == 0;
			boolean[][] vars = PageMaker.core.allocateBPages(numVars);
			for (int i = 0; i < numbs.length - 1; i++) {
				long assign = Long.parseLong(numbs[i]);
				// Literal k maps to variable index |k|-1, which PageMaker splits into a page and
				// an offset within it.
				int pg = PageMaker.core.getPage(Math.abs(assign) - 1);
				int off = PageMaker.core.getPageOffset(Math.abs(assign) - 1);
				vars[pg][off] = (assign > 0 ? true : false);
			}
			return new SATAssignment(vars, numVars);
		} else {
			return null;
		}
	}

}
