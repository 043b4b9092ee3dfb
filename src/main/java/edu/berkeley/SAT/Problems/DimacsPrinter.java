/*
 * Writes clauses as DIMACS text: a "p cnf" header with variable and clause counts, then each
 * clause, then closes the writer.
 */
package edu.berkeley.SAT.Problems;

import java.io.PrintWriter;
import java.util.List;

public class DimacsPrinter {
	
	public static void toDIMACS(PrintWriter out,List<Clause> clauses, long numVariables){
		out.println("p cnf "+numVariables+" "+clauses.size());
		for(Clause c : clauses)
			c.toDIMACS(out);
		out.close();		
	}
}
