package edu.berkeley.DTP;

import edu.berkeley.misc.math.GenericNumberOps;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * A temporal constraint of the form X_1 - X_2 <= R. */
public class TemporalDifference {

   public final String X_1;
   public final String X_2;
   public final Number R;
   
   /**
    * Accepts parameters that make sense, but doesn't actually
    * check to make sure they're entirely correct--assumes that
    * the caller knows what's going on and is playing by the rules.
    */
   public TemporalDifference(String x1, String x2, int upperBound){
   X_1 = x1;
   X_2 = x2;
   // R keeps the boxed type the constructor was given, which decides the type used in
   // satisfiedBy's arithmetic.
   R = new Integer(upperBound);
   }
   /**
    * Same as the int form
    * @param x1
    * @param x2
    * @param upperBound
    */
   public TemporalDifference(String x1, String x2, double upperBound){
      X_1 = x1;
      X_2 = x2;
      R = new Double(upperBound);
   }

   /** Equal when both involve the same pair of variables, in either order. */
   @Override
   public boolean equals(Object o){
      if(o instanceof TemporalDifference){
         TemporalDifference dis = (TemporalDifference)o;
         // The constant R takes no part in equality, and hashCode is not overridden, so these
         // objects do not behave as expected in hash-based sets or maps.
         if( (dis.X_1.equals(X_1)&&dis.X_2.equals(X_2)) ||
               (dis.X_1.equals(X_2)&&dis.X_2.equals(X_1))){
            return true;
         }else{ return false; }
      }else{
         return false;
      }
   }
   
   public void print(PrintWriter out){
      out.print(X_1);
      out.print("-");
      out.print(X_2);
      out.print("<=");
      out.print(R.toString());
   }
   public void print(PrintStream out){
      out.print(X_1);
      out.print("-");
      out.print(X_2);
      out.print("<=");
      out.print(R.toString());
   }

   public boolean satisfiedBy(HashMap<String, ? extends Number> assignMap){
      // A variable missing from the assignment makes this constraint false rather than raising an
      // error.
      if (! assignMap.containsKey(X_1) )
         return false;
      
      if (! assignMap.containsKey(X_2) )
         return false;
     
      // Holds when (X_1 - X_2) - R <= 0, e.g. x1 = 5, x2 = 2, R = 3 gives 0 and is satisfied.
      return GenericNumberOps.leZero(
            GenericNumberOps.difference(
                  GenericNumberOps.difference(assignMap.get(X_1),
                                              assignMap.get(X_2)),
                                              R));
   }
}
