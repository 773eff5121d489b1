package de.calroto.common.metamodel.geometry;

import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Vertex;
import de.calroto.util.helper.IdentityHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * A set of faces. The bounding box is computed over the face vertices on first request and cached
 * until faces are set or added.
 */
public class FaceSet extends Geometry {

	private static final long serialVersionUID = -4619286066771796521L;

	private List<Face> faces;

	public FaceSet() {
		faces = new ArrayList<Face>();
	}

	/**
	 * The faces are copied into a list of this set's own.
	 */
	public FaceSet(Face... faces) {
		this.faces = new ArrayList<Face>(Arrays.asList(faces));
	}

	/**
	 * The list is kept, not copied.
	 */
	public FaceSet(List<Face> faces) {
		this.faces = faces;
	}

	/**
	 * The set's own list, never null.
	 */
	public List<Face> getFaces() {
		return faces;
	}

	public void setFaces(List<Face> faces) {
		this.faces = faces;
		setBoundingBox(null);
	}

	public void addFace(Face face) {
		faces.add(face);
		setBoundingBox(null);
	}

	public void addFaces(Face... faces) {
		this.faces.addAll(Arrays.asList(faces));
		setBoundingBox(null);
	}

	/**
	 * Every vertex object of the faces once, in the order the faces give them. Vertices are told
	 * apart by identity, so distinct vertices at one point are all returned.
	 */
	public Iterable<Vertex> getVerticesUnique() {
		Set<Vertex> seen = new IdentityHashSet<Vertex>();
		List<Vertex> result = new ArrayList<Vertex>();
		for (Face f : faces) {
			if (f.getVertices() != null) {
				for (Vertex v : f.getVertices()) {
					if (seen.add(v)) {
						result.add(v);
					}
				}
			}
		}
		return result;
	}

	/**
	 * The union of the face boxes; with no faces, the empty box.
	 */
	@Override
	protected BoundingBox calculateBoundingBox() {
		return BoundingBox.compute(faces);
	}

	@Override
	public String toString() {
		return "FaceSet[" + super.toString() + "faces = " + faces.size() + "]";
	}
}
