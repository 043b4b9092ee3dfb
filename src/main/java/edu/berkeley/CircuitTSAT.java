/*
 * Runs one TSAT file through a chosen DTP solver from the command line and prints the solution.
 * Options go into a map of CMD_Param defaults that parseArgs fills in place. The map's values then
 * choose the properties file, the time limit, and the solver and encoding mode. The solver's input
 * extension is set on DTPSolverMain's shared static filter before solving. Run statistics go to
 * stderr and the variable assignment goes to stdout.
 */
package edu.berkeley;

import edu.berkeley.DTPSolverMain.CMD_Param;
import edu.berkeley.DTPSolverMain.CMD_Type;
import edu.berkeley.circuitlogic.NumericVariableAssignment;
import edu.berkeley.external.DTPSolver.DTPProcess;
import edu.berkeley.misc.ExtensionFilter;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;

/**
 * The main executable class for CircuitTSAT.
 * <p>
 * CircuitTSAT has numerous command specific options and flags, indicating how
 * the TSAT file should be encoded/solved, and specifies the location of 
 * the properties file for the CircuitTSAT run. 
 */
public class CircuitTSAT{

	public static void main(String[] args) {
		String propFile = "settings" + File.separator + "properties.txt";

		HashMap<String, CMD_Param> cmdParams = new HashMap<String, CMD_Param>();

		CMD_Param solv = new CMD_Param(CMD_Type.argument, "JeruSAT");
		cmdParams.put("solver", solv);

		// Each short alias maps to the same CMD_Param object as its long name, so -m and -mode
		// both set one value.
		CMD_Param mode = new CMD_Param(CMD_Type.argument, "max");
		cmdParams.put("mode", mode);
		cmdParams.put("m", mode);

		// The default "-1" makes solveDTP wait for the solver thread with no time limit, because
		// it only applies a timed join when the limit is zero or more.
		CMD_Param time = new CMD_Param(CMD_Type.argument, "" + -1);
		cmdParams.put("timeout", time);
		cmdParams.put("t", time);

		CMD_Param prop = new CMD_Param(CMD_Type.argument, propFile);
		cmdParams.put("props", prop);
		cmdParams.put("p", prop);

		// Flags default to the empty string, and parseArgs sets them to "true" when they are
		// given.
		CMD_Param stat = new CMD_Param(CMD_Type.flag, "");
		cmdParams.put("stats", stat);
		cmdParams.put("s", stat);

		CMD_Param help = new CMD_Param(CMD_Type.flag, "");
		cmdParams.put("help", help);
		cmdParams.put("h", help);

		// Parsing stops at the first argument that does not start with '-'. An unknown option name
		// throws IllegalArgumentException.
		DTPSolverMain.parseArgs(cmdParams, args);

		// Flags keep their empty default unless given, so only an explicit -h or -help, or no
		// arguments at all, prints the usage.
		if (args.length == 0 || cmdParams.get("help").value.equalsIgnoreCase("true")) {
			help();
			System.exit(0);
		}

		Properties options = DTPSolverMain.loadProperties(cmdParams
				.get("props").value);
		// A timeout that is not a whole number makes Long.parseLong throw NumberFormatException.
		long timeLimit = Long.parseLong(cmdParams.get("timeout").value);
		// For JeruSAT and MiniSAT, "min" becomes depth -1, "max" or "def" becomes -2, and any
		// other mode is parsed as an integer. For example, "-m 3" passes 3.
		DTPProcess solver = DTPSolverMain.loadDTPSolver(
				cmdParams.get("solver").value, cmdParams.get("mode").value,
				options);
		DTPSolverMain.extFilter = new ExtensionFilter(solver.inputExtension());

		// The input file is always taken as the last argument, so a trailing option is read as the
		// file name.
		File file = new File(args[args.length - 1]);
		if (file.isDirectory()) {
			System.err
					.println("Circuit TSAT was not designed to execute on a directory.");
		} else {

			// Runs the solver on its own thread and waits up to timeLimit*1000 ms. It then kills
			// and joins the thread and verifies the result, so the solver has finished when this
			// call returns.
			DTPSolverMain.solveDTP(solver, file, timeLimit);
			assert solver.completed();
			if(cmdParams.get("stats").value.equalsIgnoreCase("true"))
				System.err.println(solver.getTrialRec());
			NumericVariableAssignment<String,? extends Number> soln = solver.getSolution();
			// A null solution means the solver stopped without an assignment, for example when it
			// was killed at the time limit.
			if(soln != null){
				soln.printAssignment(System.out);
			}
			else{
				System.out.println("Solver unable to find solution in "+timeLimit+" seconds.");
			}
			
		}
		//Force the process to terminate.
		System.exit(0);
	}
		
	public static void  help(){
		System.out.println("Main script for running CircuitTSAT.");
		System.out.println("Usage: java CircuitTSAT.java [options] <fileName>");
		System.out.println("Options:");
		System.out.println("\t-solver    <NAME>: specifies the sat-solver used to solve the CNF (Jerusat,MiniSAT)");
		System.out.println("\t-m(ode)    <MODE>: specifies the encoding mode used solving DTPs ('min','max',or a #)");
		System.out.println("\t-t(imeout) <TIME>: specifies the amount of time, in seconds, before CircuitTSAT gives up (a #)");
		System.out.println("\t-p(rops)   <FILE>: specifies the properties file for configuring the CircuitTSAT solver");
		System.out.println("\t-s(tats)         : a flag that indicates that statistics about the run should be printed out.");
		System.out.println("\t-h(elp)          : a flag that prints an execution message and quits.");
		System.out.println("");
		System.out.println("\t<fileName>       : the file specifying the DTP to be solved by CircuitTSAT.");
		System.out.println("");
		System.out.println("File Format:");
		System.out.println("\tThe input file <fileName> should be in the TSAT file format.");
		System.out.println("");
		System.out.println("Output:");
		System.out.println("\tIf the '-stats' option is used, the first line will be a summary of the program's execution.");
		System.out.println("\t\t<IN_FILE_NAME> <STATUS> <CNF_VERIFIED> <DTP_VERIFIED> <PRE-PROCESSING TIME> <SAT-SOLVER TIME> <MODE>");
		System.out.println("\tIf a solution is found by CircuitTSAT, it is output using the Yices format in which");
		System.out.println("\t\teach line contains an assignemnt for one variable.");
		
	}
}
