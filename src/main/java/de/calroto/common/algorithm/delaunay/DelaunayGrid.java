package de.calroto.common.algorithm.delaunay;

import de.calroto.common.algorithm.hmesh.HEdge;
import de.calroto.common.algorithm.hmesh.HPoint;
import de.calroto.common.algorithm.hmesh.HPolygon;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A regular grid of points, triangulated directly: every cell with all four corners gets two
 * triangles split along its (x,y) to (x+1,y+1) diagonal, a cell with three corners gets one, and
 * cells with fewer stay holes. Since the corners of a cell lie on one circle, this is already a
 * Delaunay triangulation. Points off the grid are then inserted into it, and the grid locates them
 * through its cells and the triangles that replaced the cell triangles.
 */
public class DelaunayGrid implements DelaunayIndex {
	/**
	 * Tolerance, in grid cells, for a coordinate to count as on a grid line. It absorbs the
	 * rounding of the points' shift to the origin.
	 */
	private static final double GRID_PRECISION = 1e-6;

	private final double _minX;
	private final double _minY;
	private final double _d;
	private final int _xcount;
	private final int _ycount;

	/**
	 * The point at each node, row by row; null where no point lies. Dropped by consolidate.
	 */
	private HPoint[] _nodes;

	/**
	 * Two slots per cell, row by row; null where the cell has fewer triangles.
	 */
	private DelaunayGridItem[] _cells;

	private final List<DelaunayGridItem> _triangles = new ArrayList<DelaunayGridItem>();

	/**
	 * @param bbox
	 *            the box of the points; its lower corner is the grid origin
	 * @param d
	 *            the spacing on both axes. Width 10 with d=0.5 gives 21 grid columns.
	 */
	public DelaunayGrid(BoundingBox bbox, double d) {
		_minX = bbox.getMinX();
		_minY = bbox.getMinY();
		_d = d;
		_xcount = (int) (bbox.getWidth() / d + GRID_PRECISION) + 1;
		_ycount = (int) (bbox.getHeight() / d + GRID_PRECISION) + 1;
		_nodes = new HPoint[_xcount * _ycount];
	}

	/**
	 * @return true if p lies on a grid node, within GRID_PRECISION
	 */
	public boolean isOnGrid(HPoint p) {
		return nodeIndex(p) >= 0;
	}

	/**
	 * Puts p at its grid node. A second point at an occupied node is left out.
	 */
	public void add(HPoint p) {
		int i = nodeIndex(p);
		if (_nodes[i] == null) {
			_nodes[i] = p;
		}
	}

	/**
	 * @return the index of the node p lies on, or -1
	 */
	private int nodeIndex(HPoint p) {
		double fx = (p.getX() - _minX) / _d;
		double fy = (p.getY() - _minY) / _d;
		long col = Math.round(fx);
		long row = Math.round(fy);
		if (Math.abs(fx - col) > GRID_PRECISION || Math.abs(fy - row) > GRID_PRECISION
				|| col < 0 || col >= _xcount || row < 0 || row >= _ycount) {
			return -1;
		}
		return (int) (row * _xcount + col);
	}

	/**
	 * Builds the triangles of the occupied cells. Neighbouring triangles share one HEdge object.
	 */
	public void consolidate() {
		int cx = _xcount - 1;
		int cy = _ycount - 1;
		_cells = new DelaunayGridItem[2 * Math.max(cx, 0) * Math.max(cy, 0)];
		// edges along x from node (c,r), and along y from node (c,r), made on first use
		HEdge[] xEdges = new HEdge[Math.max(cx, 0) * _ycount];
		HEdge[] yEdges = new HEdge[_xcount * Math.max(cy, 0)];

		for (int r = 0; r < cy; r++) {
			for (int c = 0; c < cx; c++) {
				HPoint p00 = _nodes[r * _xcount + c];
				HPoint p10 = _nodes[r * _xcount + c + 1];
				HPoint p01 = _nodes[(r + 1) * _xcount + c];
				HPoint p11 = _nodes[(r + 1) * _xcount + c + 1];
				int slot = 2 * (r * cx + c);

				if (p00 != null && p11 != null && (p10 != null || p01 != null)) {
					HEdge diag = new HEdge(p00, p11);
					if (p10 != null) {
						HEdge bottom = xEdge(xEdges, c, r, p00, p10);
						HEdge right = yEdge(yEdges, c + 1, r, p10, p11);
						_cells[slot] = triangle(new HEdge[] { bottom, right, diag }, p00);
					}
					if (p01 != null) {
						HEdge top = xEdge(xEdges, c, r + 1, p01, p11);
						HEdge left = yEdge(yEdges, c, r, p00, p01);
						_cells[slot + 1] = triangle(new HEdge[] { diag, top, left }, p00);
					}
				} else if (p10 != null && p01 != null && (p00 != null || p11 != null)) {
					// three corners without the diagonal: the other diagonal closes the triangle
					HEdge anti = new HEdge(p10, p01);
					if (p00 != null) {
						HEdge bottom = xEdge(xEdges, c, r, p00, p10);
						HEdge left = yEdge(yEdges, c, r, p00, p01);
						_cells[slot] = triangle(new HEdge[] { bottom, anti, left }, p00);
					} else {
						HEdge right = yEdge(yEdges, c + 1, r, p10, p11);
						HEdge top = xEdge(xEdges, c, r + 1, p01, p11);
						_cells[slot] = triangle(new HEdge[] { right, top, anti }, p10);
					}
				}
			}
		}
		_nodes = null;
	}

	private DelaunayGridItem triangle(HEdge[] edges, HPoint first) {
		DelaunayGridItem t = new DelaunayGridItem(edges, first, this);
		_triangles.add(t);
		return t;
	}

	private HEdge xEdge(HEdge[] xEdges, int c, int r, HPoint a, HPoint b) {
		int i = r * (_xcount - 1) + c;
		if (xEdges[i] == null) {
			xEdges[i] = new HEdge(a, b);
		}
		return xEdges[i];
	}

	private HEdge yEdge(HEdge[] yEdges, int c, int r, HPoint a, HPoint b) {
		int i = r * _xcount + c;
		if (yEdges[i] == null) {
			yEdges[i] = new HEdge(a, b);
		}
		return yEdges[i];
	}

	/**
	 * Looks in the cell of p (and in its neighbours when p is on a grid line) for a grid triangle
	 * that contains p, and follows it to the current triangle.
	 */
	@Override
	public DelaunayItem findTriangle(HPoint p) {
		double fx = (p.getX() - _minX) / _d;
		double fy = (p.getY() - _minY) / _d;
		int c0 = Math.max((int) Math.floor(fx - GRID_PRECISION), 0);
		int c1 = Math.min((int) Math.floor(fx + GRID_PRECISION), _xcount - 2);
		int r0 = Math.max((int) Math.floor(fy - GRID_PRECISION), 0);
		int r1 = Math.min((int) Math.floor(fy + GRID_PRECISION), _ycount - 2);

		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				int slot = 2 * (r * (_xcount - 1) + c);
				for (int k = slot; k < slot + 2; k++) {
					DelaunayGridItem t = _cells[k];
					if (t != null && t.contains(p)) {
						DelaunayItem leaf = t.findLeaf(p);
						if (leaf != null) {
							return leaf;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return all triangles made by consolidate
	 */
	public Collection<? extends HPolygon> getTriangles() {
		return _triangles;
	}
}
