/*
 * Holds a scheduling problem as a list of tasks and a list of resources, and works with it three
 * ways: checking a given assignment of start times, solving ordering and time windows as shortest
 * paths over a difference-constraint graph, and writing the whole problem as a CNF file for a SAT
 * solver. fromFile fills task windows, resource needs and orderings from text and then sets
 * NUM_BITS, the bit width writeAsCNF and the task variable numbering depend on. Start times enter
 * through setAssignment and are then judged by isPlausible and isSatisfied.
 */
package edu.berkeley.scheduling.schedule;

import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleMatrix1D;

import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.circuitlogic.NumericVariableAssignment;
import edu.berkeley.circuitlogic.SATEngine.CNFConverter;
import edu.berkeley.circuitlogic.SATEngine.TemporalClausinator;
import edu.berkeley.misc.graph.CycleDetector;
import edu.berkeley.misc.graph.ShortestPaths;
import edu.berkeley.misc.graph.WeightedDirectedGraph;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents both the list of schedulable tasks and the resources they may use.
 */
public class Schedule {

  protected ArrayList<SchedulingTask> operations;
  protected ArrayList<Resource> resources;
  
  /**
   * Bits used for each task's start time in the CNF encoding; within this class it is set only by
   * fromFile, from the largest latest start time.
   */
  protected int NUM_BITS;

    /**
   * Creates a schedule with numOps operations and numResources resources.
   * @param numOps the number of operations to be scheduled
   * @param numResources The number of resources available
   */
  public Schedule(int numOps, int numResources) {
    operations = new ArrayList<SchedulingTask>(numOps);
    // Tasks get ids 1..numOps because SchedulingTask requires a positive id, so the task at list
    // position i is named i+1; resources are numbered from 0.
    for (int i = 0; i < numOps; i++) operations.add(new SchedulingTask(i+1));
    
    resources = new ArrayList<Resource>(numResources);
    for (int i = 0; i < numResources; i++) resources.add(new Resource(i));
  }
    
  public DoubleMatrix1D findSTAssignment() {
    WeightedDirectedGraph st = simpleTemporal();
    // Distances are measured from node 0, the time-origin node of simpleTemporal; a null result is
    // taken as no consistent schedule.
    ShortestPaths.PredecessorNode[] temp = ShortestPaths.shortestDists(st, 0, null);
    if (temp==null) return null; //no soln
    // Node 0 is dropped, so graph node k+1 (the task at list position k) lands in entry k; e.g.
    // node 3 goes to entry 2.
    DoubleMatrix1D ret = DoubleFactory1D.dense.make(temp.length-1);
    for (int v = 1; v < temp.length; v++) {
      ret.setQuick(v-1, temp[v].shortestPathEstimate);
    }
    return ret;
  }
  
  
  public void setAssignment(DoubleMatrix1D values) {
    // A null argument clears every start time to NaN, which SchedulingTask treats as unassigned.
    if (values==null) {
      for (int i = 0; i < operations.size(); i++) operations.get(i).assign(Double.NaN);
      return;
    }
    // Values are matched by position: entry i goes to the task named i+1.
    if (values.size()!=operations.size()) throw new IllegalArgumentException("Incorrect number of values");
    for (int i = 0; i < values.size(); i++) {
      operations.get(i).assign(values.getQuick(i));
    }
  }
  
  public void setAssignment(NumericVariableAssignment<String,Number> values) {
    if (values==null) {
      for (int i = 0; i < operations.size(); i++) operations.get(i).assign(Double.NaN);
      return;
    }
    if (values.size()!=operations.size()) throw new IllegalArgumentException("Incorrect number of values");
    // Values are looked up by task name, not position, so the size check only guarantees equal
    // counts, not matching names.
    for (int i = 0; i < values.size(); i++) {
      SchedulingTask task = operations.get(i);
      task.assign(values.get(task.name()).doubleValue());
    }
  }
  
  public static int readInt(SATAssignment assign, int startInd, int endInd) {
    int sum = 0;
    int mult = 1;
    // Bits are read least-significant first over the inclusive range; e.g. variables 5..7 assigned
    // true, false, true give 1 + 4 = 5.
    for (int i = startInd; i <= endInd; i++) {
      if (assign.getAssignment(i)) sum += mult;
      mult = mult*2;
    }
    return sum;
  }

  public List<SchedulingTask> getOps() {
    // Returns the live internal list, so changes through it alter this schedule.
    return operations;
  }
  
  public List<Resource> getRes() {
    return resources;
  }
    
  /**
   * Check part of the correctness conditions associated with the current assignment of values to tasks:
   * specifically:
   * 1. All tasks' durations can fit in the reserved times.
   * 2. There is no cycle in the dependency graph.
   */
  public boolean isPlausible() {
    for (SchedulingTask op : operations) {
      if (!op.feasible()) return false;
    }
    if (orderCycle()) return false;
    return true;
  }
  
  /**
   * Check whether all constraints are currently satisfied.
   * @return true if all the constraints on the current assignment are meet: that is:
   * 1. All tasks have been assigned times, within their releases and due dates.
   * 2. All dependencies between tasks are met.
   * 3. All tasks using a particular resource have non-overlapping times assigned.
   */
  public boolean isSatisfied() {
    if (opConsistent() && resConsistent()) return true;
    return false;
  }
  
  /** Check each constraint / non-overlap constraint. **/
  public final boolean opConsistent() {
    for (SchedulingTask op : operations) if (!op.isSatisfied()) return false; 
    return true;
  }
  public final boolean resConsistent() {
    for (Resource res : resources) if (!res.consistentUse()) return false;
    return true;
  }
  
  @Override
  public String toString() { 
    StringBuffer temp = new StringBuffer("");
    temp.append("OPERATIONS:\n");
    for (SchedulingTask op : operations) {
      temp.append(op.toString());
      temp.append("\n");
    }
    temp.append("\nRESOURCES:\n");
    for (Resource res : resources) {
      temp.append(res.toString());
      temp.append("\n");
    }
    return temp.toString();
  }
  
  public TemporalClausinator getClausinator(boolean useUnitProp) {
    TemporalClausinator tc = new TemporalClausinator(operations, useUnitProp);
    for (Resource r : resources) tc.addResource(r);
    return tc;
  }
  
  public void writeAsCNF(String fileName) throws IOException {
    int numVariables = operations.size() * NUM_BITS; //variables 1..operations.size()*NUM_BITS hold the task start times
    int numClauses = 0;
    
    // This first pass writes every clause only to learn the final variable and clause counts; the
    // file is overwritten below.
    PrintWriter out = new PrintWriter(fileName);

    for (SchedulingTask op : operations) {
      // X_i <= D_i - duration where D_i is due date.
      // X_i >= R_i where R_i is release date.
      int[] info = CNFConverter.bound(numVariables, NUM_BITS, op, (int)(op.min()+0.5), (int)(op.max()+0.5), out);
      // Each encoder is handed the highest variable number used so far and reports how many it
      // added, so the counter must advance before the next call.
      numVariables += info[0];
      numClauses += info[1];

      // ordering constraints for tasks that must follow op
      Iterator<SchedulingTask> after = op.before();
      while (after.hasNext()) {
        info = CNFConverter.xBeforeY(numVariables, NUM_BITS, op, after.next(), out);
        numVariables += info[0];
        numClauses += info[1];
      }
    }
    for (Resource res : resources) {
      int[] info = res.encodeAsCNF(numVariables, NUM_BITS, out);
      numVariables += info[0];
      numClauses += info[1];
    }
    out.close();
    
    // rewrite the file, now with the header holding the counts
    out = new PrintWriter(fileName);
    // The header must precede all clauses, but its counts are known only after encoding, so the
    // encoding runs twice and this pass must make the same calls in the same order for the header
    // to match.
    out.println("p cnf "+numVariables+" "+numClauses);

    // Resetting the counter makes this pass number auxiliary variables exactly as the first pass
    // did.
    numVariables = operations.size() * NUM_BITS;
    for (SchedulingTask op : operations) {
      // X_i <= D_i - duration where D_i is due date.
      // X_i >= R_i where R_i is release date.
      int[] info = CNFConverter.bound(numVariables, NUM_BITS, op, (int)(op.min()+0.5), (int)(op.max()+0.5), out);
      numVariables += info[0];
      numClauses += info[1];

      // ordering constraints for tasks that must follow op
      Iterator<SchedulingTask> after = op.before();
      while (after.hasNext()) {
        info = CNFConverter.xBeforeY(numVariables, NUM_BITS, op, after.next(), out);
        numVariables += info[0];
        numClauses += info[1];
      }
    }
    for (Resource res : resources) {
      int[] info = res.encodeAsCNF(numVariables, NUM_BITS, out);
      numVariables += info[0];
    }
    out.close();
  }
  
  
  public static Schedule fromFile(BufferedReader stream, int numOps, int numRes) throws IOException {
    Schedule ret = new Schedule(numOps, numRes);
    String line;
    while ((line = stream.readLine()) != null) {
      String cmd;
      int eqPos = line.indexOf('=');
      int commaPos = line.indexOf(',');
      int leftPos = line.indexOf('(');
      int rightPos = line.indexOf(')');            
      // Each line needs parentheses and exactly one of '=' or ','; '=' selects the task-attribute
      // form and ',' the pair form.
      if (leftPos==-1 || rightPos==-1) {
        throw new IllegalStateException("Cannot find ()");
      }
      if (eqPos==-1 && commaPos==-1) {
        throw new IllegalStateException("Improper command format with = or ,");
      }
      if (eqPos!=-1 && commaPos!=-1) {
        throw new IllegalStateException("Improper command format with = or ,");
      }
      if (eqPos != -1) {
        // form "cmd(ind) = val"
        cmd = line.substring(0,leftPos).trim();
        // Indices in the file are 0-based list positions, so "length(0) = 5" sets the duration of
        // the task named "1".
        int ind = Integer.parseInt(line.substring(leftPos+1,rightPos).trim());
        double val = Double.parseDouble(line.substring(eqPos+1).trim());
        assert(ind >= 0 && ind < ret.operations.size());
        if (cmd.equalsIgnoreCase("length")) ret.operations.get(ind).setDuration(val);
        else if (cmd.equalsIgnoreCase("release"))ret.operations.get(ind).setReleaseTime(val);
        else if(cmd.equalsIgnoreCase("due")) ret.operations.get(ind).setDueTime(val);
        else throw new IllegalStateException("Operation Syntax error: "+cmd);
      } else {
        // form "cmd(ind,ind2)"
        cmd = line.substring(0,leftPos).trim();
        int ind = Integer.parseInt(line.substring(leftPos+1,commaPos).trim());
        int ind2 = Integer.parseInt(line.substring(commaPos+1,rightPos).trim());
        if (cmd.equalsIgnoreCase("needs")) {
          assert(ind >= 0 && ind < ret.operations.size());
          assert(ind2 >= 0 && ind2 < ret.resources.size());
          ret.operations.get(ind).addResource(ind2);
          // The task records the resource even when the resource already lists the task; only the
          // resource side rejects the duplicate, printing a message.
          if (!ret.resources.get(ind2).addDependentOp(ret.operations.get(ind))) System.out.println("Duplicate Resource Constraint!");
        } else if (cmd.equalsIgnoreCase("before")) {
          assert(ind >= 0 && ind < ret.operations.size());
          assert(ind2 >= 0 && ind2 < ret.operations.size());
          // before(a,b) puts task b in the list of tasks that a must finish before.
          ret.operations.get(ind).forceBefore(ret.operations.get(ind2));
        }
        else throw new IllegalStateException("Operation Syntax error: "+cmd);
      }
    }
    //find the largest latest start time
    double max = 0.0;
    for (SchedulingTask op : ret.operations) {
      if (op.max() > max) max = op.max();
    }
    assert(max > 0.0);
    
    //number of bits needed to represent max
    ret.NUM_BITS = (int) (Math.log(max)/Math.log(2.0) + 1.0);
    // All tasks share one width, so bitIndex numbers the start-time bits of the task with id k
    // from (k-1)*NUM_BITS+1 through k*NUM_BITS.
    for (SchedulingTask op : ret.operations) {
      op.setBitSize(ret.NUM_BITS);
    }
    
    return ret;
  }
  
  
  private boolean orderCycle() {
    double[][] constraints = new double[operations.size()][];
    for (int i = 0; i < constraints.length; i++) {
      constraints[i] = new double[operations.size()];
      for (int j = 0; j < constraints[i].length; j++) constraints[i][j] = Double.NaN;
    }
    for (int i = 0; i < operations.size(); i++) {
      Iterator<SchedulingTask> successors = operations.get(i).before();
      while (successors.hasNext()) {
        SchedulingTask next = successors.next();
        if (!operations.contains(next)) throw new IllegalStateException("Unable to find a referenced SchedulingTask within the Schedule");
        // An edge i to j with weight 1.0 means task i must finish before task j; all other cells
        // stay NaN, and indexOf matches by name through SchedulingTask.equals.
        constraints[i][operations.indexOf(next)] = 1.0;
      }
    }
    WeightedDirectedGraph orderGraph = new WeightedDirectedGraph(constraints);
    return CycleDetector.hasCycle(orderGraph);
  }

  

  public WeightedDirectedGraph simpleTemporal() {
    double[][] constraints = new double[operations.size()+1][];
    // Node 0 stands for time zero and the task at list position i is node i+1, so the matrix is
    // one larger than the task count.
    for (int i = 0; i < constraints.length; i++) {
      constraints[i] = new double[operations.size()+1];
      for (int j = 0; j < constraints[i].length; j++) constraints[i][j] = Double.NaN;
    }
    for (int i = 0; i < operations.size(); i++) {
      SchedulingTask op = operations.get(i);
      // Reading an edge u to v with weight w as X_v - X_u <= w, this edge gives X_op <= max() and
      // the reverse edge gives X_op >= min(); e.g. release 2, due 10, duration 3 yield weights 7
      // and -2.
      constraints[0][i+1] = op.max();
      constraints[i+1][0] = -op.min();
      Iterator<SchedulingTask> successors = op.before();
      while (successors.hasNext()) {
        SchedulingTask next = successors.next();
        if (!operations.contains(next)) throw new IllegalStateException("Unable to find a referenced SchedulingTask within the Schedule");
        // The edge from the successor back to op with weight -duration encodes X_next >= X_op +
        // duration, so the successor starts only after op finishes.
        constraints[operations.indexOf(next)+1][i+1] = -op.duration();
      }
    }
    return new WeightedDirectedGraph(constraints);
  }
    
}
