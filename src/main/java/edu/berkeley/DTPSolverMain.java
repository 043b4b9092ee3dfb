package edu.berkeley;

import edu.berkeley.external.DTPSolver.CTSATSolver;
import edu.berkeley.external.DTPSolver.CTSATSolver.SAT_SOLVER;
import edu.berkeley.external.DTPSolver.DTPProcess;
import edu.berkeley.external.DTPSolver.TSATProcess;
import edu.berkeley.external.DTPSolver.TSATProcess.TSAT_MODE;
import edu.berkeley.external.DTPSolver.YicesSolver;
import edu.berkeley.external.Status;
import edu.berkeley.misc.ExtensionFilter;
import edu.berkeley.misc.stats.CumlativeStatistic;
import edu.berkeley.misc.stats.TrialStatistic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * The top level class used to invoke various executables from the command line.
 * <p>
 * Allows a DTP solver to be run over a set of test files.
 */
public class DTPSolverMain {

	public enum CMD_Type {
		flag,
		argument
	}
	/**
	 * One mutable holder per option; the value starts as the default and parseArgs overwrites it
	 * in place.
	 */
	public static class CMD_Param{
		public CMD_Type type;
		public String value;
		public CMD_Param(CMD_Type type, String defValue){
			this.type = type;
			this.value = defValue;
		}
	}
	
	
	public static int numBits = 0;

	public static ExtensionFilter extFilter;
	
	/**
	 * Only subdirectories of baseDir are run as trials; plain files directly inside it are
	 * ignored.
	 */
	public static void doTrials(DTPProcess dtpSolver, File baseDir, long timeLimit){
		System.out.println("Starting tests");
		if(baseDir.isDirectory()){
			File[] files = baseDir.listFiles();
			for(File file : files){
				if(file.isDirectory()){
					CumlativeStatistic results = execTrial(dtpSolver, file, timeLimit);
					if(results != null)
						System.out.println(results.summarize());
				}
			}
		}
		else{
			System.out.println("Base directory "+baseDir.getAbsolutePath()+" not found");
		}
		System.out.println("Tests done");
	}
	
	/**
	 * Runs the solver on every matching file in trialDir and writes one line per file to a results
	 * file inside that directory. Returns null when that results file already exists, so rerunning
	 * a batch resumes where it stopped.
	 */
	public static CumlativeStatistic execTrial(DTPProcess dtpSolver, File trialDir, long timeLimit){
		//Skip the folder if its results file already exists
		File outFile = new File(trialDir+File.separator+dtpSolver.resultsFileName()+".results");
		if(!outFile.exists()){
			try {
				System.out.println("Processing "+trialDir.getCanonicalPath());
			} catch (IOException e) {
				System.out.println("Processing "+trialDir.getAbsolutePath());
			}
		
		//Get the list of files in the directory
		File[] files = trialDir.listFiles(extFilter);
		
		//load up the target
		PrintStream results = null;
		try {
			results = new PrintStream(outFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A results file that cannot be opened aborts the whole batch instead of skipping the
			// directory.
			System.exit(-1);
		}
		results.println(dtpSolver.getHeader());
		//run the actual trials
		CumlativeStatistic ret = dtpSolver.getCumulator();
		int count = 0;
		for(File file : files){
			TrialStatistic res = null;
			solveDTP(dtpSolver,file,timeLimit);
			assert dtpSolver.completed();
			res = dtpSolver.getTrialRec();
			results.println(res.toString());
			ret.addTrial(res);
			count++;
			// Prints progress at each 10% step. Integer division makes the printed figure change
			// only when a new tenth is crossed, e.g. with 25 files the 3rd file prints 10% and the
			// 5th prints 20%.
			if((10*(count-1))/files.length < (10*count)/files.length)
				System.out.print("\t"+(10*((10*count)/files.length))+"%");
			
		}
		System.out.println();
		results.close();
		return (ret);
		}
		else
		{
			try {
				System.out.println("Already Processed "+trialDir.getCanonicalPath());
			} catch (IOException e) {
				System.out.println("Already Processed "+trialDir.getAbsolutePath());
			}
		}
		return (null);
	}
	
	/**
	 * Execute a DTP solver on a specific file using the provided time limit.
	 * 
	 * @param solver
	 *            The solver used to solve the DTP.
	 * @param dtpFile
	 *            The file containing the DTP.
	 * @param timeLimit
	 *            The time limit for solving the DTP, in seconds.
	 * @return The status of the solver after verification.
	 */
	public static Status solveDTP(DTPProcess solver, File dtpFile, long timeLimit){
		// Load up and run the solver
		solver.setFile(dtpFile.getAbsolutePath());
		// The solver runs on its own thread so the join below can enforce the time limit.
		Thread runner = new Thread(solver);
		runner.setDaemon(false);
		runner.start();
		try {
			//wait for a timely solution
			if(timeLimit >= 0)
				runner.join(1000*timeLimit);
			//wait for the solver to terminat
			else
				runner.join();
			//Terminate the thread
			solver.kill();
			// The second unbounded join waits for the killed thread to exit, so verify and
			// getStatus never see a solver that is still running.
			runner.join();
			}
		catch (InterruptedException e) {
			System.out.println("Execution Interupted");
			System.exit(-1);
		}
		//Verify the found solution
		solver.verify();
		return solver.getStatus();		
	}
	
	/**
	 * Batch entry point: a directory argument runs doTrials over its subdirectories, and a single
	 * file is solved once. The properties path is fixed here, unlike in CircuitTSAT.
	 */
	public static void main(String[] args) {
		
		long timeLimit = -1;

		HashMap<String, CMD_Param> cmdParams = new HashMap<String, CMD_Param>();
		
		CMD_Param solv = new CMD_Param(CMD_Type.argument, "JeruSAT");
		cmdParams.put("solver", solv);
		
		CMD_Param mode = new CMD_Param(CMD_Type.argument, "max");
		cmdParams.put("mode", mode);
		cmdParams.put("m", mode);
		
		CMD_Param time = new CMD_Param(CMD_Type.argument, ""+timeLimit);
		cmdParams.put("timeout", time);
		cmdParams.put("t", time);
		
		parseArgs(cmdParams, args);
		timeLimit = Long.parseLong(cmdParams.get("timeout").value);
		Properties options = loadProperties("settings"+File.separator+"properties.txt");
		DTPProcess solver = loadDTPSolver(cmdParams.get("solver").value,cmdParams.get("mode").value,options);
		DTPSolverMain.extFilter = new ExtensionFilter(solver.inputExtension());
		
		//PERFORM TESTS, either done on an individual member of a set, or on
		// an entire directory
		File file = new File(args[args.length-1]);
		if(file.isDirectory()){
			doTrials(solver,file,timeLimit);
		}
		else{
			solveDTP(solver,file,timeLimit);
			assert solver.completed();
			System.out.println(solver.getTrialRec());
		}
		//Force the process to terminate.
		System.exit(0);
	}

	/**
	 * Load properties from a file.
	 * 
	 * @param propFile
	 *            A file with a listing of attributes in the Java Properties
	 *            format.
	 * @return A properties object for the file.
	 */
	public static Properties loadProperties(String propFile) {
		Properties ret = new Properties();
		try (FileInputStream in = new FileInputStream(propFile)) {
			ret.load(in);
		} catch (FileNotFoundException e) {
			System.out.println("Properties file not found: " + propFile);
			System.exit(-1);
		} catch (IOException e) {
			System.out.println("Could not load Properties!");
			System.exit(-1);
		}
		
		return ret;
	}

	/**
	 * Parses command line arguments into a map 
	 * (attribute name and corresponding value).
	 * 
	 * @param init 
	 * 		A hashmap containing the paramaters  and thier types.
	 *      This is also where the results of the commandline arguments go.
	 * @param args
	 *          The unparsed arguments
	 */
	public static void parseArgs(HashMap<String, CMD_Param> init,
			String[] args) {

		// Options must come before any positional argument; parsing stops at the first argument
		// that does not start with '-'.
		int i=0;
		//Loop over command input
		while(i < args.length && args[i].charAt(0) == '-'){
			// Option names are lower-cased, so map keys must be lower-case to match.
			String cmdName = args[i].substring(1).toLowerCase();
			if(init.containsKey(cmdName))
			{
				//Flags are set to true, arguments take the next value
				CMD_Param param = init.get(cmdName);
				if(param.type == CMD_Type.flag)
				{
					param.value = "true";
				}
				else
				{
					// Takes the following argument as the value; when the option is last, this
					// index runs past the array and throws.
					param.value = args[++i];
				}
					
			} else
				throw new IllegalArgumentException("Unknown command: "+cmdName); 
			i++;
		}
			
	}
	
	/**
	 * Loads a DTP solver 
	 * @param solverName
	 * 		The name of the solver type
	 * @param mode
	 * 		The mode in which the solver resides
	 * @param opts
	 * 		The encoding options specified by the properties file and this executable.
	 * @return
	 * 		The loaded solver.
	 */
	public static DTPProcess loadDTPSolver(String solverName, String mode, Properties opts){
		DTPProcess solver = null;
		
		if(solverName.equalsIgnoreCase("JeruSAT"))
		{
			if(mode.equalsIgnoreCase("min"))
				solver = new CTSATSolver(opts,SAT_SOLVER.JeruSAT,-1);
			else if(mode.equalsIgnoreCase("max") || mode.equalsIgnoreCase("def"))
				solver = new CTSATSolver(opts,SAT_SOLVER.JeruSAT,-2);
			else
				solver = new CTSATSolver(opts,SAT_SOLVER.JeruSAT,Integer.parseInt(mode));
		}
		else if (solverName.equalsIgnoreCase("MiniSAT")){
			if(mode.equalsIgnoreCase("min"))
				solver = new CTSATSolver(opts,SAT_SOLVER.MiniSAT,-1);
			else if(mode.equalsIgnoreCase("max") || mode.equalsIgnoreCase("def"))
				solver = new CTSATSolver(opts,SAT_SOLVER.MiniSAT,-2);
			else
				solver = new CTSATSolver(opts,SAT_SOLVER.MiniSAT,Integer.parseInt(mode));
		}
		else if(solverName.equalsIgnoreCase("TSAT")){
			
			// TSAT and Yices accept only their named modes, so the default "max" used by the entry
			// points is rejected for them.
			if(mode.equalsIgnoreCase("def"))
				solver = new TSATProcess(opts,TSAT_MODE.TSAT);
			else if(mode.equalsIgnoreCase("fast"))
				solver = new TSATProcess(opts,TSAT_MODE.TFAST);
			else if(mode.equalsIgnoreCase("opt"))
				solver = new TSATProcess(opts,TSAT_MODE.TOPT);
			else
				throw new IllegalArgumentException ("Unknown TSAT mode: "+mode);
		
		} else if(solverName.equalsIgnoreCase("yices")){
			
			if(mode.equalsIgnoreCase("def"))
				solver = new YicesSolver(opts);
			else
				throw new IllegalArgumentException ("Unknown Yices mode: "+mode);
		
		}
		else
			throw new IllegalArgumentException ("Unknown Solver!");
			
		assert solver != null;
		return (solver);	
	}

}
