package edu.berkeley.DTP;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * This class should do the reads of a DTP from whatever format
 * (DIMACS or otherwise).
 *
 */
public class DTPReader {

   private DTPReader(){ /* can't touch this */ }

   /** a temporary storage place for the tokens that we find */
   public static HashSet<String> identifiers;
   
   /** A counter for the number of identifiers found.  */
   public static int numIDs;
   
   /**
    * Assumes the file is completely correct.  Is by no means foolproof
    * @param stream
    * @return
    */
   public static DTP fromFile(BufferedReader stream) throws IOException, IllegalStateException{
      
      // obvious initializations
      identifiers = new HashSet<String>();
      // These statics are reset on each call, so two concurrent reads would corrupt each other's
      // identifier set.
      numIDs = 0;
      ArrayList<TemporalClause> clauses = new ArrayList<TemporalClause>();

      StringBuffer buffer = new StringBuffer("");
      int andPos;
      String nxLine;
      
      // Lines are joined with a space between them, so a clause may span lines.
      while( (nxLine = stream.readLine()) != null){
         // before adding to the buffer, kill any comments in the text
         int cmnt = nxLine.indexOf('#');
         // Everything from '#' to the end of the line is dropped, which lets RandDTP's header
         // lines be read back.
         if(cmnt != -1){
            nxLine = nxLine.substring(0, cmnt);
         }
         
         buffer.append(nxLine).append(' ');
         // Splits off every complete clause ending in '^' now held in the buffer; text after the
         // last '^' waits for more lines.
         while( (andPos = buffer.indexOf("^")) != -1){
            clauses.add(processClause(buffer.substring(0,andPos)));
            buffer.delete(0, andPos+1);
         }
      }
      
      // as we're guaranteed to get no trailing ^, stick the final clause 
      clauses.add(processClause(buffer.toString()));
      
      // An empty or comment-only input still yields one clause, parsed from the empty buffer.
      return new DTP(identifiers, clauses.toArray(new TemporalClause[0]));
   }
   
   /**
    * 
    * @param text
    * @return
    * @throws IllegalStateException
    */
   private static final TemporalClause processClause(String text) throws IllegalStateException{
      
      // first task, parse the clause up into its constituent disjuncts
      // The weirdness here accounts for variable whitespace in the expression.
      String[] stuff = text.split("\\s+v\\s+");
      // The separator needs whitespace on both sides of 'v', so "x1-x2<=3 v x3-x4<=5" splits but
      // "3v x3" does not.
      TemporalDifference[] djs = new TemporalDifference[stuff.length];
      for(int i = 0; i < djs.length; i++){
         djs[i] = processDisjunct(stuff[i]);
      }
      return new TemporalClause(djs);
   }
   
   /**
    * This is a simple-minded disjunct parsing scheme.  It will only handle
    * one type of temporal constraint.  The format is
    * [lhs_var]-[rhs_var] <= [constant]
    * It bites *ass* big time.
    * 
    * N.B.  Can't have disjunct like x1-x2<=x3-x4<=17
    *  
    * @param text
    * @return
    * @throws IllegalStateException
    */
   private static final TemporalDifference processDisjunct(String text) throws IllegalStateException{
            
      // first check consistency of sign
      int minus = text.indexOf('-');
      int leq = text.indexOf("<=");
      
      // Only the first '-' counts, so a negative constant is fine as long as the first '-' falls
      // before "<=".
      if(minus == -1){
         throw new IllegalStateException("Could not find '-' in disjunt: "+text);
      }
      if(leq == -1){
         throw new IllegalStateException("Could not find <= in disjunt: "+text);
      }
      if(minus >= leq){
         throw new IllegalStateException("Mangled Disjunct: "+text);
      }
      
      // now parse out the three text constants
      String tok1 = findToken(text.substring(0, minus).trim());
      String tok2 = findToken(text.substring(minus+1, leq).trim());
      try{
         // An integer constant is tried first, so "7" becomes an Integer and "7.5" falls through
         // to a Double.
         int cons = Integer.parseInt(text.substring(leq+2).trim());
         return new TemporalDifference(tok1, tok2, cons);
      }
      catch(NumberFormatException e){ }// not an integer, try a double next
      try{
         // i guess we trap double errors and then print a more globbered 
         // description of the problem......
         double cons = Double.parseDouble(text.substring(leq+2).trim());
         return new TemporalDifference(tok1, tok2, cons);
      }catch(NumberFormatException e){
         throw new IllegalStateException("Could not read constant: "+text.substring(leq+2).trim());
      }
   }

   /**
    * Initiates a small amount of validation on the effected identifers
    * N.B.  no validation on the uniqueness of the name!!!!!!
    * @param text
    */
   private static final String findToken(String text){
      int len = text.length();
      assert (text != null);
      // Both asserts run only with -ea; with assertions off any text, including an empty name, is
      // accepted.
      assert (text.matches("\\w{"+len+"}"));
      // Records the name in the shared set that becomes the DTP's variable set.
      identifiers.add(text);
      return text;
   }

}
