package edu.berkeley.circuitlogic.SATEngine;

import edu.berkeley.SAT.Problems.Clause;
import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.circuitlogic.NumericVariableAssignment;
import edu.berkeley.circuitlogic.logicmapping.PageMaker;
import edu.berkeley.circuitlogic.logicmapping.Value;
import edu.berkeley.circuitlogic.logicmapping.VariableSpace;
import edu.berkeley.circuitlogic.logicmapping.memory.AddressableArray;
import edu.berkeley.circuitlogic.logicmapping.variables.ComplexVariable;
import edu.berkeley.circuitlogic.numeric_convert.NumericConverter;
import edu.berkeley.misc.exceptions.UnsatisfiableException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public abstract class ComplexClauseEngine {

	private boolean doUnitProp;

	/**
	 * Variable bookkeeping system
	 */
	protected VariableSpace layout;

	/**
	 * List of Constraints
	 */
	protected ArrayList<ComplexVariable> constraints;

	/**
	 * Named problem variables
	 */
	protected HashMap<String, AddressableArray> variables;

	/**
	 * Assignment->Value Converters
	 */
	protected HashMap<String, NumericConverter> assignmentConverters;

	protected ComplexClauseEngine(boolean useUnitProp) {
		doUnitProp = useUnitProp;
		layout = new VariableSpace();
		constraints = new ArrayList<ComplexVariable>();
		variables = new HashMap<String, AddressableArray>();
		assignmentConverters = new HashMap<String, NumericConverter>();
	}

	/**
	 * Build the CNF form of this problem, optionally simplified by unit
	 * propagation
	 * 
	 * @return the clauses to solve
	 * @throws UnsatisfiableException
	 *             if unit propagation infers an empty clause
	 */
	public List<Clause> buildCNF() throws UnsatisfiableException {
		// Allocation freezes the layout once; a second buildCNF call skips it because the layout
		// already reports itself allocated.
		if (!layout.allocated())
			allocateMemory();
		List<Clause> primalClauses = extractClauses();
		if (doUnitProp) {
			// Unit propagation runs before the layout is processed, so assignments it makes are in
			// place when process() runs and renumbering uses the processed indices.
			List<Clause> prunedClauses = unitProp(primalClauses, layout);
			layout.process();
			List<Clause> finalClauses = renumbClauses(prunedClauses, layout);
			return finalClauses;
		} else {
			// Without unit propagation the clauses keep their original numbering.
			layout.process();
			return primalClauses;
		}
	}

	/**
	 * @return number of unknown variables
	 */
	public final long numVars() {
		return layout.unassignedCount();
	}

	/**
	 * Obtain a user-readable form of a SAT assignment
	 * 
	 * @param assignment
	 * @return the value of each named variable
	 */
	public final NumericVariableAssignment<String, Number> interpretAssignment(
			SATAssignment assignment) {
		NumericVariableAssignment<String, Number> ret = new NumericVariableAssignment<String, Number>(
				variables.size());
		// The layout is given the SAT assignment first so each named variable's value can be read
		// back from it.
		layout.assign(assignment);
		// Every named variable needs a converter; addVariable stores both together, so the lookup
		// finds one.
		for (String var : variables.keySet())
			ret.put(var, assignmentConverters.get(var).convertFromLong(
					layout.longValueOf(variables.get(var))));
		return ret;
	}

	/**
	 * Add a constraint to this problem if it is not present; returns the stored
	 * instance
	 */
	protected ComplexVariable findOrAdd(ComplexVariable varToLocate) {
		// Lookup uses equals(), so an equal constraint already present is reused instead of added
		// twice.
		int ind = constraints.indexOf(varToLocate);
		if (ind != -1) {
			varToLocate = constraints.get(ind);
		} else
			constraints.add(varToLocate);
		return varToLocate;
	}

	/**
	 * Add a variable with a(n) user-defined converter to this problem instance.
	 * 
	 * @param name
	 *            What the user called this variable
	 * @param var
	 * @param converter
	 */
	protected void addVariable(String name, AddressableArray var,
			NumericConverter converter) {
		// A name may be registered once only; a repeat throws before either map is changed.
		if (hasVariable(name))
			throw new IllegalStateException("Variable added multiple times: "
					+ name.toString());
		variables.put(name, var);
		assignmentConverters.put(name, converter);
	}

	/**
	 * Does this problem instance contain a variable with the given name?
	 * 
	 * @param name
	 * @return
	 */
	protected boolean hasVariable(String name) {
		return variables.containsKey(name);
	}

	/**
	 * Retrieve a memory access object corresponding to the given name
	 * 
	 * @param name
	 * @return
	 */
	protected AddressableArray getVariable(String name) {
		return variables.get(name);
	}

	/**
	 * Allocate variables in layout Allows for unit propagation and such
	 */
	private void allocateMemory() {
		layout.freeze();
	}

	/**
	 * Extract CNF representation of the problem
	 * 
	 * @return
	 */
	private List<Clause> extractClauses() {
		ArrayList<Clause> ret = new ArrayList<Clause>();
		for (ComplexVariable cons : constraints)
			ret.addAll(cons.getClausalConstraints());
		return ret;
	}

	/**
	 * Update the clauses in a problem to use the new variable design
	 * 
	 * @param orig
	 * @return
	 */
	private List<Clause> renumbClauses(List<Clause> orig, VariableSpace mem) {
		List<Clause> ret = new ArrayList<Clause>(orig.size());
		for (Clause c : orig) {
			long[] vars = c.getVars();
			long[] lits = new long[c.totalLiterals()];
			for (int i = 0; i < lits.length; i++) {
				// Clause variables are zero-based while the layout is addressed one-based, so one
				// is added before lookup; the returned index becomes the magnitude of the literal.
				long index = mem.indexOf(vars[i] + 1); // add one and remove one
				assert index > 0;// should be true
				if (c.isIthLiteralPositive(i))
					lits[i] = 1 * index;
				else
					lits[i] = -1 * index;
			}
			// Sign is taken from the original literal, so a negative literal stays negative after
			// renumbering.
			ret.add(new Clause(lits));
		}
		return ret;
	}

	/**
	 * Do unit prop
	 * 
	 * @return the clauses left unresolved
	 * @throws UnsatisfiableException
	 */
	private List<Clause> unitProp(List<Clause> init, VariableSpace memSpace)
			throws UnsatisfiableException {
		// One eliminated flag and one clause count per layout slot, stored in pages and addressed
		// by page and offset.
		boolean[][] eliminated = PageMaker.core.allocateBPages(memSpace.size());
		// just the list of clauses
		Clause[] unresolved = init.toArray(new Clause[0]);
		Stack<Long> unitVars = new Stack<Long>();
		// pre-calculate
		int[][] involvedCount = PageMaker.core.allocateIPages(memSpace.size());
		// intiaialize structure
		// for each clause
		for (Clause c : unresolved) {
			// for each variable in a clause
			for (long v : c.getVars())
				involvedCount[PageMaker.core.getPage(v)][PageMaker
						.core.getPageOffset(v)]++;
			// find and store any unit clauses
			updateClause(c, unitVars, memSpace);
		}
		// main propagation loop
		HashMap<Long, int[]> vcToEliminate = makeElimStack(unitVars, unresolved,
				involvedCount, eliminated);
		// Each pass eliminates the variables fixed by unit clauses; it stops when a pass yields no
		// new unit variable.
		while (!vcToEliminate.isEmpty()) {
			// for each variable to eliminate
			for (long lit : vcToEliminate.keySet()) {
				int[] nextClauses = vcToEliminate.get(lit);
				// The value comes from the layout, which updateClause set when the unit clause was
				// found.
				boolean val = (memSpace.valueOf(lit + 1) == Value.T) ? true
						: false; // correct truth value
				for (int c : nextClauses) { // clauses involving lit
					Clause klaus = unresolved[c];
					if (klaus != null) {
						// need to track the clause?
						if (klaus.assertValue(lit, val)) {
							// update variables
							for (long v : unresolved[c].getVars()) {
								int vPg = PageMaker.core.getPage(v);
								int vOff = PageMaker.core.getPageOffset(v);
								if (!eliminated[vPg][vOff])
									involvedCount[vPg][vOff]--;
							}
							// remove
							unresolved[c] = null;
						} else {
							// update loop state: the clause may have become a unit clause
							updateClause(klaus, unitVars, memSpace);
						}
					}
				}
			}
			// loop
			vcToEliminate = makeElimStack(unitVars, unresolved,
					involvedCount, eliminated);
		}
		// now return the unresolved clauses
		ArrayList<Clause> ret = new ArrayList<Clause>();
		for (Clause c : unresolved)
			if (c != null)
				ret.add(c);
		return ret;
	}

	/**
	 * Keep state up to date
	 * 
	 * @param clauseToCheck
	 * @param unitVars
	 * @param memSpace
	 * @throws UnsatisfiableException
	 */
	private void updateClause(Clause clauseToCheck, Stack<Long> unitVars,
			VariableSpace memSpace) throws UnsatisfiableException {
		// A unit clause fixes its variable in the layout at once and queues it for elimination.
		if (clauseToCheck.totalLiterals() == 1) {
			long soleHeir = clauseToCheck.getVars()[0];
			boolean val = clauseToCheck.isIthLiteralPositive(0);
			memSpace.assign(soleHeir + 1, val);
			unitVars.add(soleHeir);
		} else if (clauseToCheck.totalLiterals() == 0) {
			throw new UnsatisfiableException("An empty clause was inferred: "
					+ "this problem cannot be satisfied.");
		}
	}

	/**
	 * Generate the variable stack for the elimination process
	 * 
	 * @param unitVars
	 * @param unresClauses
	 * @param clausePerVar
	 * @param eliminatedVars
	 * @return
	 */
	private HashMap<Long, int[]> makeElimStack(Stack<Long> unitVars,
			Clause[] unresClauses, int[][] clausePerVar,
			boolean[][] eliminatedVars) {
		HashMap<Long, int[]> ret = new HashMap<Long, int[]>();
		boolean updatesToDo = false;
		while (!unitVars.isEmpty()) {
			long var = unitVars.pop();
			int vPg = PageMaker.core.getPage(var);
			int vOff = PageMaker.core.getPageOffset(var);
			// A variable popped twice is only eliminated once; later pops are ignored.
			if (!eliminatedVars[vPg][vOff]) {
				// The list is sized by the current count of unresolved clauses that use the
				// variable, and filled from the end.
				ret.put(var, new int[clausePerVar[vPg][vOff]]);
				eliminatedVars[vPg][vOff] = true;
				updatesToDo = true; // going to eliminate a variable
			}
		}
		// no variables to eliminate: done
		if (!updatesToDo)
			return ret;
		// fill in the lists of clauses to remove
		for (int c = 0; c < unresClauses.length; c++) {
			Clause klaus = unresClauses[c];
			if (klaus != null)
				for (long v : unresClauses[c].getVars()) {
					int vPg = PageMaker.core.getPage(v);
					int vOff = PageMaker.core.getPageOffset(v);
					if (eliminatedVars[vPg][vOff]) {
						int[] clauseList = ret.get(v);
						if (clauseList != null)
							clauseList[--clausePerVar[vPg][vOff]] = c;
					}
				}
		}
		return ret;
	}
}
