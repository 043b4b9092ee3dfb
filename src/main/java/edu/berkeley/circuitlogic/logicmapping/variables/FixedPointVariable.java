package edu.berkeley.circuitlogic.logicmapping.variables;

import edu.berkeley.circuitlogic.logicmapping.VariableSpace;
import edu.berkeley.circuitlogic.logicmapping.memory.AddressableArray;

/**
 * An unsigned number of a fixed number of bits, least significant bit first.
 */
public class FixedPointVariable extends AddressableArray {

	/**
	 * bits goes to AddressableArray unchanged; nothing here checks its range, so zero or negative
	 * values reach the superclass as given.
	 */
	public FixedPointVariable(String name, VariableSpace vs, int bits){
		super(name,vs,bits);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Consistent with equals in AddressableArray, which compares only names.
		return name.hashCode();
	}

}
