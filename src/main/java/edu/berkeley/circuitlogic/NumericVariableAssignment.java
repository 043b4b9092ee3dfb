/*
 * HashMap from comparable variable IDs to numbers. printAssignment writes each entry as "(= id
 * value)", one per line, in ascending key order.
 */
package edu.berkeley.circuitlogic;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class NumericVariableAssignment<ID extends Comparable<ID>, NUM extends Number> extends
                                                                                                HashMap<ID, NUM>
{
	private static final long serialVersionUID = 8683650788347280701L;
	
	public NumericVariableAssignment() { super(); }
	
	public NumericVariableAssignment(int initialCapacity) { super(initialCapacity); }
	
	public NumericVariableAssignment(int initialCapacity, float loadFactor)
	{
		super(initialCapacity, loadFactor);
	}
	
	public NumericVariableAssignment(Map<? extends ID, ? extends NUM> map) { super(map); }
	
	public void printAssignment(PrintStream out)
	{
		// The keys are copied into a TreeSet because HashMap iteration order is unspecified; keys
		// b and a with values 2 and 1 print "(= a 1)" before "(= b 2)".
		TreeSet<ID> orderer = new TreeSet<ID>(keySet());
		for(ID var : orderer)
		{
			out.println("(= " + var.toString() + " " + get(var) + ")");
		}			
	}
}
