/*
 * A precedence between two tasks, written into a temporal graph as one weighted edge and later
 * reverted.
 */
package edu.berkeley.scheduling.search;

import edu.berkeley.misc.graph.WeightedDirectedGraph;
import edu.berkeley.scheduling.schedule.SchedulingTask;

public class Order
{
  public SchedulingTask first;
  public SchedulingTask second;
  
  protected double undo;
  
  public Order(SchedulingTask first, SchedulingTask second)
  {
    this.first = first;
    this.second = second;
    undo = Double.NaN;
  }
  
  /**
   * Adds the edge from second to first weighted by minus first's duration, keeping what addEdge
   * returns so undo can write it back.
   */
  public void apply(WeightedDirectedGraph g)
  {
    undo = g.addEdge(second.index,first.index,-first.duration());
  }
  
  /**
   * Only meaningful after apply, because undo holds NaN until then.
   */
  public void undo(WeightedDirectedGraph g)
  {
    g.addEdge(second.index, first.index, undo);
  }
  
  @Override
  public boolean equals(Object another)
  {
    if( another instanceof Order )
    {
      Order or = (Order)another;
      if( or.first.index == this.first.index && or.second.index == this.second.index )
        return true;
      return false;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Built from the two task indices that equals compares.
    return 31*first.index + second.index;
  }
}
