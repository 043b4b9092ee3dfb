package edu.berkeley.circuitlogic.logicmapping.memory;

/**
 * 
 * Is a literal that goes in a clause
 * 
 */
public interface Addressable {

	/**
	 * Will throw an exception if the literal has not been initialized to the internal memory structure
	 * @return the address of this literal
	 */
	public long bitAddress() throws IllegalStateException;
}
