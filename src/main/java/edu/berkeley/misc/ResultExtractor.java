package edu.berkeley.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ResultExtractor {

	public static ExtensionFilter extFilter = new ExtensionFilter("results");

	public static void main(String[] args) {
		// Expects exactly a source experiment directory and a destination directory.
		if (args.length != 2) {
			throw new IllegalStateException("Not enough arguments");
		}
		File root = new File(args[0]);
		File dest = new File(args[1]);
		if (!dest.exists() || !dest.isDirectory()) {
			// Only a warning is printed; extraction still runs.
			System.out.println("Destination must be an existing directory: " + dest.getAbsolutePath());
		}
		ResultExtractor.extractExperiment(root, dest);
	}

	/**
	 * Extracts all results data from the given experiment directory and copies
	 * it into the given destination directory
	 */
	public static void extractExperiment(File baseDir, File destDir) {
		if (baseDir.isDirectory()) {
			File[] files = baseDir.listFiles();
			// Each subdirectory of the experiment is treated as one trial.
			for (File file : files) {
				if (file.isDirectory()) {
					extractTrial(file, destDir);
				}
			}
		} else {
			System.out.println("Base directory " + baseDir.getAbsolutePath() + " not found");
		}
	}

	/**
	 * Extracts all results from the given trial directory and copies them into
	 * the given destination directory
	 */
	public static void extractTrial(File trialDir, File destDir) {
		File[] files = trialDir.listFiles(extFilter);
		for (File file : files) {
			// Get name of test produced
			String[] splitName = file.getName().split("\\.");
			assert splitName.length == 2;
			String name = splitName[0];
			// Generate destination file
			File newFile = new File(destDir.getAbsolutePath() + File.separator + name + "_" + trialDir.getName()
					+ ".dat");
			try {
				newFile.createNewFile();
				// Copy old result file into new file
				ResultExtractor.copyFile(file, newFile);
			} catch (IOException e) {
				System.out.println("Unable to copy results for file: " + file.getAbsolutePath());
			}
		}
	}

	/**
	 * Copies the source file into the destination file
	 */
	public static void copyFile(File source, File dest) throws IOException {
		FileChannel sChannel = new FileInputStream(source).getChannel();
		FileChannel dChannel = new FileOutputStream(dest).getChannel();
		// Channels are not closed if the transfer throws.
		sChannel.transferTo(0, sChannel.size(), dChannel);
		sChannel.close();
		dChannel.close();
	}

}
