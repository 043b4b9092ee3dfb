/*
 * Represents the undecided ordering between two distinct tasks as a variable whose value is one of
 * two prebuilt Orders, or null while unassigned. The task with the lower index is stored as a, so
 * equals ignores argument order.
 */
package edu.berkeley.scheduling.search;

import edu.berkeley.scheduling.schedule.SchedulingTask;

import java.util.ArrayList;
import java.util.List;

public final class Choice
{
  public SchedulingTask a;
  public SchedulingTask b;
  
  protected Order aFirst;
  protected Order bFirst;
  protected Order value;
  
  /**
   * Swaps the arguments when needed so a has the lower index: tasks with indices 5 and 2 give a=2,
   * b=5, and aFirst orders 2 before 5.
   */
  public Choice(SchedulingTask a, SchedulingTask b)
  {
    assert !a.equals(b);
    value=null;
    if( a.index < b.index )
    {
      aFirst = new Order(a,b);
      bFirst = new Order(b,a);
      this.a = a;
      this.b = b;
    }
    else
    {
      aFirst = new Order(b,a);
      bFirst = new Order(a,b);
      this.a = b;
      this.b = a;
    }
  }
  
  public final void assign(boolean aToB)
  {
    if( aToB )
      value = aFirst;
    else
      value = bFirst;
  }
  
  public final void unassign()
  {
    value=null;
  }
  
  public final Order value()
  {
    return value;
  }
  
  public final boolean unassigned()
  {
    if( value == null )
      return true;
    return false;
  }
  
  /**
   * Builds a fresh list, bFirst then aFirst, so callers can remove tried values without changing
   * this Choice.
   */
  public final List<Order> getDomain()
  {
    ArrayList<Order> ret = new ArrayList<Order>(2);
    ret.add(bFirst);
    ret.add(aFirst);
    return ret;
  }
  
  @Override
  public final boolean equals(Object o)
  {
    if( o instanceof Choice )
    {
      Choice c = (Choice)o;
      if( (c.a.index == a.index && c.b.index == b.index) || (c.a.index == b.index && c.b.index == a.index) )
        return true;
      return false;
    }
    return false;
  }
  
  @Override
  public final String toString()
  {
    return "Choice: ("+a.index+", "+b.index+")";
  }
}
