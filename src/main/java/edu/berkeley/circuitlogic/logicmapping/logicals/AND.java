/*
 * Represents a conjunction of literals held in a fixed array, and the array passed to the varargs
 * constructor is stored as is. Negation applies De Morgan's law: it negates each literal and wraps
 * the results in an OR. Iteration walks the array in order.
 */
package edu.berkeley.circuitlogic.logicmapping.logicals;

import edu.berkeley.circuitlogic.logicmapping.memory.Addressable;

import java.util.Arrays;
import java.util.Iterator;

public class AND implements Iterable<Literal>, Logical {

	protected final Literal[] literals;
	
	public AND(Literal... lits) {
		literals = lits;
	}
	
	/**
	 * Gives every variable the same polarity, so sign false with a and b yields not a AND not b.
	 */
	public AND(boolean sign, Addressable... lits) {
		literals = new Literal[lits.length];
		for(int i=0; i<lits.length; i++){
			literals[i] = new Literal(sign,lits[i]); 
		}
	}
	
	public final Literal[] getLiterals()
	{ return literals; }
	
	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<Literal> iterator() {
		return Arrays.asList(literals).iterator();
	}
	
	/* (non-Javadoc)
	 * @see edu.berkeley.circuitlogic.logicmapping.logicals.Logical#negate()
	 */
	public final Logical negate() {
		Literal[] negs = new Literal[literals.length];
		for(int i=0; i<negs.length; i++)
			negs[i] = literals[i].negate();
		return new OR(negs);
	}

	public int numLits() {
		return literals.length;
	}
}
