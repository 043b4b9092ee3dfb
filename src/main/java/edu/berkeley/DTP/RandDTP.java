package edu.berkeley.DTP;

import cern.jet.random.Uniform;
import cern.jet.random.engine.MersenneTwister;

import edu.berkeley.misc.PropertyProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Properties;

/**
 * Class to generate random DTP test instances
 *
 */
public class RandDTP {
   /** A prng to be reused as necessary */
   private static MersenneTwister randomizer = 
      new MersenneTwister((int)System.currentTimeMillis());

   /** Whether generated constants are ints (true) or doubles (false). */
   private static boolean INT_BOUNDS = true;
   
   private RandDTP(){ /* toss in the trash */ }

   public static void main(String[] args) {

      Properties options = new Properties();
      String propFile = "settings"+File.separator+"rnd_dtp_generator.txt";
      try {
         options.load(new FileInputStream(propFile));
      } catch (FileNotFoundException e) {
         System.out.println("Properties file not found: "+propFile);
         System.exit(-1);
      } catch (IOException e) {
         System.out.println("Could not load Properties!");
         System.exit(-1);
      }
      
      PropertyProcessor propProc = new PropertyProcessor(options);
      
      File sourceDir = new File(propProc.getAsString("base_dir"));
      if(! sourceDir.exists() ){
         System.out.println("Could not find source directory: "+sourceDir.getAbsolutePath());
         System.exit(-1);
      }
      
      // find where we ended last run
      int first = 1;
      File temp = null;
      // Probes trial_1, trial_2, ... until one is missing; after the decrement 'first' is that
      // missing number, so new trials never overwrite old ones.
      do{ 
         temp = new File(sourceDir.toString()+
               File.separator+"trial_"+first);
         first++;
      }while(temp.exists());
      first--;
      
      int trials = propProc.getAsInt("num_trials");
      int[] possibleK = propProc.getAsIntArray("K_values");
      int[] possibleL = propProc.getAsIntArray("L_values");
      int[] possibleN = propProc.getAsIntArray("N_values");
      double[] MtoNRatio = propProc.getAsDoubleArray("MtoN_ratios");
    
      for(int K: possibleK){
         for(int L: possibleL){
            for(int N: possibleN){
               for(double r: MtoNRatio){
                  // M is truncated, so r = 2.5 with N = 7 gives M = 17 clauses.
                  int M = (int) (r*N);
                  // be a package (build directories)
                  for(int trialNum = first; trialNum < first+trials; trialNum++){
                     
                     File trialPath = new File(sourceDir.toString()+
                           File.separator+"trial_"+trialNum);
                     if (! trialPath.exists() ) {
                        trialPath.mkdir();
                        System.out.println("Made directory: "+trialPath.toString());
                     }
                     
                     String fileName = trialPath.toString()
                     + File.separator + "test_lits_" + K +"_vars_"+N+
                     "_clause_"+M+"_range_"+L+".tsat";
                     
                     // Uses the class-wide generator seeded once from the clock, so runs are not
                     // repeatable.
                     buildDTP(fileName, K, L, M, N);
                  }
               }
            }
         }
      }
      System.out.println("Done creating tests");
   }
   
   /**
    * A seed of -1 seeds the generator from the current time.
    * @param outFile
    * @param seed
    * @param K
    * @param L
    * @param M
    * @param N
    * @return
    */
   public static boolean buildDTP(String outFile,
         int seed, 
         int K, 
         int L, 
         final int M, 
         final int N){
      
      // Any other seed, including 0, is used as given and makes the output reproducible.
      if(seed == -1){
         seed = (int) System.currentTimeMillis();
      }
      // Replaces the shared generator, so this seed also governs later calls to the unseeded
      // overload.
      randomizer = new MersenneTwister(seed);
      return buildDTP(outFile, K, L, M, N);
   }
   
   
   /**
    * Builds a k-DTP and spits it into the argument file.
    * @param outFile
    * @param K The number of temporal expressions per clause
    * @param L The integer range for the temporal expressions
    * @param M The number of clauses
    * @param N The number of distinct arithmetic variables in the problem
    * @return success or failure.
    * @pre  N/A
    * @post  N/A
    */
   public static boolean buildDTP(String outFile, 
         int K, 
         int L, 
         final int M, 
         final int N){
         
      PrintWriter out = null;
      try {
         out = new PrintWriter(outFile);
      } catch (FileNotFoundException e) {
         System.err.println("Could not create file: "+outFile);
         return false;
      }
      
      // generateDTP takes (M, N, K, L) while this method takes (K, L, M, N); keep the orders
      // straight when editing either.
      DTP newProblem = generateDTP(M, N, K, L);

      out.println("# A random DTP");
      out.println("#");
      out.println("# k = "+K+" literals per clause,");
      out.println("# L = "+L+" is coefficient range,");
      out.println("# n = "+N+" arithmetic vars,");
      out.println("# m = "+M+" clauses,");
      out.println("#");
      
      // The header lines all start with '#', so DTPReader strips them when reading the file back.
      newProblem.print(out);
      
      out.close();
      return true;
   }
   
   /**
    * Generate a random DTP based purely on the parameters
    * @param numClauses  The number of clauses (m)
    * @param numVars The number of arithmetic variables (n)
    * @param numDisjuncts The number of temporal expressions per clause (K)
    * @param bound The (-bound, bound) range of coefficients 
    * @return a DTP that we hope to god is correct.
    * @pre n > k.  N.B.  <= probably overconstrains, but whatever, be safe
    * @post m == m
    */
   public static DTP generateDTP(int numClauses, int numVars,
         int numDisjuncts,
         int bound){
      
      HashSet<String> varNames = new HashSet<String>(numVars);
      TemporalClause[] klaus = new TemporalClause[numClauses];
      for(int i = 0; i < numClauses; i++){
         TemporalClause temp = generateClause(numVars, numDisjuncts, bound, varNames);
         // make sure that there's no identical temporal expressions
         if(! temp.containsDuplicates()){
            klaus[i] = temp;
         }else{
            // backup to redo the match
            i--;
         }
      }
      // varNames holds only variables that actually appeared, so it can be smaller than numVars.
      return new DTP(varNames, klaus);
   }
   
   /**
    * N.B.  does *not* verify uniqueness of the same 
    * temporal expression when added to the same clause.
    */
   public static TemporalClause generateClause(int numVars, int numDisjuncts,
         int bound,
         HashSet<String> vars){
      TemporalDifference[] dishes = new TemporalDifference[numDisjuncts];
      
      for(int i = 0; i < numDisjuncts; i++ ){
         dishes[i] = generateDisjunct(numVars, bound, vars);
      }
      return new TemporalClause(dishes);
   }
   
   /**
    * Generate a temporal dfference with randomized stuff in it
    * @return
    */
   public static TemporalDifference generateDisjunct(int numVars, 
         int bound, 
         HashSet<String> vars){
      Uniform uniGen = new Uniform(randomizer);

      // a game to get non-duplicated number pairs
      int index1 = uniGen.nextIntFromTo(0, numVars-1);
      // Drawing from one fewer value and skipping past index1 gives a uniform second index that
      // never equals the first, e.g. index1 = 3 and a draw of 3 gives 4; numVars must be at least
      // 2.
      int index2 = uniGen.nextIntFromTo(0, numVars-2);
      if (index2 >= index1) index2++;
      
      vars.add("x"+index1);
      vars.add("x"+index2);
      
      if(INT_BOUNDS){
         return new TemporalDifference("x"+index1, 
                                    "x"+index2, 
                                    generateIntConstant(bound));
      }
      else{
         return new TemporalDifference("x"+index1, 
               "x"+index2, 
               generateDoubleConstant(bound));
      }
   }


   public static int generateIntConstant(int bound){
      Uniform uniGen = new Uniform(randomizer);
      // Both ends are inclusive, so bound = 5 gives one of the 11 values -5..5.
      return uniGen.nextIntFromTo(-bound, bound);
   }
   
   public static double generateDoubleConstant(int bound){
      Uniform uniGen = new Uniform(randomizer);
      return uniGen.nextDoubleFromTo(-bound, bound);
   }
}
