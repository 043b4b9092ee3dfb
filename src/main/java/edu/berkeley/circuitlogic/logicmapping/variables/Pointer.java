package edu.berkeley.circuitlogic.logicmapping.variables;

import edu.berkeley.SAT.Problems.Clause;
import edu.berkeley.circuitlogic.logicmapping.Value;
import edu.berkeley.circuitlogic.logicmapping.memory.Addressable;
import edu.berkeley.circuitlogic.logicmapping.memory.AddressableArray;
import edu.berkeley.misc.exceptions.UnsatisfiableException;

/**
 * 
 * Many Pointers may reference the same AddressableArray at the same time.
 * 
 */
public class Pointer implements Addressable, Variable {
	protected final String name;
	protected final AddressableArray reference;
	protected final int displacement;
	
	/**
	 * Creates a Pointer named name to the address reference[displacement].
	 * 
	 * @param name
	 * @param reference
	 * @param displacement
	 * @throws IndexOutOfBoundsException if the given displacement is < 0 or >= reference.size()
	 */
	public Pointer(String name, AddressableArray reference, int displacement) {
		// The displacement is checked once here against the referenced array's size.
		if(displacement < 0 || displacement >= reference.size())
			throw new IndexOutOfBoundsException("Displacement of pointer exceeds limits of the address it references.");
		this.name = name;
		this.reference = reference;
		this.displacement = displacement;
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Value getValue() {
		// Reads through to the referenced array, so all Pointers to the same bit see the same
		// value.
		return reference.value(displacement);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Clause assign(boolean value) throws UnsatisfiableException {
		// Writes into the shared array. Any conflict comes back as UnsatisfiableException, and no
		// clause is ever returned.
		reference.assign(displacement, value);
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// The hash uses only the name, not the referenced array or displacement.
		return name.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long bitAddress() throws IllegalStateException {
		// Throws IllegalStateException if the referenced array has no address yet.
		return reference.bitAddress(displacement);
	}

}
