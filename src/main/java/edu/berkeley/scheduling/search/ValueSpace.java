package edu.berkeley.scheduling.search;

import cern.colt.list.IntArrayList;

import edu.berkeley.scheduling.schedule.SchedulingTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//Utility class to handle propagating constraints
public class ValueSpace
{
  /**
   * Positions in this list, not task.index, address the matrices below.
   */
  protected List<SchedulingTask> operations;
  /**
   * assigned[i][j] is true when operation i is known to come before operation j; the relation is
   * kept transitively closed.
   */
  protected boolean[][] assigned;
  /**
   * One shared Choice object per unordered pair, stored in both [i][j] and [j][i]; the diagonal
   * stays null.
   */
  protected Choice[][] variables;
  
  public ValueSpace(List<SchedulingTask> ops)
  {
    operations = new ArrayList<SchedulingTask>(ops);
    assigned = new boolean[ops.size()][ops.size()];
    variables = new Choice[ops.size()][ops.size()];
    
    for( int i = 0; i < variables.length-1; i++ )
    {
      for( int j = i+1; j < variables.length; j++ )
      {
        Choice tmp = new Choice(operations.get(i), operations.get(j));
        variables[i][j] = tmp;
        variables[j][i] = tmp;
      }
    }
    
    // Seeds the relation with each task's before() successors; any conflict throws from force.
    for( SchedulingTask op : operations )
    {
      Iterator<SchedulingTask> iter = op.before();
      while( iter.hasNext() )
      {
        SchedulingTask after = iter.next();
        boolean success = force( indexOf(op), indexOf(after) );
        assert( success );
      }
    }
  }
  
  public final Choice getChoiceVar(SchedulingTask a, SchedulingTask b)
  {
    assert( operations.contains(a) && operations.contains(b) );
    return variables[indexOf(a)][indexOf(b)];
  }
  
  public final List<Order> getDomain(Choice c)
  {
    int aInd = indexOf(c.a);
    int bInd = indexOf(c.b);
    assert( !assigned[aInd][bInd] && !assigned[bInd][aInd] );
    return c.getDomain();
  }
  
  public final int size()
  {
    return operations.size();
  }
  
  /**
   * Applies the Order to the current problem and propagates through the rest of the ordering relationships
   */
  public ChoicePoint assign( Order orient )
  {
    int aInd = indexOf(orient.first);
    int bInd = indexOf(orient.second);
    
    if( variables[aInd][bInd] == null )
    {
      System.err.println("You have chosen... poorly");
      return null;
    }
    
    ArrayList<Choice> ramifications = new ArrayList<Choice>();
    if( !ramify(aInd,bInd,ramifications) )
    {
      undoChoices(ramifications);
      return null;
    }
    
    return new ChoicePoint( variables[aInd][bInd],ramifications);
  }
  
  /**
   * Fixes i before j and closes the relation: everything after j comes after i, and everything
   * before i comes before j. Fails if j before i is already known.
   */
  protected boolean ramify(int i, int j, ArrayList<Choice> effects)
  {
    if( assigned[j][i])
      return false;

    if(assigned[i][j] )
      return true;
    
    //Set this assignment
    assigned[i][j] = true;
    assigned[j][i] = false;
    // The shared Choice keeps its lower-indexed task as a, so i<j means a goes first.
    variables[i][j].assign( i < j );
    effects.add( variables[i][j] );
    
    //Propagate all of the consequences of the assignment
    //Get ops that are transitively larger than j (who are now transitively larger than i)
    IntArrayList forward = transitiveForward(i, j);
    
    for( int n = 0; n < forward.size(); n++ )
    {
      int k = forward.getQuick(n);
      if( !ramify(i, k,effects) )
        return false;
    }
    
    IntArrayList backward = transitiveBackward(i,j);
    for( int n = 0; n < backward.size(); n++ )
    {
      int k = backward.getQuick(n);
      if( !ramify( k, j,effects) )
        return false;
    }
    return true;
  }
  
  /**
   * Clears both the matrix entry and the Choice; each choice's value must still be set when this
   * is called.
   */
  public void undoChoices(List<Choice> mistakes)
  {
    for( Choice bad : mistakes )
    {
      Order odor = bad.value();
      assigned[indexOf(odor.first)][indexOf(odor.second)] = false;
      bad.unassign();
    }
    return;
  }
  
  /**
   * Forces this order onto the system.
   * Used by the constructor to propagate the partial order of the graph
   */
  protected boolean force(int i, int j)
  {
    
    if( assigned[j][i])
      throw new IllegalStateException("Contradiction Dectected");
    
    if(assigned[i][j] )
      return true;
    
    //Set this assignment
    assigned[i][j] = true;
    assigned[j][i] = false;
    variables[i][j].assign( i < j );
    
    //Propagate all of the consequences of the assignment
    //Get ops that are transitively larger than j (who are now transitively larger than i)
    IntArrayList forward = transitiveForward(i, j);
    
    for( int n = 0; n < forward.size(); n++ )
    {
      int k = forward.getQuick(n);
      if( !force(i, k) )
        return false;
    }
    
    IntArrayList backward = transitiveBackward(i,j);
    for( int n = 0; n < backward.size(); n++ )
    {
      int k = backward.getQuick(n);
      if( !force( k, j) )
        return false;
    }
    
    return true;
  }
  
  
  
  
  /**
   * Get all indices that are larger than j, but NOT included in larger than i
   * 
   * @return An IntArrayList with the new indices
   */
  private IntArrayList transitiveForward(int i, int j)
  {
    IntArrayList ret = new IntArrayList();
    for( int k = 0; k < this.size(); k++ )
    {
      //If we know j is bigger than k, that means i is transitively too (so the check fails)
      if( assigned[j][k] && !assigned[i][k] )
        ret.add(k);
    }
    return ret;
  }
  

  /**
   * Gets all indices that are smaller than i, but NOT included in smaller than j
   */
  private IntArrayList transitiveBackward(int i, int j)
  {
    IntArrayList ret = new IntArrayList();
    for( int k = 0; k < this.size(); k++ )
    {
      if( assigned[k][i] && !assigned[k][j] )
        ret.add(k);
    }
    return ret;
  }
  
  private int indexOf(SchedulingTask op)
  {
    return operations.indexOf(op);
  }
}
