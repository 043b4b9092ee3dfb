package edu.berkeley.circuitlogic.constraints;

/**
 *
 * Interface for common elements of CNF constraints on variables
 */
public interface Constraint {
}
