package edu.berkeley.circuitlogic.logicmapping;

/**
   A three valued variable representation which distinguishes between ignorance and uncertainty. 
   This is used instead of booleans to handle any object which cannot be set prior to process() being called.
   The different types of values are:
       T (represents known true)
       F (represents known false)
       Unknown (represents the unassigned value which cannot be assigned time value right now due to dependencies)
*/
public enum Value {
  /**
   * Unknown is a real third state, not a null, and the switch statements elsewhere throw if they
   * reach any other case.
   */
  T,
  F,
  Unknown;
}
