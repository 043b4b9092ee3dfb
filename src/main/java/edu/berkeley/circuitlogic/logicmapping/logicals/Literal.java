/*
 * Pairs a variable's location with a polarity and exposes the pair as a signed address. negate
 * returns a new literal and leaves this one unchanged.
 */
package edu.berkeley.circuitlogic.logicmapping.logicals;

import edu.berkeley.circuitlogic.logicmapping.memory.Addressable;

public final class Literal implements Logical, Addressable {
	
	protected final Addressable variableLoc;
	protected final boolean isPositive;
	
	public Literal(boolean sign, Addressable location) {
		this.variableLoc = location;
		this.isPositive = sign;
	}

	/* (non-Javadoc)
	 * @see edu.berkeley.circuitlogic.logicmapping.logicals.Logical#negate()
	 */
	public final Literal negate(){
		return new Literal(!isPositive, variableLoc);
	}

	@Override
	public long bitAddress() throws IllegalStateException {
		// If the location's address is 5, this gives 5 when positive and -5 when negated.
		return isPositive ? variableLoc.bitAddress() : -variableLoc.bitAddress();
	}

	public int numLits() {
		return variableLoc == null ? 0 : 1;
	}
}
