package de.calroto.common.algorithm.delaunay;

import de.calroto.common.algorithm.hmesh.HEdge;
import de.calroto.common.algorithm.hmesh.HPoint;

/**
 * A triangle of a DelaunayGrid cell. While the points are triangulated it refers to its grid;
 * setGrid(null) detaches it, and it goes on as a plain triangle.
 */
public class DelaunayGridItem extends DelaunayItem {
	private DelaunayGrid _grid;

	DelaunayGridItem(HEdge[] edges, HPoint firstPoint, DelaunayGrid grid) {
		super(edges, firstPoint);
		_grid = grid;
	}

	/**
	 * Sets or clears (null) the owning grid.
	 */
	public void setGrid(DelaunayGrid grid) {
		_grid = grid;
	}
}
