package edu.berkeley.scheduling.search;

import cern.colt.list.IntArrayList;
import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;

import edu.berkeley.misc.graph.ShortestPaths;
import edu.berkeley.misc.graph.WeightedDirectedGraph;
import edu.berkeley.scheduling.schedule.Resource;
import edu.berkeley.scheduling.schedule.Schedule;
import edu.berkeley.scheduling.schedule.SchedulingTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Backtracking search that orders every pair of tasks sharing a resource, keeping start-time
 * windows consistent in a temporal graph.
 */
public class Scheduler
{
  /**
   * The available options for how to slack propagate<br/>
   * NONE - Do not slack propagation<br/>
   * STD - The standard dynamic slack formulation for circuit scheduling
   * BSLACK - An alternative slack definition
   */
  public enum SlackMethod{NONE, STD, BSLACK};
  
  protected final SlackMethod sm;
  protected final boolean useCP;
  
  protected boolean success;
  
  protected int totalAssignmentsMade;
  protected int totalBacktracks;
  
  protected ValueSpace inferenceSpace;
  protected WeightedDirectedGraph latestGraph;
  protected DoubleMatrix1D lengths;
  
  protected Choice currentVar;
  
  protected ShortestPaths.PredecessorNode[] firstRound;
  protected ShortestPaths.PredecessorNode[] lastCall;
  protected DoubleMatrix1D early;
  protected DoubleMatrix1D late;
  
  protected DoubleMatrix2D slack;
  
  /**
   * Each entry is one accepted assignment, with the state needed to take it back.
   */
  protected Stack<ChoicePoint> assignments;
  
  protected HashMap<Choice,List<Order>> domains;
  
  //Exponents used by the BSlack computation
  public static double k1 = 2;
  public static double k2 = 3;
  
  private boolean alive;
  
  public Scheduler(SlackMethod slacker, boolean cp)
  {
    sm = slacker;
    useCP = cp;
    makeAlive();
  }
  
  public DoubleMatrix1D latestTimes(Schedule sched)
  {
    DoubleMatrix1D dists = schedule(sched);
    if( dists == null )
      return null;
    return late;
  }
  
	/**
	 * Returns latest start times, or null when the problem is inconsistent or kill() was called.
	 */
	public DoubleMatrix1D schedule(Schedule sched)
	{
    makeAlive();
    success = false;
    totalAssignmentsMade = 0;
    totalBacktracks = 0;
    
		//Generate variables
    inferenceSpace = new ValueSpace(sched.getOps());
    // Graph node 0 is the origin; task i maps to node i, which is why vectors indexed from 0 are
    // offset by one.
    latestGraph = sched.simpleTemporal();
    lengths = DoubleFactory1D.dense.make(sched.getOps().size());
    for( int i = 0; i < sched.getOps().size(); i++)
      lengths.setQuick(i, sched.getOps().get(i).duration());
    
    domains = new HashMap<Choice, List<Order>>();
    for( Resource r : sched.getRes() )
    {
      // Every unordered pair of users of the same resource becomes one variable; pairs already
      // fixed by precedence keep their assigned value.
      for( int i = 0; i < r.size()-1; i++ )
      {
        SchedulingTask a = r.getUser(i);
        for( int j = i+1; j < r.size(); j++ )
        {
          SchedulingTask b = r.getUser(j);
          Choice tmp = inferenceSpace.getChoiceVar(a, b);
          domains.put(tmp, inferenceSpace.getDomain(tmp));
        }
      }
    }
    
    currentVar=null;
    lastCall = null;
    firstRound = null;
    slack = null;
    
    assignments = new Stack<ChoicePoint>();
    // First pass with null runs full shortest paths to set the windows, slack and the first
    // variable.
    boolean initiallyConsist = advance(null);
    if( !initiallyConsist )
    {
      this.success = false;
      return null;
    }
    
		boolean consistent = true;
		// Moves forward while labels succeed and backs up on failure; the search fails only once
		// the stack is empty after a failure.
		do
		{
      if( !isAlive() )
        return null;
      
			if(consistent)
				consistent = label( currentVar );
			else
				consistent = unlabel();

      if( !consistent )
        this.totalBacktracks++;
      
      // No variable left to choose means every pair is ordered.
      if( currentVar == null )
      {
        this.success = true;
        return this.late;
      }
		}
		while( consistent || !assignments.isEmpty() );

		this.success = false;
		return null;
	}
	
	/**
	 * Tries values in order of largest slack; a value is dropped from the domain once it fails to
	 * propagate or advance.
	 */
	protected boolean label(Choice variable)
	{
		//Get the next variable, label it with all possible values
    List<Order> values = domains.get(variable);
    // A variable with no domain entry needs no labelling.
    if( values == null )
      return true;
		while( !values.isEmpty() ) 
		{
			Order orientation = null;
      double maxSlack = Double.NEGATIVE_INFINITY;
      for( Order o : values )
      {
        // Task indices start at 1, so subtract one for the slack matrix.
        int indI = o.first.index-1;
        int indJ = o.second.index-1;
        double slackIJ = this.slack.getQuick(indI, indJ);
        if( slackIJ > maxSlack )
        {
          maxSlack = slackIJ;
          orientation = o;
        }
      }
            
			ChoicePoint cp = propagate(variable, orientation);
			if( cp==null )
				values.remove(orientation);
			else
      {
        // The current state is saved before advance changes it, so unlabel can restore it.
        cp.restoreEarly=this.firstRound;
        cp.restoreLate=this.lastCall;
        cp.restoreSlack = this.slack;
        cp.restoreEarlyCalc=this.early.copy();
        cp.restoreLateCalc=this.late.copy();
        
				if( advance(cp.assignment.value()) )
        {
					assignments.push(cp);
          return true;
        }
        values.remove(orientation);
        // Constraint propagation may have changed the windows before it failed.
        this.early = cp.restoreEarlyCalc;
        this.late = cp.restoreLateCalc;
				unpropagate(cp);
      }
    }
		return false;
	}
	
	/**
	 * Removes the failed value from the top choice point, restores its state, and makes that
	 * choice current again. Returns false when it has no values left, so the next step backs up
	 * again.
	 */
	protected boolean unlabel()
	{
		//Get the last Choice Point, remove the last assignment and unpropagate
		ChoicePoint cp = assignments.pop();
    
		//Remove the value that was tried, but failed
		domains.get(cp.assignment).remove( cp.assignment.value() );    
		unpropagate(cp);
    // The abandoned current variable gets its full domain back for later tries.
    domains.put(currentVar, inferenceSpace.getDomain(currentVar));
    
    currentVar = cp.assignment;
    firstRound = cp.restoreEarly;
    lastCall = cp.restoreLate;
    slack = cp.restoreSlack;
    early = cp.restoreEarlyCalc;
    late = cp.restoreLateCalc;
    
    if(domains.get(currentVar).isEmpty())
      return false;
		return true;
	}
	
	protected ChoicePoint propagate(Choice variable, Order orientation)
	{
		//Propagate through the inference space to get the assignments we've made and the space we have for the rest of the problem
		ChoicePoint cp = inferenceSpace.assign( orientation );
		
		if( cp == null )
			return null;

		//Incorporate all the choices into the temporal graph
		for( Choice choice : cp.ramifications )
		{
			assert choice.value() != null;
			choice.value().apply( latestGraph );
		}
		return cp;
	}
	
	/**
	 * Graph edges are removed before the inference assignments are cleared, because undo reads
	 * each choice's value.
	 */
	protected void unpropagate(ChoicePoint cp)
	{
		//Remove all the choices from the temporal graph
		for( Choice choice : cp.ramifications )
		{
			assert choice.value() != null;
			choice.value().undo( latestGraph );
		}
		
		//Undo the assignments in the inferenceSpace
		inferenceSpace.undoChoices(cp.ramifications);
	}
	
	/**
	 * With constraint propagation only the new edge's effects are pushed through the windows;
	 * otherwise both shortest-path passes run again, reusing the previous trees.
	 */
	protected boolean advance(Order prevChoice)
	{
    if( prevChoice != null && useCP )
    {
      boolean consistent = constraintPropagate( prevChoice.first.index-1, prevChoice.second.index-1);
      if( !consistent )
        return false;
    }
    else
    {
      // A null result means a negative cycle, so the constraints cannot be met.
      ShortestPaths.PredecessorNode[] maxTime = ShortestPaths.shortestDists(latestGraph, 0, this.lastCall);
      if( maxTime == null )
        return false;
      this.lastCall = maxTime;
      
      //Shortest paths on the flipped graph give negated earliest times
      this.firstRound = ShortestPaths.shortestDists(latestGraph.flipped(), 0, this.firstRound);
      assert this.firstRound != null;
      if( this.firstRound != null )
        for( int i = 0; i < this.firstRound.length; i++ )
          this.firstRound[i].shortestPathEstimate *= -1;
      
      this.early = earliest();
      this.late = latest();
    }
    this.slack = computeSlack(lengths, early, late);
    this.currentVar = nextVar();
    
    return true;
	}
  
  /**
   * Enforces i before j: j cannot start before i ends, and i must start at least its length before
   * j's latest. A bound change spreads recursively through graph neighbours, and fails when a
   * window becomes empty. Example: early(i)=2, len(i)=3 raises early(j) from 4 to 5.
   */
  protected boolean constraintPropagate(int i, int j)
  {
    assert(latestGraph.edgeExists(j+1,i+1));
    //If our new early for j is later than its old early
    //Set its new early
    //Propagate through the parents of j in the graph
    double newEarl = early.getQuick(i) + lengths.getQuick(i);
    double newLate = late.getQuick(j) - lengths.getQuick(i);
    if( newEarl > early.getQuick(j) )
    {
      if( newEarl > late.getQuick(j) )
        return false;
      early.setQuick(j, newEarl);
      IntArrayList rents = latestGraph.parentsOf(j+1);
      for(int k = 0; k < rents.size(); k++ )
      {
        // Node 0 is the origin, not a task.
        if( rents.getQuick(k) == 0 )
          continue;
        //Have to do a -1 to deal with the offset for 0
        if( !constraintPropagate(j, rents.getQuick(k)-1) )
          return false;
      }
    }
    //Do the same to latest
    if( newLate < late.getQuick(i) )
    {
      if( newLate < early.getQuick(i) )
        return false;
      late.setQuick(i, newLate);
      IntArrayList kids = latestGraph.childrenOf(i+1);
      for(int k = 0; k < kids.size(); k++ )
      {
        if( kids.getQuick(k) == 0 )
          continue;
        //Have to do a -1 to deal with the offset for 0
        if( !constraintPropagate(kids.getQuick(k)-1, i) )
          return false;
      }
    }

    return true;
  }
  
  /**
   * Compute a matrix of slack values for each pair of operations so that<br/>
   *  For two operations i,j<br/>
   *  (i,j) = the slack value for sequencing i before j
   * <br/>
   * This method does not differentiate between resources - if one op must execute before another, how much wiggle room does it have
   * 
   * @param len The length of each operation, in a vector
   * @param est The earliest that the operation could be scheduled
   * @param lst The latest that an operation could be scheduled
   * @return A matrix of slack values
   */
  protected DoubleMatrix2D computeSlack(DoubleMatrix1D len, DoubleMatrix1D est, DoubleMatrix1D lst)
  {
    if( est == null )
      return null;
    assert( len.size() == est.size() && est.size() == lst.size() );
    
    DoubleMatrix2D ret = len.like2D(len.size(), len.size());
    
    for( int i = 0; i < ret.rows(); i++ )
    {
      for( int j = 0; j < ret.columns(); j++ )
      {
        switch(sm)
        {
        case NONE:
          ret.setQuick(i, j, 1.0);
          break;
        case STD:
          // Standard slack: latest start of j minus earliest finish of i; a negative value means i
          // cannot go before j.
          ret.setQuick(i, j, lst.getQuick(j) - (est.getQuick(i) + len.getQuick(i)));
          break;
        case BSLACK:
          double forward = lst.getQuick(j) - (est.getQuick(i) + len.getQuick(i));
          double backward = lst.getQuick(i) - (est.getQuick(j) + len.getQuick(j));
          // BSLACK scales the forward slack by the balance of the two directions.
          ret.setQuick(i, j, forward * BSlack(forward, backward));
          break;
        default:
          break;
        }
      }
    }
    
    return ret;
  }
  
  /**
   * The slack computation for BSlack
   * @param s_ij The standard slack for i,j
   * @param s_ji The standard slack for j,i
   * @return The BSlack(i,j)
   */
  private double BSlack(double s_ij, double s_ji)
  {
    // Example: slacks 2 and 8 give S=0.25, so with k1=2 and k2=3 the weight is 0.25^-0.5 +
    // 0.25^-1/3, about 3.59.
    double a = Math.min(s_ij, s_ji);
    double b = Math.max(s_ij, s_ji);
    double S = a/b;
    double ret = Math.signum(S) * (Math.pow( Math.abs(S), -1/k1) + Math.pow( Math.abs(S), -1/k2 ));
    
    // NaN arises when both slacks are zero (0/0), so the weight falls back to 1.
    if( Double.isNaN(ret) )
      return 1;
    return ret;
  }
  
  /**
   * Get the early times out of the latest shortest path calculation
   * @return A DoubleMatrix1D containing the earliest possible starting times for all operations
   */
  protected DoubleMatrix1D earliest()
  {
    if( this.firstRound == null )
      return null;
    // Entry 0 of the path tree is the origin, so it is skipped.
    DoubleMatrix1D ret = DoubleFactory1D.dense.make(this.firstRound.length-1);
    for( int i = 0; i < ret.size(); i++ )
      ret.setQuick( i, this.firstRound[i+1].shortestPathEstimate );
    return ret;
  }
  
  /**
   * Get the latest times out of the latest shortest path calculation
   * @return A DoubleMatrix1D containing starting with the maximum times possible for all operations
  */
  protected DoubleMatrix1D latest()
  {
    if( this.lastCall == null )
      return null;
    DoubleMatrix1D ret = DoubleFactory1D.dense.make(this.lastCall.length-1);
    for( int i = 0; i < ret.size(); i++ )
      ret.setQuick( i, this.lastCall[i+1].shortestPathEstimate );
    return ret;
  }
    
  protected Choice nextVar()
  {
    // A variable with at most one value left is taken first.
    for( Choice c : domains.keySet() )
    {
      int sz = domains.get(c).size();
      if( sz <= 1 && c.unassigned() )
      {
        System.err.println("Impossible: "+sz);
        return c;
      }
    }
    
    Choice ret = null;
    double minSlack = Double.POSITIVE_INFINITY;
    
    for( Choice choice : domains.keySet() )
    {
      if( !choice.unassigned() )
        continue;
      
      int indI = choice.a.index-1;
      int indJ = choice.b.index-1;
      double slackIJ = this.slack.getQuick(indI, indJ);
      double slackJI = this.slack.getQuick(indJ, indI);
      double sl = Math.min(slackIJ, slackJI);
      // Most constrained first: the pair whose better order has the least slack. Ties go either
      // way at random.
      if( sl < minSlack || ( sl == minSlack && Math.random() < .5 ) )
      {
        minSlack = sl;
        ret = choice;
      }
    }
    
    // Counts each variable selection, not values tried.
    this.totalAssignmentsMade++;
    return ret;
  }
  
  public boolean success()
  {
    return success;
  }
  
  public int totalValuesTried()
  {
    return totalAssignmentsMade;
  }
  
  public int numBacktracks()
  {
    return totalBacktracks;
  }
  
  /**
   * Synchronized so kill() from another thread reaches the search loop.
   */
  public synchronized void makeAlive()
  {
    alive = true;
  }
  
  public synchronized void kill()
  {
    alive = false;
  }
  
  protected synchronized boolean isAlive()
  {
    return alive;
  }
  
}
