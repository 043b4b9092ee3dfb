/*
 * One trial's values, in the order of the statistic names; toString joins them with tabs to line
 * up under StatGenerator's header.
 */
package edu.berkeley.misc.stats;

public class TrialStatistic {
	public Object[] stats;
	
	public TrialStatistic(Object[] data) {
		stats = data;
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		boolean firstTime = true;
		for (Object o : stats) {
			if (!firstTime) buf.append("\t");
			firstTime = false;
			// Each element must be non-null, since toString is called on it.
			buf.append(o.toString());
		}
		return buf.toString();
	}
	
}
