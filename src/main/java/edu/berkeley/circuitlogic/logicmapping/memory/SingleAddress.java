/*
 * Fixes an addressable array's size at one bit, so its start address serves as its only literal
 * address.
 */
package edu.berkeley.circuitlogic.logicmapping.memory;

import edu.berkeley.circuitlogic.logicmapping.VariableSpace;

public abstract class SingleAddress extends AddressableArray implements
		Addressable {

	protected SingleAddress(String id, VariableSpace vs) {
		super(id, vs, 1);
	}
	
	public final long bitAddress() throws IllegalStateException {
		return startAddress();
	}
}
