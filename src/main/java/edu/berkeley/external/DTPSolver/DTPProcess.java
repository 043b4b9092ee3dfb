/*
 * Base for external DTP solvers, adding getSolution, which gives a variable-to-number assignment
 * after a completed run or null when there is none.
 */
package edu.berkeley.external.DTPSolver;

import edu.berkeley.circuitlogic.NumericVariableAssignment;
import edu.berkeley.external.RecordableProcess;
import edu.berkeley.misc.stats.StatGenerator;

import java.util.Properties;

public abstract class DTPProcess extends RecordableProcess {
  protected DTPProcess(Properties props, StatGenerator recordMaker) {
    super(props, recordMaker);
  }
  
  public abstract NumericVariableAssignment<String, ? extends Number> getSolution();
}
