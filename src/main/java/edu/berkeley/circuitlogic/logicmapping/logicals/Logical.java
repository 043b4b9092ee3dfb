/*
 * Expression type that reports its literal count and builds its negation.
 */
package edu.berkeley.circuitlogic.logicmapping.logicals;

public interface Logical {
	
	public int numLits();
	
	public Logical negate();

}
