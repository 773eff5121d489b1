package de.calroto.common.algorithm.delaunay;

import de.calroto.common.algorithm.hmesh.HPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates points through the history of the triangulation: from the starting triangle that
 * contains the point, down through the triangles that replaced it, to a current one. Triangles
 * made later are reached through DelaunayItem.addChild, so they are never added here.
 */
public class DelaunayTree implements DelaunayIndex {
	private final List<DelaunayItem> _roots = new ArrayList<DelaunayItem>();

	public DelaunayTree() {
	}

	/**
	 * Adds a starting triangle.
	 */
	public void add(DelaunayItem root) {
		_roots.add(root);
	}

	@Override
	public DelaunayItem findTriangle(HPoint p) {
		for (DelaunayItem root : _roots) {
			if (root.contains(p)) {
				DelaunayItem leaf = root.findLeaf(p);
				if (leaf != null) {
					return leaf;
				}
			}
		}
		return null;
	}
}
