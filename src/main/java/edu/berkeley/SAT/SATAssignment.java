package edu.berkeley.SAT;

import edu.berkeley.SAT.Problems.SATProblem;
import edu.berkeley.circuitlogic.logicmapping.PageMaker;

import java.io.BufferedReader;
import java.io.IOException;

public class SATAssignment
{
	/**
	 * Values are split into pages by PageMaker so counts above the int array limit can be stored.
	 */
	protected boolean[][] assignment;
	protected long length;

	public SATAssignment(long numVars)
	{
		// Pages are allocated before the size check runs, since this() must be the first
		// statement.
		this(PageMaker.core.allocateBPages(numVars),numVars);
		if(numVars <= 0) throw new IllegalArgumentException("Assignments must contain at least 1 variable.");
	}
	
	public SATAssignment(boolean[][] values, long size){
		this.assignment = values;
		this.length = size;
	}

    /** static factory method to get correct SATAssignment instance. */
    public static final SATAssignment basicAssignment(SATProblem problem)
    {
	return new SATAssignment(problem.numVariables());
    }
	
	public final boolean getAssignment(long ind)
	{
		return this.assignment[PageMaker.core.getPage(ind)][PageMaker.core.getPageOffset(ind)];
	}
	
	public final void set(long ind, boolean val)
	{
		this.assignment[PageMaker.core.getPage(ind)][PageMaker.core.getPageOffset(ind)] = val;
	}
	
	public final void flip(long ind)
	{
		// Toggles the stored value in place.
		this.assignment[PageMaker.core.getPage(ind)][PageMaker.core.getPageOffset(ind)] = !this.assignment[PageMaker.core.getPage(ind)][PageMaker.core.getPageOffset(ind)];
	}
	
	public final long numVars()
	{
		return this.length;
	}
	
	public final void reset()
	{
		for(long i = 0; i < this.length; i++){
			this.assignment[PageMaker.core.getPage(i)][PageMaker.core.getPageOffset(i)] = false;
		}
	}
	
	/**
	 * Output is the same 0/1 comma format the assignment file reader parses.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer("");

		for(long i = 0; i < this.length; i++){
			if(this.assignment[PageMaker.core.getPage(i)][PageMaker.core.getPageOffset(i)]){
				buf.append("1");
			} else {
				buf.append("0");
			}
			if(i < this.length - 1){
				buf.append(",");
			}
		}

		return buf.toString();
	}

	public boolean equals(Object o){
		if(o instanceof SATAssignment){
			SATAssignment other = (SATAssignment)o;
			// Assignments of different lengths are never equal.
			if(other.numVars() != this.numVars()) return false;	

			for(int i = 0; i < this.numVars(); i++){
				if(other.getAssignment(i) != this.getAssignment(i)) return false;
			}
		
			// They must be identical
			return true;
		}

		// If the input is not a SATAssignment they are different types of objects
		return false;
	}

	/**
	 * Uses only the first 32 variables as bits, e.g. true,false,true gives 5; later variables do
	 * not affect the hash.
	 */
	public int hashCode()
	{
		int ret = 0;
		int add = 1;
		for(int i = 0; i < 32 && i < this.length; i++)
		{
			if(this.getAssignment(i)) ret += add;
			add *= 2;
		}
		return ret;
	}

	/**
	 * Reads an assignment from a solver output stream ("s" status and "v" value lines)
	 */
	public static SATAssignment fromFile(BufferedReader stream)
	throws IOException
	{
		final int BUFF_SZ = 4096;

		// Start with one buffer page and grow it as literals are read
		PageMaker bufferMkr = new PageMaker(BUFF_SZ);
		long[][] vars = bufferMkr.allocateLPages(BUFF_SZ);

		String line = stream.readLine();
		long count = 0;
		int status = 0;
		// Lines starting with neither v nor s are ignored.
		while (line != null){
			if(!line.equals("")){
				if(line.charAt(0) == 'v'){
					String[] toks = line.split("\\s+");
					for(int t = 1; t < toks.length; t++){
						long num = Long.parseLong(toks[t]);
						// A 0 ends a v line's literal list and is not stored.
						if(num != 0){
							int pg = bufferMkr.getPage(count);
							// A full set of pages gets one more page of BUFF_SZ before writing.
							if(pg == vars.length){
								vars = bufferMkr.reSize(vars, (pg+1)*BUFF_SZ);
							}
							vars[pg][bufferMkr.getPageOffset(count)] = num;
	
							count++;
						}
					}
				} else if(line.charAt(0) == 's'){
					// Get the status of the search
					String[] toks = line.split("\\s+");
					assert (toks.length == 2);
			
					if((toks[1]).equalsIgnoreCase("SATISFIABLE")){
						status = 1;
					} else {
						// Any status other than SATISFIABLE makes the result null.
						status = -1;
					}
				}
			}
			line = stream.readLine();
		}
		
		// A missing s line also returns null, since status stays 0.
		if(status <= 0) return null;

		// Everything is provided in positive variable terms, need to convert to zero imdexed terms
		SATAssignment ret = new SATAssignment(count);
		for(long i = 0; i < count; i++){
			// Dec. for zero indexing
			int pg = bufferMkr.getPage(i);
			int off = bufferMkr.getPageOffset(i);
			if(vars[pg][off] > 0){	
				// Literal 3 sets index 2 true; literal -3 sets index 2 false.
				ret.set(1*vars[pg][off]-1, true);
			} else if(vars[pg][off] < 0){
				ret.set(-1*vars[pg][off]-1, false);
			} else {
				throw new IllegalStateException("0's in the variable list -- Shouldn't happen!" + i);
			}
		}
		
		return ret;
	}



}
