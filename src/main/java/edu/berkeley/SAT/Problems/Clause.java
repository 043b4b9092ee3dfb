package edu.berkeley.SAT.Problems;

import edu.berkeley.SAT.SATAssignment;

import java.io.PrintWriter;
import java.util.Arrays;

//Indicies begin with 0

public class Clause {
	public int index;
	private long[] usignedZeroIndexVars;
	private boolean[] isPositive;
	
	public Clause(String... vars){
		this(integrize(vars));
	}
	/** Sorts vars by their absolute value */
	public Clause(long... vars){//input literals are signed and start at 1; they are stored zero-based
		long[] temp = new long[vars.length];
		System.arraycopy(vars,0,temp,0,vars.length);
		Arrays.sort(temp);
		int start = 0; int end = temp.length-1; int index = temp.length-1;
		
		usignedZeroIndexVars = new long[temp.length];
		isPositive = new boolean[temp.length];
		// After the numeric sort, the largest magnitude is always at one end, so each step takes
		// the bigger end and fills from the back.
		while(start<=end){
			if(Math.abs(temp[start])>Math.abs(temp[end])){
				usignedZeroIndexVars[index] = Math.abs(temp[start])-1;
				isPositive[index] = temp[start]>0;
				start++;
			}
			else{
				usignedZeroIndexVars[index] = Math.abs(temp[end])-1;
				isPositive[index] = temp[end]>0;
				end--;
			}
			index--;
		}
		assert(index==-1);
	}
	
	public void toDIMACS(PrintWriter out){
		for(int i=0;i<usignedZeroIndexVars.length;i++){
			out.print((isPositive[i]?usignedZeroIndexVars[i]+1:-1*(usignedZeroIndexVars[i]+1))+" ");
		}
		out.println("0");
	}
	public int totalLiterals(){
		return usignedZeroIndexVars.length;//Bravely assumes you won't have duplicate literals
	}

	/** If the assignment satisfies this literal, returns true and leaves
	 *  the clause unchanged. Otherwise removes the literal from the clause
	 *  and returns false. */
	
	public boolean assertValue(long literal, boolean val) {
		int index = -1;
		for(int i=0;i<usignedZeroIndexVars.length;i++){
			if(usignedZeroIndexVars[i] == literal){
				index = i;
			}
		}
		assert(index!=-1); 
		boolean pos = isIthLiteralPositive(index);
		// Satisfied when the value matches the literal's sign.
		if((val&&pos)||(!val&&!pos))
			return true;
		long[] temp = new long[totalLiterals()-1];
		boolean[] temp2 = new boolean[totalLiterals()-1];
		System.arraycopy(usignedZeroIndexVars,0,temp,0,index);
		System.arraycopy(usignedZeroIndexVars, index+1,temp, index, temp.length-index);
		System.arraycopy(isPositive,0,temp2,0,index);
		System.arraycopy(isPositive, index+1,temp2, index, temp2.length-index);
		usignedZeroIndexVars = temp;
		isPositive = temp2;
		return false;
	}
	/**
	 * This gives the count of the number of variables used by this clause
	 */
	public final int numVars(){
		return usignedZeroIndexVars.length;
	}

	/**
	 * This gets the underlying longs that represent variables.
	 * Indexing starts at zero.
	 */
	public final long[] getVars(){
		return usignedZeroIndexVars;	
	}
	/**
	 * Returns true if the ith literal appears in positive form in the clause.
	 * False if not, and symmetrically false if it appears in negated form.
	 */
	public final boolean isIthLiteralPositive(int i){
		return isPositive[i];
	}
	/**
	 * This returns true if the assignment causes the clause to be true.
	 */
	public final boolean satisfiedBy(SATAssignment a){
		for(int i=0;i<numVars();i++){
			boolean aVal = a.getAssignment(usignedZeroIndexVars[i]);
			boolean ourVal = isIthLiteralPositive(i);
			if((aVal&&ourVal)||(!aVal&&!ourVal))
				return true;
		}
		return false;
	}
	
	/**
	 * True only if var appears in this clause and val matches its sign; absent variables never
	 * count as support.
	 */
	public boolean supports(long var,boolean val){
		int loc = indexOfLiteral(var);
		if(loc<0){//does not support because doesn't contain literal
			return false;
		}
		if(isPositive[loc] == val)
			return true;
		return false;
	}
	
	public boolean isVarNeg(long ind){
		int loc = indexOfLiteral(ind);
		if(loc<0)//does not support because doesn't contain literal
			return false;
		return !isPositive[loc];
	}
	public boolean isVarPos(long ind){
		int loc = indexOfLiteral(ind);
		if(loc<0)//does not support because doesn't contain literal
			return false;
		return isPositive[loc];
	}
	public String toString(){
		StringBuffer ret = new StringBuffer("(");
		boolean hasOne = false;
		for(int i=0;i<usignedZeroIndexVars.length;i++){
			if(isPositive[i]){
				if(hasOne)
					ret.append(" + x_"+(usignedZeroIndexVars[i]+1));
				else
					ret.append("x_"+(usignedZeroIndexVars[i]+1));
				hasOne = true;
			}
			else{
				if(hasOne)
					ret.append(" + !x_"+(usignedZeroIndexVars[i]+1));
				else
					ret.append("!x_"+(usignedZeroIndexVars[i]+1));
				hasOne = true;
			}
		}
		ret.append(")");
		return ret.toString();
	}
	
	
	/////ONLY HELPER METHODS BELOW HERE..../////////
	private static long[] integrize(String[] vars) {
		long[] ret = new long[vars.length];
		for(int i=0;i<vars.length;i++){
			ret[i] = Long.parseLong(vars[i]);
		}
		return ret;
	}
	/** Simple linear search for the literal in the array of vars 
	 *  Returns the index - if it isn't there, it returns -1
	 */
	private final int indexOfLiteral(long literal){
		for(int i=0;i<usignedZeroIndexVars.length;i++){
			if(usignedZeroIndexVars[i] == literal){
				return i;
			}
		}
		return -1;
	}
}
