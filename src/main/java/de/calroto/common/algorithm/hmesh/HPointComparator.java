package de.calroto.common.algorithm.hmesh;

import java.util.Comparator;

/**
 * Orders points by x, then y, then z. Two points compare as 0 exactly when their coordinates are
 * equal, as HPoint.equals has it.
 */
public class HPointComparator implements Comparator<HPoint> {

	@Override
	public int compare(HPoint a, HPoint b) {
		return doCompare(a, b);
	}

	/**
	 * The comparison itself. Example: (1,5,0) comes before (2,0,0), and (1,5,0) before (1,5,3).
	 */
	public static int doCompare(HPoint a, HPoint b) {
		// signum of the difference, because casting it to int would tie points closer than 1
		int r = (int) Math.signum(a.getX() - b.getX());
		if (r != 0) {
			return r;
		}
		r = (int) Math.signum(a.getY() - b.getY());
		if (r != 0) {
			return r;
		}
		return (int) Math.signum(a.getZ() - b.getZ());
	}
}
