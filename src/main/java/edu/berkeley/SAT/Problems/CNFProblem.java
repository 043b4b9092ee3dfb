package edu.berkeley.SAT.Problems;

import edu.berkeley.SAT.SATAssignment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * Basic implementation of a CNF problem.  This just wraps a List<Clause>
 * with a little extra flavor.  It loads the clauses, and allows you to iterate
 * over the clauses.  Nothing else.  It also validates.
 */
public class CNFProblem extends SATProblem implements Iterable<Clause>{
	protected final List<Clause> clauses;
	
	public CNFProblem(List<Clause> klausi, long N){
		super(N);
		this.clauses = klausi;	
	}
	
	public static CNFProblem fromFile(String fileName) throws IOException{
		BufferedReader stream= new BufferedReader(new FileReader(fileName));
		  // -1 marks that no problem line has been seen yet; clause data before the header is
		  // rejected.
		  int N = -1;
		  int M = -1;
		  String line;
		  int lineCount = 0;
		  StringBuffer remaining = new StringBuffer("");
		  try{
		  while((line = stream.readLine())!= null){
			  lineCount++;
			  line = line.trim();
			  if(line.equals("") || line.charAt(0) == 'c' || line.charAt(0)=='C')
				  continue;
			  if(line.charAt(0) == 'p' || line.charAt(0) == 'P'){
				  String[] toks = line.split("\\s+");
				  if(N!=-1){
					  stream.close();
					  throw new IllegalStateException("Multiple Problem Lines!");
				  }
				  if(toks.length!=4){
					  stream.close();
					  throw new IllegalStateException("Improperly fomatted Problem line: "+line);
					  
				  }
				  assert(toks[1].trim().equalsIgnoreCase("CNF"));
				  N = Integer.parseInt(toks[2]);
				  M = Integer.parseInt(toks[3]);
			  }
			  else{//This should be a clause
				  if(N == -1){
					  stream.close();
					  throw new IllegalStateException("Problem line must come before data - line ");
				  }
				  remaining.append(" ");
				  remaining.append(line);
			  }	  
		  }
		  } finally {
			  // Closed on every way out, a bad count field or a read error included.
			  stream.close();
		  }
		  // Every clause literal is joined into one string and split on a whitespace-then-0
		  // terminator; each fragment becomes one clause.
		  String[] clauses = remaining.toString().split("[\\s+]0");
		  ArrayList<Clause> klaus = new ArrayList<Clause>(clauses.length);
		  // A count mismatch only produces a warning; the parsed clauses are kept either way.
		  if(clauses.length!=M){
			  System.err.println("Number of clauses didn't match number specified - Adjusting!");
			  System.err.println(clauses.length);
		  }
		  for(int c=0;c<clauses.length;c++){
			  Clause temp = new Clause(clauses[c].trim().split("\\s+"));
			  temp.index = c;
			  klaus.add(c,temp);
		  }
		  return new CNFProblem(klaus,N);
	}
	
	/**
	 * This returns an iterator over the clauses.
	 * Nearly all the methods that use this problem will want to iterate over the
	 * clauses, so this should be sufficiently general.
	 */
	public final Iterator<Clause> iterator( ){
		return clauses.iterator();
	}
	public final boolean satisfiedBy(SATAssignment assignment){
		assert(assignment.numVars()==numVariables());
		for(Clause c : clauses){
			if(!c.satisfiedBy(assignment))
				return false;
		}
		return true;
	}
	
	public final int numClauses(){
		return clauses.size();
	}
}
