/*
 * Solves a DTP file by encoding it as CNF and handing that to an external SAT solver. exec reads
 * the problem, builds a TemporalClausinator under the configured bit policy, writes a DIMACS temp
 * file and runs the chosen solver. run(Process) then waits for that solver, adopts its status and
 * decodes a model into a numeric assignment, which verify, getSolution and getTrialRec read
 * afterwards.
 */
package edu.berkeley.external.DTPSolver;

import edu.berkeley.DTP.DTP;
import edu.berkeley.DTP.DTPReader;
import edu.berkeley.SAT.Problems.Clause;
import edu.berkeley.SAT.Problems.DimacsPrinter;
import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.circuitlogic.NumericVariableAssignment;
import edu.berkeley.circuitlogic.SATEngine.TemporalClausinator;
import edu.berkeley.circuitlogic.logicmapping.Value;
import edu.berkeley.external.SATSolver.JeruSATProcess;
import edu.berkeley.external.SATSolver.MiniSATProcess;
import edu.berkeley.external.SATSolver.SATProcess;
import edu.berkeley.external.Status;
import edu.berkeley.misc.stats.StatGenerator;
import edu.berkeley.misc.stats.TrialStatistic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * A DTPProcess which calls an external SAT solver to do work. 
 *
 */
public class CTSATSolver extends DTPProcess {
  protected SAT_SOLVER satMode;
  protected SATProcess satSolver; /* The friend SAT solver we'll be using. */
  protected int bits; /* -1 will be MIN_BITS, any other negative value MAX_BITS. */
  
  private DTP dtpProb;
  private TemporalClausinator dtpSolver;
  private NumericVariableAssignment<String, Number> assignment;
  
  private boolean useUnitProp;

  public enum SAT_SOLVER {JeruSAT,MiniSAT};
  
  /**
   * A missing or non-true presat_unit_prop turns unit propagation off; the solver wrapper is built
   * once and reused for every file.
   */
  public CTSATSolver(Properties props, SAT_SOLVER solveMode, int bits) {
    super(props, new StatGenerator("TestName", "Status", "DTP_Verified", "CNF_Verified", "EncodeTime", "SATTime", "Encoding_BITS"));
    useUnitProp = Boolean.parseBoolean(props.getProperty("presat_unit_prop"));
    this.satMode = solveMode;
    switch(solveMode) {
    case JeruSAT:
      satSolver = new JeruSATProcess(props);
      break;
    case MiniSAT:
      satSolver = new MiniSATProcess(props);
      break;
    default:
      throw new IllegalStateException("Unknown SAT Solver");
    }
    this.bits = bits;
  }
  
  @Override
  public Process exec(String fileName) {
    dtpProb = null; assignment = null;
    
    try {
      dtpProb = DTPReader.fromFile(new BufferedReader(new FileReader(fileName)));
    }
    catch(IOException e) {
      e.printStackTrace();
      System.exit(-1);
    }
    // Zero or more bits is passed straight through as a fixed encoding width.
    if(bits<0)
      dtpSolver = new TemporalClausinator(dtpProb, bits==-1? TemporalClausinator.BitPolicy.MIN_BITS: TemporalClausinator.BitPolicy.MAX_BITS, useUnitProp);
    else
      dtpSolver = new TemporalClausinator(dtpProb, bits,useUnitProp);
    
    // Write the CNF encoding of dtpProb out to a temp file.
    UUID uuid = UUID.randomUUID();
    // The random UUID keeps temp files of separate runs from colliding; registered files are
    // deleted on the next setFile or at exit.
    String fileBase = "Temp-"+uuid.toString();
    List<Clause> clauses = null;
    long numVars = -1;
    try {
      clauses = dtpSolver.buildCNF();
      numVars = dtpSolver.numVars();
      DimacsPrinter.toDIMACS(new PrintWriter(fileBase+".txt"), clauses, numVars);
      registerTempFile(new File(fileBase+".txt"));
    } catch (IOException e1) {
      e1.printStackTrace();
      System.exit(-1);
    }
    satSolver.setFile(fileBase+".txt");
    // Only MiniSAT gets a separate solution file, which is also registered for removal.
    if(satMode == SAT_SOLVER.MiniSAT) {
      ((MiniSATProcess) satSolver).setOutput(fileBase+".soln");
      registerTempFile(new File(fileBase+".soln"));
    }
    // The solver runs on this thread, so encoding and solving both fall inside this manager's
    // timed interval.
    satSolver.run();
    return satSolver.getExternProc();
  }
  
  public void kill() {
    if(satSolver.running()) {
      satSolver.kill();
      status = Status.KILLED;
    }
  }
  
  @Override
  protected void run(Process externProc) {
    // wait for SAT Solver, then retrieve soln.
    try {
      externProc.waitFor();
    } catch (InterruptedException e) {}
    
    // Polls every 20 ms until the solver wrapper reports a final status.
    while(!satSolver.completed()) {
      try { this.wait(20); } catch (InterruptedException e) {}
    }
    
    // A status that is already final here came from kill(), so KILLED is kept.
    if(!completed())
      status = satSolver.getStatus();
    
    if(getStatus() == Status.SOLVED) {
      SATAssignment soln = satSolver.getSoln();
      assert(soln != null);
      assignment = dtpSolver.interpretAssignment(soln);
    }
  }

  @Override
  public void verify() {
    // The wrapper checks the CNF result; the DTP check tests the decoded assignment against the
    // original problem, and an unsolved run counts as unverified.
    satSolver.verify();
    if(getStatus() == Status.SOLVED)
      verified = (dtpProb.satisfiedBy(assignment)? Value.T : Value.F);
    else
      verified = Value.F;
  }
  
  public NumericVariableAssignment<String, Number> getAssignment() {
    if(getStatus() == Status.SOLVED) {
      SATAssignment soln = satSolver.getSoln();
      return dtpSolver.interpretAssignment(soln);
    } else
      return null;
  }
  
  public String resultsFileName() {
    String ret = "";
    switch(satMode) {
    case JeruSAT:
      ret += "jsat_";
      break;
    case MiniSAT:
      ret += "msat_";
      break;
    default:
      throw new IllegalStateException("Unknown SAT Solver");
    }
    // Gives names such as msat_min for MiniSAT with bits -1, jsat_max for JeruSAT with bits -2, or
    // jsat_8 for bits 8.
    if(bits==-1)
      ret += "min";
    else if(bits<0)
      ret += "max";
    else
      ret += bits;
    return ret;
  }
  
  public String inputExtension() { return "tsat"; }
  protected void reset() { dtpProb = null; dtpSolver = null; }
  
  public TrialStatistic getTrialRec() {
    assert(completed());
    // Values follow the column order given to the StatGenerator in the constructor.
    return recorder.genTrialRecord(getFileName(), getStatus(), verified(), satSolver.verified(), encodeTime(), satTime(), bits);
  }

  @Override protected String getExecName(Properties opts) { return null; }
  @Override protected String getExecOpts(Properties opts) { return null; }
  @Override protected String getExecCmd(String inputFile) { return null; }
  
  /**
   * Encoding time is total seconds minus the solver's, e.g. 3.0 total and 2.2 solving gives about
   * 0.8.
   */
  public final double encodeTime() { return getExecSecs() - satSolver.getExecSecs(); }
  public final double satTime() { return satSolver.getExecSecs(); }

  @Override
  public NumericVariableAssignment<String, ? extends Number> getSolution() {
    assert(completed());
    return assignment;
  }
}
