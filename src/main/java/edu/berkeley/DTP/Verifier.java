package edu.berkeley.DTP;

/** Class to be used to control verification of different things*/
public class Verifier {

   /**
    * Only prints its three banner lines; no checking is done.
    */
   public static void main(String[] args) {
      System.out.println("Begin Verification");
            
      
      System.out.println("Verification Statistics:");

      System.out.println("Verification Complete!");
   }
}
