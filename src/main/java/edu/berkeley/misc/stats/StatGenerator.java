/*
 * Holds the ordered statistic names for one experiment. It builds TrialStatistic rows whose values
 * follow that order, prints the names as a tab-separated header, and creates a CumlativeStatistic
 * that shares the same names array.
 */
package edu.berkeley.misc.stats;

public class StatGenerator {

	protected String[] statistics;
	
	public StatGenerator(String... statisticNames) {
		statistics = statisticNames;
	}

	public TrialStatistic genTrialRecord(Object... stats) {
		// Checked only when assertions are enabled with -ea; otherwise a mismatched count passes
		// through.
		assert stats.length == statistics.length;
		return new TrialStatistic(stats);
	}
	
	public String getHeader() {
		StringBuffer buf = new StringBuffer();
		boolean firstTime = true;
		for (String s : statistics) {
			if (!firstTime) buf.append("\t");
			firstTime = false;
			buf.append(s);
		}
		return buf.toString();
	}
	
	public CumlativeStatistic getCumulator() {
		return new CumlativeStatistic(statistics);
	}
	
}
