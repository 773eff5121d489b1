package de.calroto.common.algorithm.delaunay;

import de.calroto.common.algorithm.hmesh.HPoint;

/**
 * Point location for the incremental triangulation.
 */
public interface DelaunayIndex {

	/**
	 * @return a current triangle whose closed x/y area contains p (any of them if p is on an edge
	 *         or corner), or null if none does
	 */
	DelaunayItem findTriangle(HPoint p);
}
