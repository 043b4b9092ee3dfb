/*
 * Runs an external solver executable on a DTP file in one of three search modes. The constructor
 * prepends mode flags to the options set by the base constructor. getExecCmd records the input
 * file and launches the executable without naming it. run(Process) then streams that file into the
 * process's standard input and parses the last non-empty output line into status, timings and a
 * check count, which getTrialRec reports.
 */
package edu.berkeley.external.DTPSolver;

import edu.berkeley.circuitlogic.NumericVariableAssignment;
import edu.berkeley.circuitlogic.logicmapping.Value;
import edu.berkeley.external.Status;
import edu.berkeley.misc.stats.StatGenerator;
import edu.berkeley.misc.stats.TrialStatistic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

public class TSATProcess extends DTPProcess {
  protected TSAT_MODE mode;
  
  protected double searchTime, totalTime;
  protected int checks;
  protected File pipe;
  
  public enum TSAT_MODE {TSAT, TFAST, TOPT};
  
  /**
   * The base constructor has already set OPT from getExecOpts, so the mode flags are prefixed to
   * it, e.g. TFAST with OPT " -t 60" yields " -s jf  -t 60".
   */
  public TSATProcess(Properties props, TSAT_MODE mode) {
    super(props, new StatGenerator("TestName", "Status", "ExternalTime", "SearchTime", "TotalTime", "ConsistChecks"));
    this.mode = mode;
    switch(mode) {
    case TSAT: break;
    case TFAST:
      OPT = " -s jf " + OPT;
      break;
    case TOPT:
      OPT = " -s eit2 " + OPT;
      break;
    default:
      throw new IllegalStateException("Unknown TSAT Mode");
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void run(Process externProc) {
    assert(pipe != null);
    OutputStream out = externProc.getOutputStream();
    try {
      FileInputStream get = new FileInputStream(pipe);
      for(int byteRead = get.read(); byteRead != -1; byteRead = get.read()) {
        out.write(byteRead);
      }
      get.close();
      // Closing the output stream ends the process's standard input, so it sees the end of the
      // file.
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
      System.exit(-1);
    }
    
    BufferedReader read = new BufferedReader(new InputStreamReader(externProc.getInputStream()));
    try {
      String line = read.readLine();
      
      String result = null;
      // Only the last non-empty line is kept; it is expected to hold four whitespace-separated
      // fields.
      while(line != null) {
        if(!line.equals("")) result = line;
        line = read.readLine();
      }
      if(result != null) {
        String [] res = result.split("\\s+");
        assert(res.length == 4);
        // For example "1 0.02 0.05 37" gives SOLVED, a search time of 0.02, a total time of 0.05
        // and 37 checks; a first field not starting with 1 gives NO_SOLN.
        if(res[0].charAt(0) == '1') status = Status.SOLVED;
        else status = Status.NO_SOLN;
        searchTime = Double.parseDouble(res[1]);
        totalTime = Double.parseDouble(res[2]);
        checks = Integer.parseInt(res[3]);
      } else
        status = Status.FAILED;
    } catch (IOException e) {}
  }
  
  protected String getExecName(Properties opts) {
    String osName = System.getProperty("os.name");
    String ret = null;
    if( osName.indexOf("Windows") != -1 ) {
      return "No WIN exe";
    } else {
      ret = opts.getProperty("TSAT_lin_path") + opts.getProperty("TSAT_lin_exe");
      File verifier = new File(ret);
      if(!verifier.exists()) {
        System.out.println("Unable to find required executables: " + ret);
        System.exit(-1);
      }
      return ret;
    }
  }
  
  /**
   * TSAT_cutoff adds -t with its value, and TSAT_integers equal to true in any letter case adds
   * -i.
   */
  protected String getExecOpts(Properties opts) {
    String ret = "";
    
    if(opts.containsKey("TSAT_cutoff"))
      ret += " -t "+opts.getProperty("TSAT_cutoff");
    if(opts.containsKey("TSAT_integers"))
      if(opts.getProperty("TSAT_integers").equalsIgnoreCase("true"))
        ret += " -i ";
    
    return ret;
  }

  public final double getSearchTime() { return searchTime; }
  public final double getTotalTime() { return totalTime; }
  public final int numConsistencyChecks() { return checks; }
  protected String getExecCmd(String inputFile) {
    // The file is not on the command line; run(Process) later feeds it through standard input.
    pipe = new File(inputFile);
    return EXE + OPT;
  }
  
  public String resultsFileName() {
    switch(mode) {
    case TSAT:
      return "tsat";
    case TFAST:
      return "tfast";
    case TOPT:
      return "topt";
    default:
      throw new IllegalStateException("Unknown TSAT Mode");
    }
  }

  public String inputExtension() { return "tsat"; }
  /**
   * NaN and -1 mark values not yet parsed from the output.
   */
  protected void reset() { searchTime = Double.NaN; totalTime = Double.NaN; checks = -1; pipe = null; }
  
  public TrialStatistic getTrialRec() {
    assert(completed());
    return recorder.genTrialRecord(getFileName(), getStatus(), getExecSecs(), getSearchTime(), getTotalTime(), numConsistencyChecks());
  }
  @Override
  public void verify() {
    assert(completed());
    verified = Value.F;
  }

  @Override
  public NumericVariableAssignment<String, ? extends Number> getSolution() {
    assert(completed());
    System.err.println("ERROR: TSAT++ 0.5 does not provide a way to access its solution... only whether it was successful.");
    return null;
  }
}
