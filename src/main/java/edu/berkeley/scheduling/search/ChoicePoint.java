/*
 * Records one search step: the assigned Choice, every Choice its propagation fixed, and the
 * shortest-path, slack and time-window state the Scheduler restores when it backtracks.
 */
package edu.berkeley.scheduling.search;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;

import edu.berkeley.misc.graph.ShortestPaths;

import java.util.List;

public class ChoicePoint
{
  Choice assignment;
  List<Choice> ramifications;
    
  ShortestPaths.PredecessorNode[] restoreEarly;
  ShortestPaths.PredecessorNode[] restoreLate;
  DoubleMatrix2D restoreSlack;
  DoubleMatrix1D restoreEarlyCalc;
  DoubleMatrix1D restoreLateCalc;
  
  public ChoicePoint(Choice fulcrum, List<Choice> effects)
  {
    assignment = fulcrum;
    ramifications = effects;
  }
}
