package edu.berkeley.circuitlogic.logicmapping.memory;

import edu.berkeley.circuitlogic.logicmapping.Value;
import edu.berkeley.circuitlogic.logicmapping.VariableSpace;
import edu.berkeley.misc.exceptions.UnsatisfiableException;

/**
 * A named, contiguous block of bit addresses reserved in a VariableSpace when the object is built.
 */
public abstract class AddressableArray {
	
	protected final String name;
	protected final VariableSpace memSpace;
	private final long offsetAddress;
	private final int range;

	protected AddressableArray(String id, VariableSpace vs) {
		this(id,vs,1);
	}
	
	/**
	 * sz must be positive. The address is taken from allocateEntity at once, and a negative result
	 * marks the array as uninitialized.
	 */
	protected AddressableArray(String id, VariableSpace vs, int sz) {
		assert (vs != null);
		assert(sz > 0);
		this.name = id;
		this.memSpace = vs;
		this.range = sz;
		// Allocation passes this from inside the constructor, before any subclass fields are set.
		offsetAddress = vs.allocateEntity(this, range);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract int hashCode();

	public final String name() {
		return name;
	}
	
	public final VariableSpace space(){
		return memSpace;
	}
	
	/**
	 * 
	 * @return true if the VariableSpace has been created and this object has been attributed some address.
	 */
	public final boolean initialized(){
		// Any non-negative offset counts as an assigned address.
		return offsetAddress >= 0;
	}
	
	/**
	 * 
	 * @return the number of bits this address refers to in memory
	 */
	public final int size(){
		return range;
	}
	
	/**
	 * Two arrays are equal if they have the same name.
	 * {@inheritDoc}
	 */
	public boolean equals(Object obj) {
		// Only the names are compared, so two arrays with the same name but different spaces or
		// sizes are equal.
		if(obj instanceof AddressableArray && ((AddressableArray)obj).name.equals(this.name))
			return true;
		return false;
	}
	
	/**
	 * @return the address of this entity
	 * @throws IllegalStateException if it this entity has not been inserted into its VariableSpace
	 */
	public final long startAddress() throws IllegalStateException {
		if(!this.initialized())
			throw new IllegalStateException("Unitialized Address");
		return offsetAddress;
	}
	
	public final long endAddress() throws IllegalStateException {
		// Inclusive last address, e.g. start 10 and size 4 give 13.
		return startAddress() + size() - 1;
	}
		
	/**
	 * 
	 * @param displace
	 * @return address of this entity at the given displacement in this Addressable Entity
	 * @throws IllegalStateException
	 * @throws IndexOutOfBoundsException
	 */
	public final long bitAddress(int displace) throws IllegalStateException, IndexOutOfBoundsException {
		// Valid displacements are 0 to size-1. The bounds check runs before startAddress, so a bad
		// index fails first even when uninitialized.
		if(displace < 0 || displace >= range)
			throw new IndexOutOfBoundsException();
		return startAddress() + displace;
	}
	
	/**
	 * Returns the value associated with the given address in the VariableSpace.
	 * 
	 * @param displace
	 * @return the value associated with the given address in the VariableSpace.
	 * @throws IndexOutOfBoundsException
	 */
	public final Value value(int displace) throws IndexOutOfBoundsException {
		// Assertions only run when enabled. Without them, an uninitialized array reads at a
		// negative offset.
		assert (this.initialized() && memSpace.allocated());
		if(displace < 0 || displace >= size())
			throw new IndexOutOfBoundsException();
		return memSpace.valueOf(offsetAddress + displace);
	}

	/**
	 * Assigns a value to the given address in the variablespace
	 * @param displace
	 * @param val
	 * @throws IndexOutOfBoundsException
	 * @throws UnsatisfiableException
	 */
	public final void assign(int displace, boolean val) throws IndexOutOfBoundsException, UnsatisfiableException {
		// Same precondition as value: the array must be initialized and the space allocated.
		assert (this.initialized() && memSpace.allocated());
		if(displace < 0 || displace >= size())
			throw new IndexOutOfBoundsException();
		memSpace.assign(offsetAddress + displace, val);
	}
}
