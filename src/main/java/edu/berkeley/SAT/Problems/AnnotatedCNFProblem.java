package edu.berkeley.SAT.Problems;

import edu.berkeley.SAT.SATAssignment;
import edu.berkeley.circuitlogic.logicmapping.PageMaker;

import java.io.IOException;
import java.util.List;

/**
 * Keeps per-clause support counts (how many literals the current assignment makes true), a
 * swap-remove list of violated clauses, and incremental fix/break scores per variable, all indexed
 * through PageMaker pages.
 */
public class AnnotatedCNFProblem extends CNFProblem{

	int[] support;
	Clause[] violated;
	int[] positionInVioList;
	int numViolated;
	int[][][] positives;
	int[][][] negatives;
	SATAssignment currentAssignment;
	protected boolean recordScores=true;//a flag to skip updating the breaks/fix arrays.
	protected int[][] fixes;
	protected int[][] breaks;
	
	protected AnnotatedCNFProblem(List<Clause> clauses,int[][][] pos, int[][][] neg,long numVars){
		super(clauses, numVars);
		numViolated = 0;

		positives = pos;
		negatives = neg;
		// fixes and breaks are filled by setAssignment below, so the clause and occurrence arrays
		// must be assigned before that call.
		fixes = PageMaker.core.allocateIPages(numVariables());
		breaks = PageMaker.core.allocateIPages(numVariables());
		
		support = new int[clauses.size()];
		violated = new Clause[clauses.size()];
		numViolated = 0; //implicit but I can't help myself.
		positionInVioList = new int[clauses.size()];
		
		// Must come last: setAssignment reads support, violated and positionInVioList, which are
		// allocated just above.
		setAssignment(new SATAssignment(numVariables()));
		System.out.println("CNF-PROBLEM DONE");
	}

	public static AnnotatedCNFProblem fromFile(String fileName) throws IOException{
		CNFProblem temp = CNFProblem.fromFile(fileName);
		return fromList(temp.clauses,temp.numVariables);

	}

	/**
	 * Two passes build exact-size occurrence lists: first count each variable's positive and
	 * negative occurrences, then allocate and fill.
	 */
	public static AnnotatedCNFProblem fromList(List<Clause> clauses,long numVars){
		long N = numVars;

		int numPositive[][] = 	PageMaker.core.allocateIPages(N);
		int numNegative[][] = 	PageMaker.core.allocateIPages(N);
		for(int c=0;c<clauses.size();c++){
			// Clause.index is what newSatisfied uses to find a clause's slot in positionInVioList,
			// so it must equal the list position.
			clauses.get(c).index = c;
			long[] vars = clauses.get(c).getVars();

			for(long v : vars){
				int pg = PageMaker.core.getPage(v);
				int off = PageMaker.core.getPageOffset(v);
				if(clauses.get(c).isVarNeg(v))
					numNegative[pg][off]++;
				else if(clauses.get(c).isVarPos(v))
					numPositive[pg][off]++;
			}
		}
		int[][][] posClauses = PageMaker.core.allocateIAPages(N);
		int[][][] negClauses =  PageMaker.core.allocateIAPages(N);
		for(long v=0;v<N;v++){
			int pg = PageMaker.core.getPage(v);
			int off = PageMaker.core.getPageOffset(v);
			posClauses[pg][off] = new int[numPositive[pg][off]];
			negClauses[pg][off] = new int[numNegative[pg][off]];
			// Counters are reset so the second pass can reuse them as fill cursors.
			numPositive[pg][off] = 0;
			numNegative[pg][off] = 0;
		}
		for(int c=0;c<clauses.size();c++){	
			long[] vars = clauses.get(c).getVars();
			for(long v : vars){
				int pg = PageMaker.core.getPage(v);
				int off = PageMaker.core.getPageOffset(v);
				if(clauses.get(c).isVarPos(v)){
					posClauses[pg][off][numPositive[pg][off]++] = c;
				}
				else{
					negClauses[pg][off][numNegative[pg][off]++] = c;
				}
			}
		}

		return new AnnotatedCNFProblem(clauses,posClauses,negClauses,N);
	}



	

	/**
	 * Order matters: scores are updated while currentAssignment still holds the old value, and the
	 * flip happens only at the end.
	 */
	public void flipVar(long var){
		int varPage = PageMaker.core.getPage(var);
		int varOff = PageMaker.core.getPageOffset(var);
		int[] dec; int[] inc;
		boolean state = currentAssignment.getAssignment(var);
		if(state){
			dec = positives[varPage][varOff];
			inc = negatives[varPage][varOff];
		}
		else{
			inc = positives[varPage][varOff];
			dec = negatives[varPage][varOff];
		}
		for(int d=0;d<dec.length;d++){ //clauses losing this var's support
			// Support drops to zero, so the clause becomes violated; flipping any of its variables
			// would now fix it, and this variable no longer breaks it.
			if(--support[dec[d]]==0){
				newViolation(dec[d]);
				if(recordScores){
					Clause cl = clauses.get(dec[d]);
					long[] vars = cl.getVars();
					for(int v=0;v<vars.length;v++){//this was just violated - so its fixed everything
						fixes[PageMaker.core.getPage(vars[v])][PageMaker.core.getPageOffset(vars[v])]++;
					}
					breaks[varPage][varOff]--;
				}
			}
			// With one supporter left, that remaining variable is critical; it is found by
			// skipping var, which no longer supports the clause after the flip.
			if(recordScores && support[dec[d]]==1){//the one remaining supporting var is now critical for this clause
				Clause cl = clauses.get(dec[d]);
				long[] vars = cl.getVars();
				for(int v=0;v<vars.length;v++){
					long vc = vars[v];
					if(vc != var && cl.supports(vc, getValue(vc))){
						breaks[PageMaker.core.getPage(vc)][PageMaker.core.getPageOffset(vc)]++;
						break;// it can only support one var, by definition.
					}
				}
			}

		}
		for(int i=0;i<inc.length;i++){//if this goes from 0->1 this is a clause just satisfied
			// Support goes from 0 to 1, so the clause leaves the violated list, and this variable
			// becomes its only supporter.
			if(++support[inc[i]]==1){
				newSatisfied(inc[i]);
				if(recordScores){
					Clause cl = clauses.get(inc[i]);
					long[] vars = cl.getVars();
					for(int v=0;v<vars.length;v++){//this is just supported by this, so it breaks the fixing value
						fixes[PageMaker.core.getPage(vars[v])][PageMaker.core.getPageOffset(vars[v])]--;
					}
					breaks[varPage][varOff]++;
				}
			}
			// Support rises from 1 to 2, so the variable that had been critical no longer breaks
			// the clause. var itself still reads as non-supporting before the flip, so the first
			// match is that old supporter.
			if(recordScores && support[inc[i]]==2){//this was going up from 1 to 2 so this var can't break anything
				Clause cl = clauses.get(inc[i]);
				long[] vars = cl.getVars();
				for(int v=0;v<vars.length;v++){//we know at least one of these was an old critical var
					long vc = vars[v];
					if(cl.supports(vc, getValue(vc))){
						breaks[PageMaker.core.getPage(vc)][PageMaker.core.getPageOffset(vc)]--;
						break;
					}
				}
			}
		}
		currentAssignment.flip(var);
	}

	/**
	 * Recomputes from scratch: breaks counts clauses this variable alone supports, fixes counts
	 * violated clauses it would satisfy if flipped.
	 */
	private void scoreVar(long var){
		int varPage = PageMaker.core.getPage(var);
		int varOff = PageMaker.core.getPageOffset(var);
		int b = 0; int f = 0;
		boolean state = currentAssignment.getAssignment(var);
		if(state){
			for(int p=0;p<positives[varPage][varOff].length;p++){
				if(isCritical(positives[varPage][varOff][p]))
					b++;
			}
			for(int n=0;n<negatives[varPage][varOff].length;n++){
				if(isViolated(negatives[varPage][varOff][n]))
					f++;
			}
		}
		else{
			for(int p=0;p<positives[varPage][varOff].length;p++){
				if(isViolated(positives[varPage][varOff][p]))
					f++;
			}
			for(int n=0;n<negatives[varPage][varOff].length;n++){
				if(isCritical(negatives[varPage][varOff][n]))
					b++;
			}

		}
		breaks[varPage][varOff] = b;
		fixes[varPage][varOff] = f;
	}

	/**
	 * When recordScores is off, breaks may be stale, so the count is recomputed from support.
	 */
	public int breakCount(long var){
		int varPage = PageMaker.core.getPage(var);
		int varOff = PageMaker.core.getPageOffset(var);
		if(recordScores)
			return breaks[varPage][varOff];
		else{
			int brakes = 0;
			boolean state = currentAssignment.getAssignment(var);
			if(state){
				for(int p=0;p<positives[varPage][varOff].length;p++){
					if(isCritical(positives[varPage][varOff][p]))
						brakes++;
				}
				return brakes;
			}
			for(int n=0;n<negatives[varPage][varOff].length;n++){
				if(isCritical(negatives[varPage][varOff][n]))
					brakes++;
			}
			return brakes;

		}

	}

	public final Clause getViolatedClause(int c){
		return violated[c];			
	}

	public boolean validate(){
		return satisfiedBy(currentAssignment);
	}
	public int numViolatedClauses(){
		return numViolated;	
	}
	/**
	 * True when no clause is violated by the current assignment.
	 */
	public boolean isSatisfied(){
		if(numViolated==0)
			return true;
		return false;
	}
	//WARNING: WILL REMOVE ASSIGNMENT AND REPLACE IT!
	public void setAssignment(SATAssignment a){
		if(a.numVars() != numVariables())
			throw new IllegalArgumentException("The number of arguments in the assignment doesn't match the CNF.");
		currentAssignment = a;
		numViolated = 0;
		for(int c=0;c<clauses.size();c++){
			support[c] = 0;
			long[] vars = clauses.get(c).getVars();
			for(long v : vars){
				if(clauses.get(c).supports(v, currentAssignment.getAssignment(v)))
					support[c]++;
			}
			if(isViolated(c)){
				newViolation(c);
			}
		}
		for(int v=0;v<numVariables();v++){
			scoreVar(v);
		}
	}

	public void recordScores(boolean rec){
		recordScores = rec;
	}
	/**
	 * Positive means flipping var would satisfy more clauses than it breaks; for example 3 fixes
	 * and 1 break give 2.
	 */
	public int score(long var){
		int pg = PageMaker.core.getPage(var);
		int off = PageMaker.core.getPageOffset(var);
		return fixes[pg][off]-breaks[pg][off];
	}
	public boolean getValue(long var){
		return currentAssignment.getAssignment(var);
	}

	public String toString(){
		StringBuffer ret = new StringBuffer("CNF: "+numClauses()+"x"+numVariables()+"\n\t");
		for(int c=0;c<clauses.size();c++)
			ret.append(clauses.get(c).toString()+"\n\t");
		
		return ret.toString();

	}
	///////////////////THESE FUNCTIONS ILLEGALLY ALTER THE SAT STATE!!/////////////////////////
	private void newViolation(int c){//Move this newly iolated clause to the end of the array so we can iterate over it
		violated[numViolated] = clauses.get(c);
		positionInVioList[c] = numViolated;
		numViolated++;
	}
	/**
	 * Swap-remove: the last violated clause moves into c's slot and numViolated shrinks, so the
	 * list stays compact with no search.
	 */
	private void newSatisfied(int c){//Move this newly satisfied clause to the exciting new spot in the array so we can iterate over it
		numViolated--;
		Clause temp = violated[numViolated];
		violated[positionInVioList[c]] = temp;//put the old last guy here.
		positionInVioList[temp.index] = positionInVioList[c];
	}

	private final boolean isCritical(int c){
		if(support[c] == 1)
			return true;

		return false;
	}
	private final boolean isViolated(int c){
		if(support[c] == 0)
			return true;

		return false;
	}

}
