package edu.berkeley.DTP;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * A DTP problem instance.
 * Variables are identified by name, and numeric constants can be any
 *  numeric type.
 *
 */
public class DTP {

   protected HashSet<String> varNames;
   public TemporalClause[] clauses;
   
   /**
    * Performs no verification of parameters.
    * @param varNames
    * @param clauses
    */
   public DTP(HashSet<String> varNames, TemporalClause ...clauses){
      this.varNames = varNames; 
      this.clauses = clauses;
   }

   /**
    * A cheesy way to pipe the DTP somewhere.  Simple, though.
    * @param out
    */
   public void print(PrintWriter out){
      // Every clause but the last is followed by " ^" and a newline; the last gets neither, so the
      // output has no trailing "^", which DTPReader.fromFile relies on when it adds the final
      // clause.
      for(int i = 0; i < clauses.length-1; i++){
         clauses[i].print(out);
         out.println(" ^");
      }
      clauses[clauses.length-1].print(out);
   }
   
   /**
    * Is this DTP satisfied by the specified assignment (also works as a 
    * verification procedure).  N.B.  This method *can* assert() that you've 
    * implemented stuff correctly.  Unsatisfied clauses are printed.
    * @param assignMap
    * @return
    */
   public boolean satisfiedBy(HashMap<String, ? extends Number> assignMap){
     // Only counts entries and runs only with assertions enabled; extra keys can hide a missing
     // variable, which then makes its disjuncts unsatisfied rather than failing here.
     assert(assignMap.size() == varNames.size());
      
      boolean ret = true;
      // Does not stop at the first failure, so every unsatisfied clause is printed with a "U"
      // prefix before returning false.
      for(int i = 0; i < clauses.length; i++){
         if(! clauses[i].satisfiedBy(assignMap)){
            System.out.print("U\t");
            clauses[i].print(System.out);
            System.out.println();
            ret = false;
         }
      }
      return ret ;
   }
   
   /**
    * Returns the live set, not a copy, so callers can change this instance's variable names.
    */
   public Set<String> getVarNames(){ return this.varNames; }
   public int numVars(){ return this.varNames.size(); }
}
