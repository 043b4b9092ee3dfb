package edu.berkeley.scheduling.schedule;

import cern.colt.list.IntArrayList;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class allows one to store a task to be scheduled in numeric time, and to determine whether
 * that task meets the constraints which bind it. Each is associated with a unique natural number index
 * that identifies it to use in Schedule.
 * see Schedule
 */
public class SchedulingTask {

  /**
   * Also the base for the task's SAT variable numbers in bitIndex; must be positive.
   */
  public final int index; // Makes sure each operation is unique.
  public int numBits;
  protected final String name;
  
  protected double duration;
  
  protected double releaseTime;
  protected double dueTime;
  
  protected IntArrayList resources;
  /**
   * Despite the field name, holds tasks that must start after this one completes.
   */
  protected ArrayList<SchedulingTask> before; // Keeps the list of operations to complete before
    
  protected double startTime;
  
  /**
   * Make an operation that can be scheduled.
   * @param id The positive index of this task.
   */
  public SchedulingTask(int id) {
    assert(id > 0);
    index = id;
    name = String.valueOf(id);
    // Default width; fromFile replaces it with the schedule-wide value.
    setBitSize(16);
    duration = 0.0;
    releaseTime = Double.NEGATIVE_INFINITY;
    dueTime = Double.POSITIVE_INFINITY;
    resources = new IntArrayList();
    before = new ArrayList<SchedulingTask>();    
    startTime = Double.NaN;
  }
  
  public void setBitSize(int bits) {
    assert bits > 0;
    numBits = bits;
  }
  
  /**
   * Returns the SAT variable number of the given bit (1..numBits) of this task's start time.
   */
  public int bitIndex(int bit) {
    assert(bit > 0 && bit <= numBits);
    // Task 1 uses variables 1..numBits, task 2 numBits+1..2*numBits; e.g. index 3, 16 bits, bit 2
    // gives 34.
    return (index-1)*numBits+bit;
  }
  
  
  
  public void forceBefore(SchedulingTask op) { before.add(op);}
  public Iterator<SchedulingTask> before() { return before.iterator();}
  
  public void addResource(int resource) { resources.add(resource); }
  
  /**
   * Holds when the window [release, due] is non-empty and long enough for a non-negative duration;
   * default infinite bounds fail this because infinity minus infinity is NaN.
   */
  public boolean feasible() {
    if (duration < 0.0) return false;
    if (dueTime >= releaseTime && duration <= dueTime - releaseTime) return true;
    return false;
  }
  
      
  public final void assign(double start) { startTime = start;  }

  public String name() { return name; }
  
  public final boolean isAssigned() { return !Double.isNaN(startTime); }
  
  public final boolean isSatisfied() {
    if (timingSatisfied() && orderSatisfied()) return true; 
    return false;
  }
  
  /** Check we meet the [release,due] constraint. **/
  public final boolean timingSatisfied() { 
    if (isAssigned() && startTime >= releaseTime && startTime+duration <= dueTime) return true;
    return false;
  }

  /** Check we meet our partial order constraint. **/
  public final boolean orderSatisfied() { 
    if (!isAssigned()) return false; //we are not assigned
    for (SchedulingTask op : before) {
      if (!op.isAssigned()) return false;
      if (!completesBefore(this, op)) return false;
    }
    return true;
  }
  
  public final double min() { return releaseTime; }
  /**
   * Latest start time; infinite when no due time is set.
   */
  public final double max() { return dueTime-duration; }
  public final void setReleaseTime(double time) { releaseTime = time; }  
  public final double release() { return releaseTime; }  
  public final void setDueTime(double time) { dueTime = time; }  
  public final double due() { return dueTime; }
  public final void setDuration(double time) { duration = time; }
  public final double duration() { return duration; }

  @Override
  public String toString() {
    StringBuffer temp = new StringBuffer(name()+" = {");
    temp.append(startTime+" in ["+releaseTime+","+dueTime+"] lasting "+duration );
    if (!before.isEmpty()) {
      temp.append(" before <");
      for (int i = 0; i < before.size()-1; i++) {
        temp.append(before.get(i).name()+",");
      }
      temp.append(before.get(before.size()-1).name()+">");
    }
    if (!resources.isEmpty()) {
      temp.append(" using <");
      for (int i = 0; i < resources.size()-1; i++) {
        temp.append(resources.get(i)+",");
      }
      temp.append(resources.get(resources.size()-1)+">");
    }
    temp.append("}");
    return temp.toString();    
  }
  
  // two tasks are equal when their names match
  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof SchedulingTask) {
      SchedulingTask op = (SchedulingTask) obj;
      return (op.name.equals(name));
    }
    return false;
  }
  
  /** True if both operations have been assigned and their time intervals overlap **/
  public static final boolean overlaps(SchedulingTask a, SchedulingTask b) {
    // Unassigned tasks are never reported as overlapping.
    if (!a.isAssigned() || !b.isAssigned()) return false;  
    if (completesBefore(a,b) || completesBefore(b,a)) return false;
    return true;
  }
  
  public static final boolean completesBefore(SchedulingTask a, SchedulingTask b) {
    // Back-to-back intervals, where b starts exactly when a ends, count as completing before.
    if (a.isAssigned() && b.isAssigned() && b.startTime >= a.startTime + a.duration ) return true;
    return false;
  }
}
