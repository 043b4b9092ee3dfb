package edu.berkeley.DTP;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * A disjunction of temporal differences.
 * It's just a list of disjuncts and performs no cross reference verification.
 * General case data structure placeholder only.
 *
 */
public class TemporalClause {

   public final TemporalDifference[] literals;
   
   /**
    * Builds out a clause from the constituent parts.  Doesn't perform
    * any verification, but you have to build your data structures right.
    */
   public TemporalClause(TemporalDifference ...disjuncts){
      this.literals = disjuncts;
   }
   
   /**
    * Compares each literal and determines if (at least one pair) in the 
    * clause is identical.
    * @return
    */
   public boolean containsDuplicates(){
      // A clause of zero or one literal never has duplicates.
      for(int i = 0; i < literals.length-1; i++){
         for(int j = i+1; j < literals.length; j++){
            // Uses TemporalDifference.equals, which ignores the constant and the order of the two
            // variables, so x1-x2<=3 and x2-x1<=-4 count as duplicates.
            if(literals[i].equals(literals[j]))
               return true;
         }
      }
      return false;
   }
   
   /**
    * prints the clause.
    * @param out 
    */
   public void print(PrintWriter out){
      // An empty clause prints nothing.
      if(literals.length >= 1) literals[0].print(out);
      for(int i = 1; i < literals.length; i++){
         out.print(" v ");
         literals[i].print(out);
      }
   }
   
   /**
    * prints the clause.
    * @param out 
    */
   public void print(PrintStream out){
      if(literals.length >= 1) literals[0].print(out);
      for(int i = 1; i < literals.length; i++){
         out.print(" v ");
         literals[i].print(out);
      }
   }
   
   public boolean satisfiedBy(HashMap<String, ? extends Number> assignMap){
         
      // True as soon as one literal holds; an empty clause is never satisfied.
      for(int i = 0; i < literals.length; i++){
         if (literals[i].satisfiedBy(assignMap))
            return true;
      }
      return false;
   }
   
}
