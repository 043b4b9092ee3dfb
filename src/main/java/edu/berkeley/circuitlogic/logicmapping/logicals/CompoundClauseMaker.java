/*
 * Turns Logical expressions of at most one nesting level into CNF clauses, appending each clause
 * to the caller's list as an array of signed literal addresses. The Logical-typed createClauses
 * and disjoin entry points check the runtime type and forward to typed overloads. disjoin builds
 * the clauses for the OR of two expressions and distributes over any AND operand. Any type other
 * than Literal, OR or AND raises IllegalStateException.
 */
package edu.berkeley.circuitlogic.logicmapping.logicals;

import edu.berkeley.SAT.Problems.Clause;

import java.util.ArrayList;

public class CompoundClauseMaker {
	
	private CompoundClauseMaker() { }
	
	public static final void createClauses(ArrayList<Clause> list, Logical expr)
	{
		if(expr instanceof Literal)
			createClauses(list,(Literal)expr);
		else if(expr instanceof OR)
			createClauses(list,(OR)expr);
		else if(expr instanceof AND)
			createClauses(list,(AND)expr);
		else throw new IllegalStateException("Unknown Logical Element!");
	}

	/**
	 * Mixed pairs are reordered so each typed overload takes the simpler kind first; for example,
	 * an AND paired with a Literal goes to disjoin(Literal, AND).
	 */
	public static final void disjoin(ArrayList<Clause> list, Logical exp1, Logical exp2)
	{
		if(exp1 instanceof Literal) {
			if(exp2 instanceof Literal)
				disjoin(list,(Literal)exp1, (Literal)exp2);
			else if(exp2 instanceof OR)
				disjoin(list,(Literal)exp1, (OR)exp2);
			else if(exp2 instanceof AND)
				disjoin(list,(Literal)exp1, (AND)exp2);
			else throw new IllegalStateException("Unknown Logical Element!");
		} else if(exp1 instanceof OR) {
			if(exp2 instanceof Literal)
				disjoin(list,(Literal)exp2, (OR)exp1);
			else if(exp2 instanceof OR)
				disjoin(list,(OR)exp1, (OR)exp2);
			else if(exp2 instanceof AND)
				disjoin(list,(OR)exp1, (AND)exp2);
			else throw new IllegalStateException("Unknown Logical Element!");
		} else if(exp1 instanceof AND) {
			if(exp2 instanceof Literal)
				disjoin(list,(Literal)exp2, (AND)exp1);
			else if(exp2 instanceof OR)
				disjoin(list,(OR)exp2, (AND)exp1);
			else if(exp2 instanceof AND)
				disjoin(list,(AND)exp1, (AND)exp2);
			else throw new IllegalStateException("Unknown Logical Element!");
		}
		else throw new IllegalStateException("Unknown Logical Element!");
	}

	public static final void createClauses(ArrayList<Clause> list, Literal expr)
	{
		list.add(new Clause(new long[]{expr.bitAddress()}));
	}

	public static final void createClauses(ArrayList<Clause> list, OR expr)
	{
		list.add(new Clause(convertOrToArray(expr)));	
	}

	/**
	 * An AND becomes one unit clause per literal, since the conjunction holds only when each
	 * literal holds.
	 */
	public static final void createClauses(ArrayList<Clause> list, AND expr)
	{
		for(Literal lit : expr)
			list.add(new Clause(new long[]{lit.bitAddress()}));
	}

	public static final void disjoin(ArrayList<Clause> list, Literal ex1, Literal ex2)
	{
		list.add(new Clause(new long[]{ex1.bitAddress(),ex2.bitAddress()}));
	}

	public static final void disjoin(ArrayList<Clause> list, Literal ex1, OR ex2)
	{
		long[] ored = convertOrToArray(ex2,1);
		ored[0] = ex1.bitAddress();
		list.add(new Clause(ored));	
	}

	/**
	 * Distributes the literal over the conjunction: a OR (b AND c) yields the clauses (a,b) and
	 * (a,c), and an empty AND adds nothing.
	 */
	public static final void disjoin(ArrayList<Clause> list, Literal ex1, AND ex2)
	{
		for(Literal lit : ex2)
			list.add(new Clause(new long[]{ex1.bitAddress(),lit.bitAddress()}));
	}
	
	/**
	 * Fills the front slots left free by the padded conversion with ex1's addresses, so (a,b) and
	 * (c) give the single clause (a,b,c).
	 */
	public static final void disjoin(ArrayList<Clause> list, OR ex1, OR ex2)
	{
		long[] temp = convertOrToArray(ex1);
		long[] ored = convertOrToArray(ex2,temp.length);
		// When ex1 is empty, the clause is just ex2's addresses.
		if(temp.length != 0)
			System.arraycopy(temp, 0, ored, 0, temp.length);
		list.add(new Clause(ored));		
	}

	public static final void disjoin(ArrayList<Clause> list, OR ex1, AND ex2)
	{
		// Slot 0 is reserved for one AND literal per clause, and the OR's addresses stay in slots
		// 1 onward.
		long[] ored = convertOrToArray(ex1,1);
		for(Literal lit : ex2) {
			ored[0] = lit.bitAddress();
			list.add(new Clause(ored));
		}
	}
	
	/**
	 * Produces the cross product: ANDs of m and n literals give m times n two-literal clauses.
	 */
	public static final void disjoin(ArrayList<Clause> list, AND ex1, AND ex2)
	{
		for(Literal lit1 : ex1)
			for(Literal lit2 : ex2)
				list.add(new Clause(new long[]{lit1.bitAddress(),lit2.bitAddress()}));
	}
	
	private static final long[] convertOrToArray(OR disj)
	{
		Literal[] lits = disj.getLiterals();
		long[] ret = new long[lits.length];
		for(int i=0; i<ret.length; i++) {
			ret[i] = lits[i].bitAddress();
		}
		return ret;
	}
	
	/**
	 * Converts the disjunction to an array of addresses, leaving padSize free slots at the front.
	 */
	private static final long[] convertOrToArray(OR disj, int padSize)
	{
		Literal[] lits = disj.getLiterals();
		// For example, three literals with padSize 1 give a length-4 array whose index 0 stays 0
		// until the caller fills it.
		long[] ret = new long[lits.length + padSize];
		for(int i=0; i<lits.length; i++) {
			ret[i + padSize] = lits[i].bitAddress();
		}
		return ret;
	}
}
