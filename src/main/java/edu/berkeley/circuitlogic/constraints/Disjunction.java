/*
 * Builds the CNF for an OR over a list of variables; each variable must be either directly
 * addressable or a complex variable that can supply a meta clause. The constructor collects the
 * literals and then calls layout, which for three or more literals picks one addressable bit per
 * literal and creates a fresh indicator for each non-addressable one. getClausalConstraints then
 * emits a unit clause for one literal and a disjunction of two logicals for two. For more literals
 * it emits one wide clause over those bits, plus clauses that tie each indicator to its variable's
 * meta clause.
 */
package edu.berkeley.circuitlogic.constraints;

import edu.berkeley.SAT.Problems.Clause;
import edu.berkeley.circuitlogic.logicmapping.VariableSpace;
import edu.berkeley.circuitlogic.logicmapping.logicals.CompoundClauseMaker;
import edu.berkeley.circuitlogic.logicmapping.logicals.Literal;
import edu.berkeley.circuitlogic.logicmapping.logicals.Logical;
import edu.berkeley.circuitlogic.logicmapping.memory.Addressable;
import edu.berkeley.circuitlogic.logicmapping.variables.ComplexVariable;
import edu.berkeley.circuitlogic.logicmapping.variables.PropositionalVariable;
import edu.berkeley.circuitlogic.logicmapping.variables.Variable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Disjunction implements Iterable<Variable>, ComplexVariable {

    /**
     * Order matters: metaVars[i] stands for literals.get(i).
     */
    protected final ArrayList<Variable> literals;
    /**
     * Null until layout runs with more than two literals; with one or two literals
     * getClausalConstraints works on the literals directly and never reads it.
     */
    protected Addressable[] metaVars;

    public Disjunction(VariableSpace vs, Variable... vars) {
        literals = new ArrayList<Variable>(vars.length);
        for (Variable v : vars) {
            addLiteral(v);
        }
        metaVars = null;
        layout(vs);
    }

    /**
     * When there are more than 2 literals, assigns an addressable meta
     * variable to each literal: addressable literals are used directly, the
     * others get a new indicator variable.
     *
     * @param vs variable space for the new indicator variables
     */
    final public void layout(VariableSpace vs) {
        // One or two literals need no indicators, since CompoundClauseMaker combines their
        // logicals directly.
        if (size() > 2) {
            metaVars = new Addressable[size()];
            PropositionalVariable indicator;
            Variable v;
            for (int i = 0; i < size(); i++) {
                v = literals.get(i);
                if (v instanceof Addressable) {
                    metaVars[i] = (Addressable) v;
                } else {
                    // Each call to layout creates fresh indicators in vs and replaces the whole
                    // array.
                    indicator = new PropositionalVariable("Indicator", vs);
                    metaVars[i] = indicator;
                }
            }
        }
    }

    @Override
    public List<Clause> getClausalConstraints() {
        ArrayList<Clause> ret = new ArrayList<Clause>();
        // Each literal becomes a Logical the same way: an addressable variable becomes a positive
        // literal on its bit, a complex variable supplies its meta clause, and anything else
        // throws.
        if (size() == 1) {
            Variable lit = literals.get(0);
            if (lit instanceof Addressable) {
                CompoundClauseMaker.createClauses(ret, new Literal(true, (Addressable) lit));
            } else if (lit instanceof ComplexVariable) {
                CompoundClauseMaker.createClauses(ret, ((ComplexVariable) lit).getMetaClause());
            } else {
                throw new IllegalStateException("Unaddressable Variable in Disjunct");
            }
        } else if (size() == 2) {
            Variable lit1 = literals.get(0);
            Logical log1 = null;
            if (lit1 instanceof Addressable) {
                log1 = new Literal(true, (Addressable) lit1);
            } else if (lit1 instanceof ComplexVariable) {
                log1 = ((ComplexVariable) lit1).getMetaClause();
            } else {
                throw new IllegalStateException("Unaddressable Variable in Disjunct");
            }

            Variable lit2 = literals.get(1);
            Logical log2 = null;
            if (lit2 instanceof Addressable) {
                log2 = new Literal(true, (Addressable) lit2);
            } else if (lit2 instanceof ComplexVariable) {
                log2 = ((ComplexVariable) lit2).getMetaClause();
            } else {
                throw new IllegalStateException("Unaddressable Variable in Disjunct");
            }
            CompoundClauseMaker.disjoin(ret, log1, log2);
        } else {
            // The wide clause takes its length from metaVars, so it covers only the literals
            // present when layout last ran.
            long[] adds = new long[this.metaVars.length];
            Literal ind;
            Logical statement;
            for (int i = 0; i < adds.length; i++) {
                adds[i] = metaVars[i].bitAddress();
                // Addressable literals need no extra clauses, because their own bit sits in the
                // wide clause.
                if (!(literals.get(i) instanceof Addressable)) {
                    if (literals.get(i) instanceof ComplexVariable) {
                        ind = new Literal(true, metaVars[i]);
                        statement = ((ComplexVariable) literals.get(i)).getMetaClause();
                        // Together these two clauses, (ind OR NOT s) and (NOT ind OR s), make the
                        // indicator equivalent to the meta clause s. Example with literals a, b
                        // (addressable) and c (complex): the output is the clauses for ind_c <->
                        // meta(c), followed by the clause {a, b, ind_c}.
                        CompoundClauseMaker.disjoin(ret, ind, statement.negate());
                        CompoundClauseMaker.disjoin(ret, ind.negate(), statement);
                    } else {
                        throw new IllegalStateException("Unaddressable Variable in Disjunct");
                    }
                }
            }
            ret.add(new Clause(adds));

        }
        return ret;
    }

    @Override
    final public Iterator<Variable> iterator() {
        return literals.iterator();
    }

    /**
     * Leaves metaVars untouched; with three or more literals, layout must run afterwards for the
     * new literal to reach the wide clause.
     */
    final public void addLiteral(Variable cons) {
        literals.add(cons);
    }

    final public int size() {
        return literals.size();
    }

    /**
     * A Disjunction used as the complex literal of another Disjunction reaches this and throws, as
     * do vAddress and vSize below.
     */
    @Override
    public Logical getMetaClause() {
        throw new IllegalStateException("Unimplemented!");
    }

    @Override
    final public long vAddress(int bit) throws IllegalStateException, IndexOutOfBoundsException {
        throw new IllegalStateException("Unimplemented!");
    }

    @Override
    final public int vSize() {
        throw new IllegalStateException("Unimplemented!");
    }
}
