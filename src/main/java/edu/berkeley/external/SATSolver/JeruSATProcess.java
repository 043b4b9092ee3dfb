/*
 * Runs the JeruSAT solver on a .sat file and reads the assignment it prints directly from its
 * standard output. The executable path and cutoff come from the JSAT_* properties, and
 * verification is inherited from SATProcess.
 */
package edu.berkeley.external.SATSolver;

import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.external.Status;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class JeruSATProcess extends SATProcess {

	public JeruSATProcess(Properties props) {
		super(props);
	}

	@Override
	protected void run(Process externProc) {
		BufferedReader read = new BufferedReader(new InputStreamReader(externProc.getInputStream()));
		try {
			soln = SATAssignment.fromFile(read);
			// The status is set only if the run is not already complete. An assignment that fails
			// to parse, giving null, means NO_SOLN.
			if (!completed()) {
				if (soln == null) {
					status = Status.NO_SOLN;
				} else {
					status = Status.SOLVED;
				}
			}
		} catch (IOException e) {

		}
	}

	@Override
	protected String getExecName(Properties opts) {
		String osName = System.getProperty("os.name");
		String ret = null;
		if (osName.indexOf("Windows") != -1) {
			ret = opts.getProperty("JSAT_win_path") + opts.getProperty("JSAT_win_exe");
		} else {
			ret = opts.getProperty("JSAT_lin_path") + opts.getProperty("JSAT_lin_exe");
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
		if (opts.containsKey("JSAT_cutoff")) {
			// The cutoff value is passed through unchanged after a leading space, e.g. " -cutOff
			// 60".
			ret += " -cutOff " + opts.getProperty("JSAT_cutoff");
		}
		return ret;
	}

	@Override
	protected String getExecCmd(String inputFile) {
		// Unlike the Yices command, the option text follows the input file name here.
		return EXE + " " + inputFile + OPT;
	}

	@Override
	public String inputExtension() {
		return "sat";
	}

}
