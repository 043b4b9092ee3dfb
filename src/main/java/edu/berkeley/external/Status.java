package edu.berkeley.external;

/**
 * Run states; completed() treats every value other than PRERUN and RUNNING as finished.
 */
public enum Status {
  /** Before prime input file has been set. */
  PRERUN,
  /** Running in an external process. */
  RUNNING, 
  /** Running / preprossed file solved. */
  SOLVED, 
  /** Running / processed file was not solvable. */
  NO_SOLN, 
  /** Method had external process call but the process failed for some reason. */
  FAILED, 
  /** Method was killed via a call to kill(). */
  KILLED
};
