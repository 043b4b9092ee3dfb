package edu.berkeley.circuitlogic.SATEngine;

import edu.berkeley.DTP.DTP;
import edu.berkeley.DTP.TemporalClause;
import edu.berkeley.DTP.TemporalDifference;
import edu.berkeley.circuitlogic.constraints.Disjunction;
import edu.berkeley.circuitlogic.constraints.IntervalConstraint;
import edu.berkeley.circuitlogic.constraints.OrderRelation;
import edu.berkeley.circuitlogic.constraints.SimpleTemporalConstraint;
import edu.berkeley.circuitlogic.logicmapping.memory.AddressableArray;
import edu.berkeley.circuitlogic.logicmapping.variables.FixedPointVariable;
import edu.berkeley.circuitlogic.logicmapping.variables.PropositionalVariable;
import edu.berkeley.circuitlogic.numeric_convert.BooleanConverter;
import edu.berkeley.circuitlogic.numeric_convert.NumericConverter;
import edu.berkeley.circuitlogic.numeric_convert.RoundingConverter;
import edu.berkeley.scheduling.schedule.Resource;
import edu.berkeley.scheduling.schedule.SchedulingTask;

import java.util.Iterator;
import java.util.List;

/**
 * Converts temporal scheduling problems into SAT clauses over fixed-width
 * variables.
 */
public class TemporalClausinator extends ComplexClauseEngine {

	/**
	 * Converter for the values of the temporal variables
	 */
	public NumericConverter numericConv;

	/**
	 * Our Process for Converting numbers into Clauses
	 */
	public final IntPolicy intPolicy = IntPolicy.ROUND;

	/**
	 * Do we worry about variable optimization
	 */
	public final boolean optBounds = false;

	/**
	 * What size the numbers have
	 */
	protected int temporalBits;

	protected TemporalClausinator(int bits, boolean useUnitProp) {
		super(useUnitProp);
		numericConv = null;
		switch (intPolicy) {
		case ROUND:
			numericConv = RoundingConverter.defaultConverter;
			assert bits >= 0;
			temporalBits = bits;
			break;
		case SCALE_APPROX:
			throw new UnsupportedOperationException("Not ready yet");
		default:
			throw new IllegalStateException("Unreachable State");
		}
	}

	/**
	 *
	 * Constructor for the Task2SAT Converter
	 *
	 */
	public TemporalClausinator(DTP dtp, BitPolicy bitten, boolean useUnitProp) {
		this(dtp, interpretPolicy(bitten), useUnitProp);
	}

	/**
	 * Constructor for the Task2SAT Converter
	 *
	 */
	public TemporalClausinator(DTP dtp, int bits, boolean useUnitProp) {
		// Bit width is the smaller of maxBits and minBits plus bits, clamped up at bits: bits 0
		// gives min(maxBits, minBits); Integer.MAX_VALUE gives maxBits, since maxBits - bits is
		// then the minimum.
		this(Math.min(maxBits(dtp) - bits, minBits(dtp)) + bits, useUnitProp);

		// Add the variables
		for (String varName : dtp.getVarNames()) {
			FixedPointVariable temp = new FixedPointVariable(varName, layout,
					temporalBits);
			addVariable(varName, temp, numericConv);
		}

		// Add the clauses
		TemporalClause[] clauses = dtp.clauses;
		for (int i = 0; i < clauses.length; i++) {
			TemporalClause c = clauses[i];
			SimpleTemporalConstraint[] literals = new SimpleTemporalConstraint[c.literals.length];
			for (int j = 0; j < literals.length; j++) {
				TemporalDifference dj = c.literals[j];
				// The bound is negated before the order relation is built, so each difference
				// literal becomes a separation constraint.
				literals[j] = addSTC(getVariable(dj.X_1), getVariable(dj.X_2),
						-dj.R.doubleValue());
			}
			// All literals of one temporal clause go into a single disjunction.
			addDisjunt(new Disjunction(layout, literals));
		}
	}

	/**
	 * Constructs a TemporalClausinator for the given List<Op>
	 *
	 * @param ops
	 *            List<SchedulingTask> of the Ops in this scenario
	 * @throws IllegalArgumentException
	 *             if two Ops share a name
	 */
	public TemporalClausinator(List<SchedulingTask> ops, boolean useUnitProp) {
		// Bit width comes from the largest op maximum, so it is fixed before any variable is
		// created.
		this(requiredBits(ops), useUnitProp);

		// Add Variables
		for (SchedulingTask op : ops) {
			// Names must be unique; a duplicate fails here with IllegalArgumentException rather
			// than the IllegalStateException of addVariable.
			if (hasVariable(op.name()))
				throw new IllegalArgumentException(
						"This Operation is already Present");
			addVariable(op.name(),
					new FixedPointVariable(op.name(), layout, temporalBits),
					numericConv);
		}

		// Add Temporal Constraints
		for (SchedulingTask op : ops)
			addOp(op);
	}

	/**
	 * Adds a propositional variable to this Clausinator under the given name.
	 *
	 * @param name
	 * @param pVar
	 * @throws IllegalArgumentException
	 */
	public void addProp(String name, PropositionalVariable pVar)
			throws IllegalArgumentException {
		this.addVariable(name, pVar, BooleanConverter.defaultConverter);
	}

	/**
	 * Adds all the essential clauses for the provided resource to be present
	 *
	 * @param res
	 *            Resource to give an extra restriction to
	 */
	public void addResource(Resource res) {
		// Each unordered pair of users gets one disjunction: either a runs its duration before b,
		// or b before a.
		for (int i = 0; i < res.size() - 1; i++) {
			SchedulingTask a = res.getUser(i);
			for (int j = i + 1; j < res.size(); j++) {
				SchedulingTask b = res.getUser(j);
				// Add the STCs
				SimpleTemporalConstraint oneWay = addSTC(map(a), map(b),
						a.duration());
				SimpleTemporalConstraint another = addSTC(map(b), map(a),
						b.duration());

				// Add these STCs to a clause
				addDisjunt(new Disjunction(layout, oneWay, another));
			}
		}
	}

	/**
	 * Adds a task to the TemporalClausinator, along with its ordering
	 * constraints on its successors
	 */
	private void addOp(SchedulingTask op) throws IllegalArgumentException {
		// Create an interval constraint
		IntervalConstraint ic = convertToIC(op);
		// Encapsulate the IC in a Clause
		addDisjunt(new Disjunction(layout, ic));
		// Add Successors
		Iterator<SchedulingTask> it = op.before();
		while (it.hasNext()) {
			SchedulingTask after = it.next();
			// Add in a simple temporal relation
			SimpleTemporalConstraint order = addSTC(map(op), map(after),
					op.duration());
			// Encaspulate in a clause
			addDisjunt(new Disjunction(layout, order));
		}
	}

	/**
	 * A shortcut from SchedulingTask -> AddressableArray
	 */
	private final AddressableArray map(SchedulingTask op) {
		return this.getVariable(op.name());
	}

	/**
	 * Adds a disjunction to the constraints
	 */
	private void addDisjunt(Disjunction dj) {
		// Disjunctions are appended without a duplicate check, unlike constraints passed through
		// findOrAdd.
		constraints.add(dj);
	}

	/**
	 * Turns the constraint corresponding to an Operation into an IC
	 */
	private IntervalConstraint convertToIC(SchedulingTask op) {
		IntervalConstraint ic = null;
		switch (intPolicy) {
		case ROUND:
			double min = op.min();
			double max = op.max();
			// An infinite minimum leaves only an upper bound; an infinite maximum leaves only a
			// lower bound.
			if (Double.isInfinite(min))
				ic = new IntervalConstraint(map(op), round(max), false);
			else if (Double.isInfinite(max))
				ic = new IntervalConstraint(map(op), round(min), true);
			else
				ic = new IntervalConstraint(map(op), round(min), round(max));
			ic = (IntervalConstraint) findOrAdd(ic);
			break;
		case SCALE_APPROX:
			throw new UnsupportedOperationException("Not ready supported");
		default:
			throw new IllegalStateException("Unreachable State");
		}
		return ic;
	}

	/**
	 * Turns Scheduling Relations into a STC
	 *
	 * @param first
	 *            The first Op in the relationship
	 * @param second
	 *            The second Op in the relationship
	 * @param sep
	 *            The separation between the two Ops (in the same order as first and second)
	 */
	private SimpleTemporalConstraint addSTC(AddressableArray first,
			AddressableArray second, double sep) {
		// The order relation is shared between constraints on the same pair of variables in the
		// same order.
		OrderRelation rel = (OrderRelation) findOrAdd(
				new OrderRelation(first, second));
		SimpleTemporalConstraint stc = null;
		switch (intPolicy) {
		case ROUND:
			stc = new SimpleTemporalConstraint(rel, round(sep));
			stc = (SimpleTemporalConstraint) findOrAdd(stc);
			break;
		case SCALE_APPROX:
			throw new UnsupportedOperationException("Not ready yet");
		default:
			throw new IllegalStateException("Unreachable State");
		}
		return stc;
	}

	/**
	 * Rounds to the nearest integer, halves away from zero
	 */
	private int round(double num) {
		// Example: 2.5 gives 3 and -2.5 gives -3; values past the int range are cut by the cast.
		int val = (int) (Math.abs(num) + 0.5);
		if (num < 0)
			val = -val;
		return val;
	}

	/**
	 * Maps a BitPolicy to the bit count passed on to the DTP constructor
	 */
	private static int interpretPolicy(BitPolicy bitten) {
		switch (bitten) {
		case MIN_BITS:
			// Zero makes the DTP width the smaller estimate; Integer.MAX_VALUE makes it maxBits.
			return 0;
		case MAX_BITS:
			return Integer.MAX_VALUE;
		default:
			throw new IllegalStateException("Unknown Bit Selection Policy");
		}
	}

	/**
	 *
	 * @return the bits needed for the largest absolute bound in any clause
	 */
	private static int minBits(DTP dtp) {
		// Starting at 1.0 keeps the logarithm at least zero, so at least one bit is returned.
		double max = 1.0;
		TemporalClause[] clauses = dtp.clauses;
		for (int i = 0; i < clauses.length; i++) {
			TemporalClause c = clauses[i];
			double absMax = 0.0;
			TemporalDifference[] literals = c.literals;
			for (int j = 0; j < literals.length; j++) {
				TemporalDifference dj = literals[j];
				if (Math.abs(dj.R.doubleValue()) > absMax)
					absMax = Math.abs(dj.R.doubleValue());
			}
			max = Math.max(absMax, max);
		}
		if (max < 1)
			return 1;
		// floor(log2(max)) + 1 bits; for example max 5 gives 2.32 + 1, so 3 bits.
		return (int) (Math.log(max) / Math.log(2) + 1);
	}

	/**
	 *
	 * @return the bits needed for the sum of each clause's largest absolute bound
	 */
	private static int maxBits(DTP dtp) {
		double sum = 0.0;
		TemporalClause[] clauses = dtp.clauses;
		for (int i = 0; i < clauses.length; i++) {
			TemporalClause c = clauses[i];
			double absMax = 0.0;
			TemporalDifference[] literals = c.literals;
			for (int j = 0; j < literals.length; j++) {
				TemporalDifference dj = literals[j];
				if (Math.abs(dj.R.doubleValue()) > absMax)
					absMax = Math.abs(dj.R.doubleValue());
			}
			sum += absMax;
		}
		if (sum < 1)
			return 1;
		// The sum bounds a chain through every clause, so this is at least minBits; for example
		// sum 8 gives 4 bits.
		return (int) (Math.log(sum) / Math.log(2) + 1);
	}

	/**
	 * How big we must be to handle these ops
	 *
	 * @param ops
	 *            list of SchedulingTasks we need to put together
	 * @return the bits needed to hold the largest maximum of the ops, or release time of an op
	 *         with no due time
	 */
	private static int requiredBits(List<SchedulingTask> ops) {
		double max = 1.0;
		for (SchedulingTask op : ops) {
			double top = Double.isInfinite(op.max()) ? op.min() : op.max();
			if (top > max)
				max = top;
		}
		// Ops whose bounds are all at most 1 get 1 bit, since the start value is 1.0.
		return (int) (Math.log(max) / Math.log(2) + 1);
	}

	/**
	 * A prepackaged BitPolicy
	 */
	public enum BitPolicy {
		MIN_BITS, MAX_BITS
	}

	/**
	 * The possible ways to convert a number to a clause
	 */
	private enum IntPolicy {
		ROUND, 				// Round to nearest integer
		SCALE_APPROX 		// Naively approximate
	}
}
