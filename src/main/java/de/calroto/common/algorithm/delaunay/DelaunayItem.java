package de.calroto.common.algorithm.delaunay;

import de.calroto.common.algorithm.hmesh.HEdge;
import de.calroto.common.algorithm.hmesh.HPoint;
import de.calroto.common.algorithm.hmesh.HPolygon;

/**
 * A triangle of the Delaunay triangulation and a node of its history: when the triangle is split
 * or flipped away, the triangles that replace it become its children. A triangle with children
 * is no longer part of the triangulation; the children together cover it.
 */
public class DelaunayItem extends HPolygon {
	/**
	 * Null while the triangle is current; 2 or 3 entries once it is replaced (after a flip a
	 * child has two parents).
	 */
	private DelaunayItem[] _children;

	public DelaunayItem(HEdge[] edges, HPoint firstPoint) {
		super(edges, firstPoint);
	}

	/**
	 * Records a triangle that replaces (part of) this one.
	 */
	public void addChild(DelaunayItem child) {
		if (_children == null) {
			_children = new DelaunayItem[] { child };
		} else {
			DelaunayItem[] c = new DelaunayItem[_children.length + 1];
			System.arraycopy(_children, 0, c, 0, _children.length);
			c[_children.length] = child;
			_children = c;
		}
	}

	/**
	 * Tests in x/y whether p lies in the closed triangle, edges and corners included. Each edge is
	 * measured in its own stored direction, so the two triangles beside an edge get exactly
	 * opposite results for it and a point on the edge is in both.
	 */
	boolean contains(HPoint p) {
		HPoint[] pts = getPoints();
		HEdge[] edges = getEdges();
		for (int i = 0; i < edges.length; i++) {
			HPoint a = edges[i].getFirstPoint();
			HPoint b = edges[i].getSecondPoint();
			// the corner off this edge: the ring point after the edge's two ends
			HPoint c = pts[(i + 2) % edges.length];
			double sp = orientation(a, b, p);
			double sc = orientation(a, b, c);
			if ((sp > 0 && sc < 0) || (sp < 0 && sc > 0)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Follows the children that contain p down to a current triangle.
	 *
	 * @return the current triangle containing p, or null if no child of a visited node contains
	 *         it
	 */
	DelaunayItem findLeaf(HPoint p) {
		DelaunayItem node = this;
		while (node._children != null) {
			DelaunayItem next = null;
			for (DelaunayItem child : node._children) {
				if (child.contains(p)) {
					next = child;
					break;
				}
			}
			if (next == null) {
				return null;
			}
			node = next;
		}
		return node;
	}

	/**
	 * Twice the signed area of (a, b, c): positive when c lies left of a->b. For (0,0), (1,0),
	 * (0,1) it gives 1.
	 */
	private static double orientation(HPoint a, HPoint b, HPoint c) {
		return (b.getX() - a.getX()) * (c.getY() - a.getY()) - (b.getY() - a.getY()) * (c.getX() - a.getX());
	}
}
