package edu.berkeley.circuitlogic.SATEngine;

import edu.berkeley.misc.Globals;
import edu.berkeley.scheduling.schedule.SchedulingTask;

import java.io.PrintWriter;

/**
 * Converts scheduling constraints into CNF clauses,
 * written in DIMACS format.
 */
public class CNFConverter {

	
	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------
	public static boolean DEBUG = true;
	

        
	// Private Constructor
	private CNFConverter() {		
	}
	

        //--------------------------------------------------------------------------
  	// Bounding Utilities
  	//--------------------------------------------------------------------------

        /**
           Bounds X_i to between [lower, upper]. 
           Negative bounds are rejected with an IllegalArgumentException.

           RETURNS NUMBER OF AUXILIARY REQUIRED VARIABLES AND NUMBER OF CLAUSES
           WRITTEN.
        */
	static public int[] bound(int displacement, int numBits, SchedulingTask x,  
                                  int lower, int upper, 
				  PrintWriter out) {
                int numClauses = 0;
                int numVars = 0;
                int[] ret;

                // These comment lines ("c ...") are DIMACS comments, so they are not counted in
                // numClauses.
                if (DEBUG) {
			out.println("c BOUNDING X_" + x.name());
		}
                
                //lower bound
                if(DEBUG) 
                    out.println("c X_" + x.name() + " >= " + lower);
                // Both results are arrays of {auxiliary variables, clauses}, which the caller
                // needs in order to write the DIMACS header.
                ret=lowerBound(displacement,numBits,x,lower,out);

                numVars += ret[0];
                numClauses +=ret[1];
                               

                //upper bound
                if(DEBUG) 
                    out.println("c X_" + x.name() + " <= " + upper);
                // Auxiliary indexes handed to upperBound start after those lowerBound used, so the
                // two ladders never share a variable. With displacement 10 and numBits 4,
                // lowerBound claims 3 and upperBound starts from 13.
                ret=upperBound(displacement + numVars,numBits,x,upper,out);
                numVars += ret[0];
                numClauses +=ret[1];
                
				
		return new int[]{numVars,numClauses};
        }

        //--------------------------------------------------------------------------
        // Binary Comparison utilities
        //--------------------------------------------------------------------------
       	/**
	   encodes the constraint  (X_x + x.duration <= X_y)
           assumes X_x may only have positive values.
           RETURNS THE NUMBER OF AUXILIARY VARIABLES AND CLAUSES REQUIRED TO ENCODE THIS output  
         */
	static public int[] xBeforeY(int displacement, int numBits, 
				     SchedulingTask x, SchedulingTask y, 
				     PrintWriter out) { 
		
		if (DEBUG) {
			out.println("c X_" + x.name() + " BEFORE " + "X_" + y.name());
		}

                //Required clauses, duration rounded to the nearest integer
                int[] ret = TCasCNF(displacement,numBits,y,x,(int) (x.duration() + .5),out);

                //force the final outputs of the comparison ladder
                int c_n = displacement+ret[0];
                // The highest d index is one below the highest c index, because d_i = c_i - 1 for
                // every bit.
                int d_n = displacement+ret[0]-1;

                // Unit clauses forcing the last ladder step's result variable and the variable
                // just below it true; they are counted by the +2 on the clause total.
                out.println(c_n+" 0");
                out.println(d_n+" 0");
		ret[1]=ret[1]+2;

                //return required variables and clauses
                return ret;

	}


        //------------------------------------------------------------------------
    	// Linear Comparison Utilities
    	//------------------------------------------------------------------------

        /**
           Compares the bits of x and y against the constant z using a ladder
           of auxiliary variables, two per bit.

           RETURNS NUMBER OF AUXILIARY VARIABLES AND CLAUSES REQUIRED TO ENCODE
         */

		

	static public int[] TCasCNF(int displacement, int numBits,SchedulingTask x, SchedulingTask y, int z, PrintWriter out) {

                // All three widths must agree, because bitIndex(i) is read for i up to numBits on
                // both tasks.
                assert((y.numBits==x.numBits)&&(x.numBits==numBits));

                int numClauses=0;
		boolean negZ=false;
		boolean[] zBool=null;
		// The bits only ever hold the magnitude, and negZ chooses which clause family each bit
		// uses. For z = -5 with 4 bits, zBool is built from 5, and negZ flips the branch tests.
		if(z<0) //work with the magnitude of z and remember its sign
		{
			negZ=true;
			zBool=Globals.intAsBits(-1*z,numBits);
		} //access least to most significant values in left to right (respectively) order.
		else
		{
			negZ=false;
			zBool=Globals.intAsBits(z,numBits);
		}

		
		//aux. variables (d_i) represent if the current bit values are equal.
		for(int i=1; i<=numBits;i++) {
			
                        //All indexes start with 1.
                        int c_i = 2*i+displacement;//indexes the result of the current step in ladder
                        int d_i= 2*i-1+displacement;//indexes if the current bits are equal
                        int c_j = 2*(i-1)+displacement;//indexes the result of the previous step
                        int d_j= 2*(i-1)-1+displacement;//indexes the equality variable of the previous step


                        // The first bit has no previous step, so its d and c variables are defined
                        // straight from the bit values and not chained from d_j and c_j.
                        if(i==1) //equality condition
		    	{
                            out.println(d_i + " " + x.bitIndex(i) + " " + y.bitIndex(i)+" 0");
                            out.println(d_i + " " + (-x.bitIndex(i)) + " 0");
                            out.println((-d_i) + " " + x.bitIndex(i) + " " + (-y.bitIndex(i))+" 0"); 
                            numClauses=numClauses+3;
                            
                            // The least significant bit takes the four-clause equality form when z
                            // is negative with its low bit set, or non-negative with its low bit
                            // clear. Otherwise c_1 is a unit clause, negated when z is negative
                            // and positive when it is not.
                            if(negZ) {
                                if(zBool[0]) {
                                    out.println(c_i + " " + (-x.bitIndex(i)) + " " + y.bitIndex(i) +" 0"); //deal with the 0th bit
                                    out.println(c_i + " " + x.bitIndex(i) + " " + (-y.bitIndex(i))+" 0");
                                    out.println((-c_i) + " " + x.bitIndex(i) + " " + y.bitIndex(i)+" 0");
                                    out.println((-c_i) + " " + (-x.bitIndex(i)) + " " + (-y.bitIndex(i))+" 0");
                                    numClauses=numClauses+4;
                                } else {
                                    out.println((-c_i)+" 0");
                                    numClauses++;
                                }
                            } else {
                                if(!zBool[0]) {
                                    out.println(c_i+" 0");
                                    numClauses++;
                                } else {
                                    out.println(c_i + " " + (-x.bitIndex(i)) + " " + y.bitIndex(i) +" 0"); //deal with the 0th bit
                                    out.println(c_i + " " + x.bitIndex(i) + " " + (-y.bitIndex(i))+" 0");
                                    out.println((-c_i) + " " + x.bitIndex(i) + " " + y.bitIndex(i)+" 0");
                                    out.println((-c_i) + " " + (-x.bitIndex(i)) + " " + (-y.bitIndex(i))+" 0");
                                    numClauses=numClauses+4;
                                }
                            }
			} else {
			
                            // These six clauses tie d_i to d_j and to this bit pair. They are
                            // written for every bit after the first, whatever z is.
                            out.println(d_i + " " + d_j + " " + (-x.bitIndex(i)) + " " + y.bitIndex(i)+" 0");
                            out.println(d_i + " " + (-d_j) + " " + x.bitIndex(i) + " " + y.bitIndex(i)+" 0");
                            out.println(d_i + " " + (-d_j) + " " + (-x.bitIndex(i)) +" 0");
                            out.println((-d_i) + " " + d_j + " " + x.bitIndex(i)+" 0");
                            out.println((-d_i) + " " + d_j + " " + (-x.bitIndex(i))+" " + (-y.bitIndex(i))+" 0");
                            out.println((-d_i) + " " + (-d_j) + " " + x.bitIndex(i)+" " + (-y.bitIndex(i))+" 0");
                            numClauses=numClauses+6;
			
                            // These two conditions cover every combination of negZ and the bit, so
                            // the else branch below cannot be reached while zBool holds numBits
                            // entries.
                            if(((negZ)&&(zBool[i-1]))||((!negZ)&&(!zBool[i-1]))) {
                                // Here c_j true forces c_i true. When c_j is false, the eight
                                // clauses below fix c_i by d_j and this bit pair.
                                out.println(c_i+" " + (-c_j)+" 0");
                                out.println(c_i +" " + c_j+" "+ d_j+" "+x.bitIndex(i) + " " + y.bitIndex(i) +" 0");
                                out.println(c_i +" " + c_j+" "+ (d_j)+" "+ (-x.bitIndex(i)) + " " + (-y.bitIndex(i))+" 0");
                                out.println(c_i +" " + c_j+" "+ (-d_j)+" "+ (-x.bitIndex(i)) + " " + y.bitIndex(i) +" 0"); 
                                out.println(c_i +" " + c_j+" "+ (-d_j)+" "+ x.bitIndex(i)+" "+ (-y.bitIndex(i))+" 0");
                                out.println((-c_i) +" " + c_j+" "+ d_j+" "+ (-x.bitIndex(i)) + " " + y.bitIndex(i)+" 0");
                                out.println((-c_i) +" " + c_j+" "+ d_j+" "+ x.bitIndex(i) + " " + (-y.bitIndex(i))+" 0");
                                out.println((-c_i) +" " + c_j+" "+ (-d_j)+" " + x.bitIndex(i) + " " + y.bitIndex(i)+" 0");
                                out.println((-c_i) +" " + c_j+" "+ (-d_j)+" "+ (-x.bitIndex(i)) + " " + (-y.bitIndex(i))+" 0");
                                
                                numClauses=numClauses+9;
                            } else if(((negZ)&&(!zBool[i-1]))||((!negZ)&&(zBool[i-1]))) {
                                // Here c_i can be true only if c_j is true. The clauses below
                                // decide c_i from d_j and this bit pair.
                                out.println((-c_i)+" " + (c_j)+" 0");
                                out.println(c_i+" " + (-c_j)+" " + d_j+" "+ x.bitIndex(i) +" "+ y.bitIndex(i)+" 0");
                                out.println(c_i +" " + (-c_j)+" "+ d_j+" "+ (-x.bitIndex(i)) + " " + (-y.bitIndex(i))+" 0");
                                out.println(c_i +" " + (-c_j)+" "+ (-d_j)+" "+ (-x.bitIndex(i)) + " " + y.bitIndex(i)+" 0");
								
				out.println(c_i +" "+ (-c_j)+" "+ (-d_j)+" "+ x.bitIndex(i) + " " + (-y.bitIndex(i))+" 0");
																									
				out.println((-c_i)+" "+ (-c_j)+" "+ d_j+" "+ (-x.bitIndex(i)) + " " + y.bitIndex(i)+" 0");
																							
				out.println((-c_i)+" "+ (-c_j)+" "+ d_j+" "+ x.bitIndex(i) + " " + (-y.bitIndex(i))+" 0");
																							
				out.println((-c_i)+" "+ (-c_j)+" "+ (-d_j)+" "+ x.bitIndex(i) + " "+ y.bitIndex(i)+" 0");
																																
				out.println((-c_i)+" "+ (-c_j)+" "+ (-d_j)+" "+ (-x.bitIndex(i)) + " " + (-y.bitIndex(i))+" 0");
				
				numClauses=numClauses+9;
                            } else {
                                throw new IllegalStateException("Inconceivable State Reached");
                            }
			
                        }
		}
		
		// Claims two auxiliary variables per bit (c_i and d_i) even at i==1, where d_j and c_j
		// would fall at or below displacement. Indexes displacement+1 to displacement+2*numBits
		// belong to this ladder.
		return new int[]{2*numBits,numClauses};
	}

        //--------------------------------------------------------------------------
  	// Bounding Utilities
  	//--------------------------------------------------------------------------

        /**
	   Figures out the CNF form of the constraint lower <= X_x
	 */
	private static int[] lowerBound(int displacement,int numBits, SchedulingTask x, int lower, PrintWriter out) {

                assert(x.numBits==numBits);

                // The bits come from intAsBits as unsigned values, so a negative bound cannot be
                // encoded.
                if(lower<0)
                    throw new IllegalArgumentException("Does not support negative bounds");

		int numClauses=0;
                //Special case:: numBits = 0; No clauses loaded;
                
		//all numbers will be unsigned
		
		boolean[] yBool = Globals.intAsBits(lower,numBits);

		//access least to most significant values in left to right (respectively) order.

		for(int i=1; i<=numBits;i++) {
                    
                    int d_i = i+displacement;//auxiliary variable of the current bit
                    int d_j = i-1+displacement;//auxiliary variable of the previous bit

                        // The bits are walked from least to most significant, and each d_i carries
                        // the comparison over the bits seen so far. The last bit does not define
                        // its own d_i.
                        if(i==1) {
		    			if(yBool[0]) {
                                    out.println(d_i+" " + (-x.bitIndex(i))+" 0");
                                    out.println((-d_i)+" " + (x.bitIndex(i))+" 0");

                                    numClauses=numClauses+2;
                                } else {
                                    out.println(d_i+" 0");
                                    numClauses++;
                                }
			} else if(i<numBits) {

                            if(yBool[i-1]) {
                                out.println((-d_i)+ " " + d_j+" 0"); 
                                out.println(d_i +" "+ (-d_j)+ " " + (-x.bitIndex(i))+" 0");
                                out.println((-d_i)+ " " + (-d_j)+ " " + x.bitIndex(i)+" 0");
                            } else {
		
                               		out.println(d_i+" "+ (-d_j)+" 0");
                               		out.println(d_i+" "+d_j+" "+(-x.bitIndex(i))+" 0");
                               		out.println((-d_i)+" "+d_j+" "+x.bitIndex(i)+" 0");
                            }
                            numClauses=numClauses+3;
                            
                        } else {
                            // The most significant bit writes the final requirement directly. When
                            // that bit of lower is set, both the carried d_j and x's top bit are
                            // forced true.
                            if(yBool[i-1]) {
                                    out.println(d_j+" 0");
                                    out.println(x.bitIndex(i)+" 0");
                                    numClauses=numClauses+2;
                            } else {
                                    // When the top bit of lower is clear, either the lower bits
                                    // already satisfy the bound or x's top bit is set.
                                    out.println(d_j+" "+x.bitIndex(i)+" 0");
                            		numClauses++;
                            }
                        } 
		}	
		// Reports numBits-1 auxiliary variables, since the top bit writes clauses only over d_j
		// and never creates its own d_i. Callers must not reuse indexes from displacement+1 to
		// displacement+numBits-1.
		return new int[]{numBits-1,numClauses};
        }

        /**
	   Figures out the CNF form of the constraint X_y <= upper
	 */
	private static int[] upperBound(int displacement,int numBits, SchedulingTask y, int upper,PrintWriter out) {

                assert(y.numBits==numBits);
                if(upper<0)
                    throw new IllegalArgumentException("Does not support negative bounds");

		int numClauses=0;
                //Special case:: numBits = 0; No clauses loaded;
                
		//all numbers will be unsigned
		
		boolean[] xBool = Globals.intAsBits(upper,numBits);

		//access least to most significant values in left to right (respectively) order.

		for(int i=1; i<=numBits;i++) {
                    
                    int d_i = i+displacement;//auxiliary variable of the current bit
                    int d_j = i-1+displacement;//auxiliary variable of the previous bit

                    // This mirrors lowerBound with the polarity of y's bits reversed. A set low
                    // bit in upper makes d_1 hold unconditionally.
                    if(i==1) {
                        if(xBool[0]) {
                            out.println(d_i +" 0");
                            numClauses++;
                        } else {
                            out.println(d_i+" "+y.bitIndex(i)+" 0"); // (d_i v y_i)
                            out.println((-d_i)+" "+ (-y.bitIndex(i))+" 0");
                            numClauses=numClauses+2;
                        }
                    } else if(i<numBits) {
                        if(xBool[i-1]) {
                               		out.println(d_i+" "+d_j+" "+y.bitIndex(i)+" 0");
                                out.println(d_i+" "+ (-d_j) + " 0" );
                             out.println((-d_i)+" "+ d_j+" "+(-y.bitIndex(i))+" 0");    
                        } else {
                       			out.println(d_i+" "+(-d_j)+" "+y.bitIndex(i)+" 0");
                       			out.println((-d_i)+" "+d_j+" 0");
                            out.println((-d_i)+" "+(-d_j)+" "+(-y.bitIndex(i))+" 0");
                        }
                        numClauses=numClauses+3;
                    } else {
                    		// When the top bit of upper is set, a set top bit in y requires the
                    		// lower bits to satisfy the bound through d_j. When it is clear, y's
                    		// top bit must be 0 and d_j must hold.
                    		if(xBool[i-1]) {
						out.println(d_j+" "+(-y.bitIndex(i))+" 0");
						numClauses++;
                                                //(d_j v !y)
					} else {
						out.println(d_j+" 0");
						out.println((-y.bitIndex(i))+" 0");
						numClauses=numClauses+2;
					}
                    }
		}		
	
		// Reports numBits-1 auxiliary variables, as lowerBound does, because the most significant
		// bit only reads d_j.
		return new int[]{numBits-1,numClauses};
        }

}
