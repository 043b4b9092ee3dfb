/*
 * Repeatedly runs a WalkSAT search on the CNF file named by the first argument and keeps the
 * distinct satisfying assignments in the file named by the second. Lines already in that file are
 * first parsed into a set, so a search result is appended only when it is new. Each search runs
 * synchronously through Experiment, whose getSoln is read after the run, and progress is printed
 * as the share of found solutions that were new.
 */
package edu.berkeley.SAT;

import edu.berkeley.SAT.Problems.AnnotatedCNFProblem;
import edu.berkeley.SAT.Solver.GenSAT;
import edu.berkeley.SAT.Solver.WalkSAT;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;

public class AssignmentFinder
{
	public static final int SEARCHES = 1000000;
	
	public static void main(String[] args)
	{
		if(args.length == 2){
			AnnotatedCNFProblem cnf = Main.loadFile(args[0]);

			GenSAT solver;
			// The second argument is the variable count squared, truncated to int, e.g. 20
			// variables give 400.
			solver = new WalkSAT(50, (int)Math.pow(cnf.numVariables(), 2.0), .5);
			Experiment tester = new Experiment(solver);
			tester.setCNF(cnf);
			Thread trial = new Thread(tester);

			/* Each line of the file is one assignment: comma separated 0/1 values */

			// Entries get added to the set if they are unique
			HashSet<SATAssignment> uniqueSolns = new HashSet<SATAssignment>(100000);

			File read = new File(args[1]);
			if(read.exists()){
				try(BufferedReader in = new BufferedReader(new FileReader(read))){
					int lineNum = 1;
					String line = in.readLine();
					while(line != null){

						String[] tokens = line.split(",");
						SATAssignment temp = new SATAssignment(tokens.length);
						for(int i = 0; i < tokens.length; i++){
							// A token other than 0 or 1 ends the program with an
							// IllegalStateException; a non-numeric token throws
							// NumberFormatException, which the IOException handler does not catch.
							int t = Integer.parseInt(tokens[i]);
							if(t == 0){
								temp.set(i, false);
							} else if(t == 1){
								temp.set(i, true);
							} else {
								throw new IllegalStateException("Illegal Assignment!");
							}
						}
						// Shouldn't be any duplicates in our input output already
						if(uniqueSolns.contains(temp)){
							System.err.println("SHIT: " + lineNum);
							System.exit(-1);
						}
						uniqueSolns.add(temp);

						// Read next line if necessary
						line = in.readLine();
						lineNum++;
					}
				} catch (IOException e){
					System.err.println("Read failed.");
				}
			}

			PrintStream print = null;
			try	{
				// Append mode keeps the preloaded lines and creates the file if it did not exist.
				print = new PrintStream(new FileOutputStream(read,true));
			} catch (FileNotFoundException e) {
				System.err.println("Could not create output file: " + args[1]);
				System.exit(-1);
			}

			int uniques = 0;
			int solnsFound = 0;
			for (int i = 0; i < SEARCHES; i++){
				// Find a solution, hopefully
				trial.run();
				SATAssignment sln = tester.getSoln();
				if(sln != null){
					solnsFound++;
					if(!uniqueSolns.contains(sln)){
						uniques++;
						uniqueSolns.add(sln);
						// Print the new assignment to the file
						print.println(sln.toString());
					}
				}
				// Print percentage of new assignments
				if(solnsFound > 0 && i%100 == 0){
					// The rate is new over found, e.g. 30 new among 40 found prints 0.75.
					System.out.println((i+1) + ": Soln Rate = " + ((double)uniques)/solnsFound);
				}
			}

			print.close();
			System.out.println("New Solns Found: " + uniques);
			System.out.println("Total Unique Solns: " + uniqueSolns.size());
		} else {
			System.err.println("Incorrect number of arguments");
			System.exit(-1);
		}

		System.out.println("Done");
		System.exit(0);
	}
}
