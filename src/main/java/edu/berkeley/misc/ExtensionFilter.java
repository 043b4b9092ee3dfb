/*
 * Accepts files whose name ends in a dot followed by the given extension.
 */
package edu.berkeley.misc;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class ExtensionFilter implements FileFilter {

	protected final String ext;
	protected final Pattern checker;

	public ExtensionFilter(String extension) {
		ext = extension;
		// The extension goes into the regex as is, so "results" accepts "a.results" but not
		// "a.results.bak".
		checker = Pattern.compile("\\." + ext + "$");
	}

	@Override
	public boolean accept(File file) {
		return checker.matcher(file.getName()).find();
	}

}
