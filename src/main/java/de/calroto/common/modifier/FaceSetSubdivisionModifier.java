package de.calroto.common.modifier;

import com.google.common.base.Function;

import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Vertex;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * One subdivision step: each triangle (a,b,c) becomes the four triangles (a,mab,mca),
 * (mab,b,mbc), (mca,mbc,c) and (mab,mbc,mca), which keep its vertex order. The midpoint vertex of
 * an edge is made by the given function from the edge's two end vertices, once per edge: faces
 * that share the edge's vertex objects share its midpoint too. Faces that are not triangles are
 * kept as they are.
 */
public class FaceSetSubdivisionModifier extends Modifier<FaceSet, FaceSet> {

	private final Function<Vertex[], Vertex> midpoint;

	public FaceSetSubdivisionModifier(Function<Vertex[], Vertex> midpoint) {
		this.midpoint = midpoint;
	}

	/**
	 * A new face set with the refined faces; the source is not changed and its vertices are
	 * reused. The appearance is shared with the source.
	 */
	@Override
	public FaceSet collapse(FaceSet source) {
		// Midpoints by edge, keyed by both end vertices in either order, by identity.
		Map<Vertex, Map<Vertex, Vertex>> midpoints = new IdentityHashMap<Vertex, Map<Vertex, Vertex>>();
		List<Face> faces = new ArrayList<Face>();
		for (Face f : source.getFaces()) {
			Vertex[] v = f.getVertices();
			if (v == null || v.length != 3) {
				faces.add(f);
				continue;
			}
			Vertex mab = midpoint(midpoints, v[0], v[1]);
			Vertex mbc = midpoint(midpoints, v[1], v[2]);
			Vertex mca = midpoint(midpoints, v[2], v[0]);
			faces.add(new Face(new Vertex[] { v[0], mab, mca }));
			faces.add(new Face(new Vertex[] { mab, v[1], mbc }));
			faces.add(new Face(new Vertex[] { mca, mbc, v[2] }));
			faces.add(new Face(new Vertex[] { mab, mbc, mca }));
		}
		FaceSet result = new FaceSet(faces);
		result.setAppearance(source.getAppearance());
		return result;
	}

	private Vertex midpoint(Map<Vertex, Map<Vertex, Vertex>> midpoints, Vertex a, Vertex b) {
		Map<Vertex, Vertex> fromA = midpoints.get(a);
		if (fromA != null && fromA.containsKey(b))
			return fromA.get(b);
		Vertex m = midpoint.apply(new Vertex[] { a, b });
		put(midpoints, a, b, m);
		put(midpoints, b, a, m);
		return m;
	}

	private static void put(Map<Vertex, Map<Vertex, Vertex>> midpoints, Vertex a, Vertex b, Vertex m) {
		Map<Vertex, Vertex> fromA = midpoints.get(a);
		if (fromA == null) {
			fromA = new IdentityHashMap<Vertex, Vertex>();
			midpoints.put(a, fromA);
		}
		fromA.put(b, m);
	}
}
