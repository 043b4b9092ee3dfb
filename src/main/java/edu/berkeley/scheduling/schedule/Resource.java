/*
 * Records which scheduling tasks share one resource, checks that their assigned time intervals are
 * pairwise disjoint, and writes DIMACS-style CNF clauses that forbid any two of them from
 * overlapping. Tasks join through addDependentOp, which keeps duplicates out; consistentUse and
 * encodeAsCNF then both walk every unordered pair of that list.
 */
package edu.berkeley.scheduling.schedule;

import edu.berkeley.circuitlogic.SATEngine.CNFConverter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class Resource implements Iterable<SchedulingTask> {
  public final int index;
  protected ArrayList<SchedulingTask> users;
  
  public Resource(int id) {
    index = id;
    users = new ArrayList<SchedulingTask>();
  }
  
  public boolean addDependentOp(SchedulingTask op) {
    // contains uses SchedulingTask.equals, so a different task object with the same name also
    // counts as a duplicate and returns false.
    if (users.contains(op)) return false;
    users.add(op);
    return true;
  }
  
  public boolean consistentUse() {
    for (int i = 0; i < users.size()-1; i++) {
      SchedulingTask check = users.get(i);
      for (int j = i+1; j < users.size(); j++) {
        if (SchedulingTask.overlaps(check, users.get(j))) return false;
      }
    }    
    return true; //passed
  }
  
  public final SchedulingTask getUser(int ind) {
    return users.get(ind);
  }
  
  @Override
  public final Iterator<SchedulingTask> iterator() {  
    return users.iterator();
  }
  
  public final int size() {
    return users.size();
  }
  
  /** Encodes the fact that no two operations using this resource may overlap in time,
   *  and returns how many SAT-Variables and Clauses it added.
   *  **/  
  public int[] encodeAsCNF(int displacement, int numBits, PrintWriter out) {
    int orig = displacement;
    int numClauses = 0;
    for (int i = 0; i < users.size(); i++) {
      for (int j = i+1; j < users.size(); j++) {
        
        SchedulingTask x = users.get(i);
        SchedulingTask y = users.get(j);
        // Durations are rounded to the nearest integer by adding 0.5 and truncating, e.g. 2.6
        // becomes 3 and 2.4 becomes 2.
        final int z_x = (int)(x.duration()+0.5);
        final int z_y = (int)(y.duration()+0.5);
        
        assert(z_x >= 0 && z_y >= 0);
        if (CNFConverter.DEBUG) out.println("c Resource "+index+": "+"Variables "+x.name()+", "+y.name());
        if (CNFConverter.DEBUG) out.println("c X_"+x.name()+" - X_"+y.name()+" >= "+z_y);
        // info[0] == variables added, info[1] == clauses added
        int info[] = CNFConverter.TCasCNF(displacement, numBits, x, y, z_y, out);        
        displacement += info[0];
        numClauses += info[1];
        // c_y and d_y are the two highest-numbered variables the first TCasCNF call added; they
        // must be read from displacement before the second call advances it again.
        final int c_y = displacement;
        final int d_y = displacement-1;

        if (CNFConverter.DEBUG) out.println("c X_"+y.name()+" - X_"+x.name()+" >= "+z_x);
        info = CNFConverter.TCasCNF(displacement, numBits, y, x, z_x, out);
        displacement += info[0];
        numClauses += info[1];
        final int c_x = displacement;
        final int d_x = displacement-1;
        
        // The four clauses below are the CNF expansion of (c_x AND d_x) OR (c_y AND d_y), the
        // disjunction of the two orderings printed by the debug line.
        if (CNFConverter.DEBUG) out.println("c X_"+x.name()+" - X_"+y.name()+" >= "+z_y+" OR X_"+y.name()+" - X_"+x.name()+" >= "+z_x);
        // (c_x || c_y)
        out.println(c_x + " " + c_y +" 0");
        // (c_x || d_y)
        out.println(c_x + " " + d_y +" 0");
        // (d_x || c_y)
        out.println(d_x + " " + c_y +" 0");
        // (d_x || d_y)
        out.println(d_x + " " + d_y +" 0");
        numClauses += 4;
                       
        // Extra clauses are written only when at least one rounded duration is nonzero; two
        // zero-length tasks get only the four clauses above.
        if (z_x!=0 || z_y!=0) {
          // (¬c_x || ¬d_x || ¬c_y || ¬d_y)
          out.println( (-c_x) + " " + (-d_x) + " " + (-c_y) + " " + (-d_y) + " 0" );
          // (¬d_y || ¬d_x)
          out.println( (-d_y) + " " + (-d_x) + " 0" );
          numClauses += 2;
        }
        if (z_x>0) {
          // (¬d_x || ¬c_x || ¬d_y)
          out.println( (-d_x) + " " + (-c_x) + " " + (-d_y) + " 0" );
          numClauses += 1;
        }
        if (z_y>0) {
          // (¬d_y || ¬c_y || ¬d_x)
          out.println( (-d_y) + " " + (-c_y) + " " + (-d_x) + " 0" );
          numClauses += 1;
        }
      } //for j
    } //for i
    
    // With n users there are n(n-1)/2 pairs and two TCasCNF calls per pair, so this expects each
    // call to add 2*numBits variables; e.g. 3 users and 4 bits give 48.
    assert displacement-orig == 2*users.size()*(users.size()-1)*numBits;
    return new int[]{displacement-orig, numClauses };
  }
  
  @Override
  public String toString() {
    StringBuffer temp = new StringBuffer(String.valueOf(index));
    if (!users.isEmpty()) {
      temp.append(" uses [");
      // Every name but the last gets a trailing comma, so the list reads [1,2,3]; the isEmpty
      // check keeps users.get(-1) from being reached.
      for (int i = 0; i < users.size()-1; i++) {
        temp.append(users.get(i).name()+",");
      }
      temp.append(users.get(users.size()-1).name()+"]");
    }
    return temp.toString();
  } 
}
