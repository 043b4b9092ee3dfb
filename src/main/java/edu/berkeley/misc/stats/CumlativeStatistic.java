/*
 * Collects per-trial rows of values and summarizes the numeric ones as a formatted table. Which
 * columns count as numeric is decided from the first trial only, by value type: Number or Boolean,
 * with Booleans counted as 1 or 0. summarize builds a matrix through buildSummary with one row per
 * trial and one column per numeric stat. It then applies eight Colt/AIDA bin functions to each
 * column and renders the result as titled text.
 */
package edu.berkeley.misc.stats;

import cern.colt.list.ObjectArrayList;
import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.doublealgo.Formatter;
import cern.colt.matrix.doublealgo.Statistic;

import hep.aida.bin.BinFunction1D;
import hep.aida.bin.BinFunctions1D;

import java.util.ArrayList;

public class CumlativeStatistic {

	/**
	 * Names parallel to each trial's stats array; index i names stats[i].
	 */
	String[] statNames;
	ArrayList<TrialStatistic> samples;
	
	public CumlativeStatistic(String[] statNames) {
		this.statNames = statNames;
		samples = new ArrayList<TrialStatistic>();
	}
	
	public void addTrial(TrialStatistic trial) {
		samples.add(trial);
	}
	
	/**
	 * Needs at least one added trial, since samples.get(0) throws on an empty list.
	 */
	public String summarize() {
		// find number of columns
		TrialStatistic first = samples.get(0);
		int numNumeric = 0;
		boolean isNumeric[] = isNumeric(first);
		for (int i = 0; i < isNumeric.length; i++) {
			if (isNumeric[i]) numNumeric++;
		}
		String title = "Summary Statistics";
		String columnAxisName = "Quantities Measured";
		String rowAxisName = "Stats";
		String[] columnNames = new String[numNumeric];
		int count = 0;
		for (int i = 0; i < isNumeric.length; i++) {
			// Numeric columns keep their original order; e.g. a first trial of {3, "x", true}
			// gives columns named by statNames[0] and statNames[2].
			if (isNumeric[i]) columnNames[count++] = statNames[i];
		}
	    BinFunctions1D F = BinFunctions1D.functions;
	    BinFunction1D[] aggr = new BinFunction1D[] { F.mean, F.rms, F.quantile(.25), F.median, F.quantile(.75), F.stdDev, F.min, F.max};
	    ObjectArrayList list = new ObjectArrayList();
	    for (int i = 0; i < aggr.length; i++) {
	    	list.add(aggr[i].name());
	    }
	    String[] rowNames = new String[list.size()];
	    list.toArray(rowNames);
	    // Two significant digits in scientific-or-plain form, e.g. 3.14159 prints as 3.1.
	    String format = "%1.2G";
	    DoubleMatrix2D matrix = buildSummary();
	    // One row per aggregate function (eight) by one column per numeric stat;
	    // Statistic.aggregate puts function r over column c into cell (r, c).
	    DoubleMatrix2D colStats = matrix.like(aggr.length, matrix.columns());
	    Statistic.aggregate(matrix,aggr,colStats);
	    return new Formatter(format).toTitleString(colStats, rowNames, columnNames, rowAxisName, columnAxisName, title, null);
	}
	
	private DoubleMatrix2D buildSummary() {
		if (samples.isEmpty()) return null;
		TrialStatistic first = samples.get(0);
		int numNumeric = 0;
		boolean isNumeric[] = isNumeric(first);
		for (int i = 0; i < isNumeric.length; i++) {
			if (isNumeric[i]) numNumeric++;
		}
		DoubleMatrix2D ret = DoubleFactory2D.dense.make(samples.size(), numNumeric);
		TrialStatistic s = null;
		for (int i = 0; i < samples.size(); i++) {
			s = samples.get(i);
			int count = 0;
			// count advances only on numeric columns, so matrix column order matches columnNames.
			for (int j = 0; j < s.stats.length; j++) {
				if (isNumeric[j]) {
					double val = Double.NaN;
					// A later trial holding a non-numeric value in a column the first trial marked
					// numeric throws IllegalStateException.
					if (s.stats[j] instanceof Boolean) {
						val = ((Boolean) s.stats[j]) ? 1d : 0d;
					} else if (s.stats[j] instanceof Number) {
						val = ((Number) s.stats[j]).doubleValue();
					} else throw new IllegalStateException("Cannot convert to Numeric");
					ret.set(i, count++, val);
				}
			}
		}
		return ret;
	}
	
	/**
	 * A null entry is neither Number nor Boolean, so its column is treated as non-numeric.
	 */
	private boolean[] isNumeric(TrialStatistic sample) {
		boolean[] isNumeric = new boolean[sample.stats.length];
		for (int i = 0; i < sample.stats.length; i++) {
			if (sample.stats[i] instanceof Number || sample.stats[i] instanceof Boolean) {
				isNumeric[i] = true;
			}
		}
		return isNumeric;
	}
}
