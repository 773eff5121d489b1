package de.calroto.common.algorithm.hmesh;

import java.util.Arrays;

/**
 * A face bounded by a closed ring of edges. The constructor links the face to its edges, so
 * faces that get the identical HEdge become neighbours. Equality is identity, because faces sit
 * in hash sets while their points move and their order is reversed.
 */
public class HPolygon implements HFace {
	/**
	 * The edges in ring order, starting with the edge that leaves the first point.
	 */
	private HEdge[] _edges;

	/**
	 * The closed ring: one point more than edges, the last one is the first again.
	 */
	private HPoint[] _points;

	private boolean _visited = false;

	/**
	 * Walks the ring from firstPoint: at each point the edge that follows in the array is taken if
	 * it touches that point, otherwise any unused edge that does, so the edges need not be given
	 * in ring order. Example: {(A,B), (A,C), (C,B)} from A gives the ring A, B, C, A.
	 *
	 * @throws IllegalArgumentException if the edges do not form a closed ring through firstPoint
	 */
	public HPolygon(HEdge[] edges, HPoint firstPoint) {
		int n = edges.length;
		_edges = new HEdge[n];
		_points = new HPoint[n + 1];
		boolean[] used = new boolean[n];

		HPoint current = firstPoint;
		int last = -1;
		for (int k = 0; k < n; k++) {
			_points[k] = current;
			int next = (last + 1) % n;
			// Uses are counted per slot, so an edge given twice (a face A,B) is walked twice.
			if (used[next] || edges[next].getOtherPoint(current) == null) {
				next = -1;
				for (int i = 0; i < n; i++) {
					if (!used[i] && edges[i].getOtherPoint(current) != null) {
						next = i;
						break;
					}
				}
				if (next < 0) {
					throw new IllegalArgumentException("Edges do not form a ring: no edge continues at " + current);
				}
			}
			used[next] = true;
			_edges[k] = edges[next];
			current = edges[next].getOtherPoint(current);
			last = next;
		}

		if (!current.equals(firstPoint)) {
			throw new IllegalArgumentException("Edges do not form a closed ring through " + firstPoint);
		}
		_points[n] = _points[0];

		for (HEdge e : _edges) {
			e.addAdjacent(this);
		}
	}

	@Override
	public HEdge[] getEdges() {
		return _edges;
	}

	/**
	 * @return the closed ring, edges.length+1 points whose last is the first
	 */
	public HPoint[] getPoints() {
		return _points;
	}

	/**
	 * @return true if b directly follows a in the ring, including the step from the last point
	 *         back to the first
	 */
	public boolean isNextPoint(HPoint a, HPoint b) {
		for (int i = 0; i < _points.length - 1; i++) {
			if (_points[i].equals(a) && _points[i + 1].equals(b)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Flips the orientation. The ring keeps its first point: A,B,C,A becomes A,C,B,A. The edges
	 * and their adjacent faces stay as they are.
	 */
	public void reverseOrder() {
		for (int i = 0, j = _points.length - 1; i < j; i++, j--) {
			HPoint p = _points[i];
			_points[i] = _points[j];
			_points[j] = p;
		}
		for (int i = 0, j = _edges.length - 1; i < j; i++, j--) {
			HEdge e = _edges[i];
			_edges[i] = _edges[j];
			_edges[j] = e;
		}
	}

	/**
	 * Detaches the face from its edges; the edges stay usable.
	 */
	@Override
	public void delete() {
		for (HEdge e : _edges) {
			e.removeAdjacent(this);
		}
	}

	@Override
	public boolean hasBeenVisited() {
		return _visited;
	}

	@Override
	public void visit() {
		_visited = true;
	}

	@Override
	public void unVisit() {
		_visited = false;
	}

	@Override
	public String toString() {
		return Arrays.toString(_points);
	}
}
