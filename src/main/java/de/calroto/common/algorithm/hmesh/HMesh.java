package de.calroto.common.algorithm.hmesh;

import de.calroto.common.algorithm.hmesh.pool.HEdgePool;
import de.calroto.common.algorithm.hmesh.pool.HPointPool;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.appearance.Appearance;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.pool.VertexPool;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Vertex;
import de.calroto.util.helper.IdentityHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;

/**
 * A mesh consisting of faces that are linked with edges.
 */
public class HMesh {
	private Appearance _appearance;
	private Set<HFace> _faces;
	
	/**
	 * Keep track of the original vertices, since some of the attributes of the
	 * points may have changed.
	 * Use a tree map so that the points are ordered by HPointComparator.
	 */
	private Map<HPoint, Vertex> _originalVertices;
	
	public HMesh(Set<? extends HFace> faces) {
		// Unchecked cast; the given set is used directly. The faces' points are recorded without
		// original vertices, so getOrderedPoints and isPlanar see them and toFace pools new ones.
		_faces = (Set<HFace>) faces;
		_originalVertices = new TreeMap<HPoint, Vertex>(new HPointComparator());
		for (HFace f : _faces) {
			for (HPoint p : getPointList(f)) {
				_originalVertices.put(p, null);
			}
		}
	}
	
	public HMesh(FaceSet fs) {
		this(fs, false);
	}
	
	public HMesh(FaceSet fs, boolean connectPoints) {
		this(fs.getAppearance(), fs.getFaces(), connectPoints);
	}
	
	public HMesh(List<Face> faces) {
		this(faces, false);
	}
	
	public HMesh(List<Face> faces, boolean connectPoints) {
		this(null, faces, connectPoints);
	}
	
	public HMesh(Appearance app, List<Face> faces) {
		this(app, faces, false);
	}
	public HMesh(Appearance app, List<Face> faces, boolean connectPoints) {
		_appearance = app;
		_faces = new LinkedHashSet<HFace>();
		// The comparator decides which points share one entry.
		_originalVertices = new TreeMap<HPoint, Vertex>(new HPointComparator());
		HPointPool pointPool = new HPointPool(connectPoints);
		HEdgePool edgePool = new HEdgePool();
		
		for (Face f : faces) {
			Vertex[] vs = f.getVertices();
			int length = vs.length;
			// A ring that repeats its first vertex at the end is shortened so the closing edge is
			// not doubled. Example: A,B,C,A gives length 3 and edges AB, BC, CA.
			if (length > 1 && vs[0].equals(vs[vs.length-1])) {
				length--;
			}
			
			// Slots 0 to length-2 come from the loop, the last one from the closing edge. A single
			// vertex yields one edge from it to itself; an empty vertex array fails at vs[0].
			HEdge[] hes = new HEdge[length];
			Vertex v1 = vs[0];
			for (int i = 1; i < length; i++) {
				Vertex v2 = vs[i];
				
				Point3D p3d1 = v1.getPoint();  
				Point3D p3d2 = v2.getPoint();

				// Points and edges are requested from pools by coordinates and by point pair;
				// faces are linked only when neighbouring faces get the identical HEdge.
				HPoint p1 = pointPool.get(new Object[]{p3d1.getX(), p3d1.getY(), p3d1.getZ()});
				HPoint p2 = pointPool.get(new Object[]{p3d2.getX(), p3d2.getY(), p3d2.getZ()});
				
				// A later vertex at a comparator-equal point replaces the earlier one.
				_originalVertices.put(p1, v1);
				_originalVertices.put(p2, v2);
				
				hes[i-1] = edgePool.get(new Object[]{p1, p2});
				
				v1 = v2;
			}
			
			// closing edge from the last vertex back to the first one
			Point3D p3d1 = v1.getPoint();
			Point3D p3d0 = vs[0].getPoint();

			HPoint p1 = pointPool.get(new Object[]{p3d1.getX(), p3d1.getY(), p3d1.getZ()});
			HPoint p2 = pointPool.get(new Object[]{p3d0.getX(), p3d0.getY(), p3d0.getZ()});
			hes[hes.length-1] = edgePool.get(new Object[]{p1, p2});
			
			// p2 is the point of vs[0], so the polygon starts at the face's first vertex.
			HFace face = new HPolygon(hes, p2);
			
			_faces.add(face);
		}
	}
	
	/**
	 * @return the points of the original vertices, ordered by HPointComparator
	 */
	public Set<HPoint> getOrderedPoints() {
		return Collections.unmodifiableSet(_originalVertices.keySet());
	}
	
	public boolean isPlanar() {
		// Counts distinct points under the comparator, not vertices.
		if (_originalVertices.size() < 3) {
			// no plane can be defined if there are less than 3 vertices
			return false;
		}

		Iterator<HPoint> i = _originalVertices.keySet().iterator();
		HPoint a = i.next();
		HPoint b = i.next();

		double bx = a.getX() - b.getX();
		double by = a.getY() - b.getY();
		double bz = a.getZ() - b.getZ();

		HPoint third = null;

		// Exact zero test without tolerance; the search starts at the third point in comparator
		// order.
		do {
			HPoint temp = i.next();
			double ax = temp.getX() - b.getX();
			double ay = temp.getY() - b.getY();
			double az = temp.getZ() - b.getZ();
			double cx = ay * bz - az * by;
			double cy = az * bx - ax * bz;
			double cz = ax * by - ay * bx;
			if (cx != 0 || cy != 0 || cz != 0) {
				third = temp;
				break;
			}
		} while (i.hasNext());

		if (third == null) {
			// hmm... the whole thing is collinear.
			return false;
		}

		// Restart just after a and b; third is skipped inside the loop.
		i = _originalVertices.keySet().iterator();
		// Advance iterator by 2 positions.
		i.next();
		i.next();

		HPoint AB = new HPoint(b.getX() - a.getX(), b.getY() - a.getY(), b
				.getZ()
				- a.getZ());
		HPoint AC = new HPoint(third.getX() - a.getX(), third.getY() - a
				.getY(), third.getZ()
				- a.getZ());

		double bxcy = AB.getX() * AC.getY();
		double bxcz = AB.getX() * AC.getZ();
		double bycx = AB.getY() * AC.getX();
		double bycz = AB.getY() * AC.getZ();
		double bzcx = AB.getZ() * AC.getX();
		double bzcy = AB.getZ() * AC.getY();

		while (i.hasNext()) {
			HPoint temp = i.next();

			if (temp == third) {
				continue;
			}

			double ax = temp.getX() - a.getX();
			double ay = temp.getY() - a.getY();
			double az = temp.getZ() - a.getZ();

			// d = scalar triple product of (temp - a), AB and AC
			double d = ax * bycz + ay * bzcx + az * bxcy - az * bycx - ay
					* bxcz - ax * bzcy;

			if (d != 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Get the points of a given face in the order of an underlying Face.
	 */
	private static HPoint[] getPointList(HFace f) {
		if (!(f instanceof HPolygon)) {
			List<HPoint> points = new ArrayList<HPoint>();
			
			HPoint point = f.getEdges()[0].getFirstPoint();
			// Starts at the end of edge 0 that is not shared with edge 1. The list gets
			// edges.length+1 points, and the last one equals the first for a closed face.
			if (f.getEdges()[1].getOtherPoint(point) != null) {
				// in case the first edge is not appended at it's start we
				// have to start with it's end.
				point = f.getEdges()[0].getSecondPoint();
			}
			
			for (HEdge e : f.getEdges()) {
				points.add(point);
				point = e.getOtherPoint(point);
			}
			points.add(point);
			
			return points.toArray(new HPoint[points.size()]);
		}
		
		return ((HPolygon) f).getPoints();
	}
	
	/**
	 * Convert mesh back to a face set.
	 * 
	 * @return a FaceSet containing point pointers back to the original coordinates
	 */
	public FaceSet toFaceSet() {
		return toFaceSet(false);
	}
	
	/**
	 * Convert mesh back to a face set.
	 * 
	 * @param destruct
	 *            if true then the HMesh's faces and all contained data structures
	 *            will be disposed of. Furthermore the faces in a <code>FaceSet</code>
	 *            are added without duplicates (adjacent faces share the same
	 *            vertex).
	 * @return a FaceSet containing point pointers back to the original coordinates
	 */
	public FaceSet toFaceSet(boolean destruct) {
		// Every constructor creates the map, so this guard does not fire; a point without an
		// original vertex gets a new pooled one.
		if (_originalVertices == null) {
			_originalVertices = new TreeMap<HPoint, Vertex>(new HPointComparator());
		}
		
		FaceSet result = new FaceSet();
		result.setAppearance(_appearance);
		
		List<Face> faces = new ArrayList<Face>();
		// One pool per call lets the faces built here share vertices at equal coordinates.
		VertexPool pool = new VertexPool();
		
		// An explicit iterator lets destruct remove faces while iterating.
		for (Iterator<HFace> fi = getFaces().iterator(); fi.hasNext();) {
			HFace f = fi.next();
			// The face is converted before delete detaches it from its edges.
			Face nf = toFace(f, pool);
			
			if (destruct) {
				f.delete();
				fi.remove();
			}
			
			faces.add(nf);
		}
		
		result.setFaces(faces);
		return result;
	}
	
	public Face toFace(HFace f) {
		if (_originalVertices == null) {
			_originalVertices = new TreeMap<HPoint, Vertex>(new HPointComparator());
		}
		
		VertexPool pool = new VertexPool();
		return toFace(f, pool);
	}
	
	private Face toFace(HFace f, VertexPool pool) {
		HPoint[] pl = getPointList(f);
		// The last point closes the ring back to the first and is left out.
		Vertex[] vs = new Vertex[pl.length - 1];
		for (int i = 0; i < pl.length - 1; i++) {
			HPoint hp = pl[i];
			vs[i] = _originalVertices.get(hp);
			// the originalVertices map is sorted by a comparator - so (if
			// we find a vertex) first test if it has exactly the same
			// coordinates
			if (vs[i] != null) {
				Point3D pv = vs[i].getPoint();
				if (pv.getX() != hp.getX() || pv.getY() != hp.getY()
						|| pv.getZ() != hp.getZ()) {
					vs[i] = null;
				}
			}
			
			if (vs[i] == null) {
				vs[i] = pool.get(new Object[]{hp.getX(), hp.getY(), hp.getZ()});
				// Recorded so that later faces with this point reuse the same vertex.
				_originalVertices.put(hp, vs[i]);
			}
		}		
		return new Face(vs);
	}
	
	public Set<HFace> getFaces() {
		return _faces;
	}
	
	private static boolean traverse(HMesh hmesh, boolean repair) {
		// Starts at an arbitrary face, and an empty mesh throws NoSuchElementException. Only faces
		// reachable through shared edges are examined.
		return traverse(hmesh, hmesh.getFaces().iterator().next(), repair);
	}
	
	/**
	 * Iterate over this mesh and analyse if the order of the
	 * points in the mesh are correctly unified. Or try to unify
	 * it (when repair is true).
	 * 
	 * Start with the given face.
	 * 
	 * @param repair 
	 * @return true if the mesh needs to be unifed or was unified
	 */
	private static boolean traverse(HMesh hmesh, HFace firstFace, boolean repair) {
		boolean result = false;
		Queue<HFace> q = new LinkedList<HFace>();
		q.offer(firstFace);
		
		traversal: while (q.size() > 0) {
			HFace face = q.poll();
			face.visit();
			
			// Every face reached must be an HPolygon, or a ClassCastException is thrown.
			HPolygon poly = (HPolygon) face;
			HEdge[] edges = poly.getEdges();
	
			for (int i = 0; i < edges.length; i++) {
				if (edges[i].hasBeenVisited()) {
					continue;
				}
				
				edges[i].visit();
				
				boolean isPolyNext = poly.isNextPoint(edges[i].getFirstPoint(), edges[i].getSecondPoint());
				
				// check if edge is point-equivalent to all adjacent triangles
				for (HFace adj : edges[i].getAdjacent()) {
					if (adj == face || adj.hasBeenVisited()) {
						continue;
					}
					
					// collect target nodes
					q.offer(adj);
					
					HPolygon adjpoly = (HPolygon) adj;
					
					boolean isAdjNext = adjpoly.isNextPoint(edges[i].getFirstPoint(), edges[i].getSecondPoint());
					
					// Consistently ordered faces run along a shared edge in opposite directions,
					// so the same direction marks adj as flipped.
					if (isPolyNext == isAdjNext) {
						if (repair) {
							adjpoly.reverseOrder();
							result = true;
						} else {
							// found one triangle that is wrong so we can abort here
							result = true;
							break traversal;
						}
					}			
				}
			}
		}
		
		// reset all values 
		
		for (HFace f : hmesh.getFaces()) {
			// Flags are cleared on every face of the mesh, not only those reached, so the next
			// traversal starts clean.
			f.unVisit();
			
			for (HEdge e : f.getEdges()) {
				e.unVisit();
			}
		}
		
		return result;
	}
	
	public boolean hasToBeUnified() {
		return traverse(this, false);
	}
	
	public boolean hasToBeUnified(HFace firstFace) {
		return traverse(this, firstFace, false);
	}
	
	public boolean unifyOrder() {
		return traverse(this, true);
	}
	
	public boolean unifyOrder(HFace firstFace) {
		return traverse(this, firstFace, true);
	}
	
	/**
	 * Validate that the mesh is ok. Checks for duplicate edges and
	 * for faces reachable via edges that are not part of the mesh.
	 * 
	 * @throws IllegalStateException if something is wrong
	 */
	public void validate() {		
		validateUnconnectedFaces();
		validateOrphanedFaces();
	}
	
	private void validateOrphanedFaces() {
		Queue<HFace> q = new LinkedList<HFace>();
		// An empty mesh throws NoSuchElementException here, which checkMesh avoids by testing for
		// no faces first.
		q.offer(getFaces().iterator().next());
		
		while (q.size() > 0) {
			HFace face = q.poll();
			
			// A face can be queued several times before its first visit.
			if (face.hasBeenVisited()) {
				continue;
			}
			
			// A face reached through edge adjacency but missing from the face set is orphaned.
			if (!getFaces().contains(face)) {
				// The flags set so far are cleared, so the next traversal starts clean.
				for (HFace f : getFaces()) {
					f.unVisit();
				}
				throw new IllegalStateException(
						new StringBuilder("Orphaned face found: ")
								.append(face).toString());
			}
			
			face.visit();
			
			for (HEdge e : face.getEdges()) {
				
				for (HFace adj : e.getAdjacent()) {
					if (adj == face || adj.hasBeenVisited()) {
						continue;
					}
					
					// collect target nodes
					q.offer(adj);
				}
			}
		}
		
		for (HFace f : getFaces()) {
			f.unVisit();
		}
		
	}
	
	private void validateUnconnectedFaces() {
		Set<HEdge> allEdges = new HashSet<HEdge>();
		// The identity set tells one edge object shared by two faces apart from two distinct but
		// equal edges.
		Set<HEdge> allEdgesIdentity = new IdentityHashSet();
	
		// equal but not identical edges mean the faces are not connected
		for (HFace f : getFaces()) {
			for (HEdge e : f.getEdges()) {
				if (!allEdgesIdentity.contains(e)) {
					if (allEdges.contains(e)) {
						throw new IllegalStateException(
								new StringBuilder("Duplicate edge found: ").append(e).toString());
					}
			
					allEdges.add(e);
					allEdgesIdentity.add(e);
				}
			}
		}
	}
	
	/**
	 * Check the mesh.
	 * @param passEmpty
	 * 			if true return true if no faces are defined
	 * 
	 * @return true if the mesh is consistent
	 */
	public boolean checkMesh(boolean passEmpty) {
		// Must come before validate, whose NoSuchElementException on an empty mesh is not caught
		// below.
		if (getFaces().size() == 0) {
			return passEmpty;
		}
		
		try {
			validate();
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}
	
	/**
	 * Merge the two faces that are adjacent to the given edge
	 * into a new face.
	 * 
	 * @return the new face
	 */
	public static HFace mergeFaces(HEdge e) {
		Set<HFace> adjs = e.getAdjacent();
		
		if (adjs.size() == 0) {
			throw new IllegalStateException("Cannot merge an edge without adjacent faces");
		}
		
		if (adjs.size() > 2) {
			throw new IllegalStateException("Cannot merge more than two faces");
		}
		
		if (adjs.size() == 1) {
			return adjs.iterator().next();
		}
		
		Iterator<HFace> iter = adjs.iterator();
		HFace f1 = iter.next();
		HFace f2 = iter.next();
		List<HEdge> newedges = new ArrayList<HEdge>();
		
		insertEdges(f1, e, newedges);
		
		List<HEdge> newedges2 = new ArrayList<HEdge>();
		insertEdges(f2, e, newedges2);
		
		// The chains must join end to start. Example: f1 = AB,BC,CA and f2 = AB,BD,DA sharing AB
		// give BC,CA and BD,DA. CA does not touch BD, so the second chain becomes DA,BD, and the
		// loop is B-C-A-D-B.
		if (!newedges.get(newedges.size()-1).isConnected(newedges2.get(0))) {
			Collections.reverse(newedges2);
		}
		
		newedges.addAll(newedges2);
		
		// remove the adjacent faces
		while (adjs.size() > 0) {
			HFace face = adjs.iterator().next();
			face.delete();
		}
		
		HEdge[] edgeArr = newedges.toArray(new HEdge[newedges.size()]);
		
		HPoint firstPoint = HEdge.getFirstPointInOrder(edgeArr[0], edgeArr[1]);
		// The new face is not added to any mesh's face set.
		return new HPolygon(edgeArr, firstPoint);
	}

	/**
	 * Append all edges of f except the shared edge, starting after the shared edge.
	 */
	private static void insertEdges(HFace f, HEdge sharedEdge, List<HEdge> newedges) {
		HEdge[] edges = f.getEdges();
		int c = edges.length;
		int offset = 0;
		
		for (int i = 0; i < c; i++) {
			HEdge e = edges[i];
			
			// Matches by equals, not identity. If no edge matches, offset stays 0 and the last
			// edge is dropped.
			if (e.equals(sharedEdge)) {
				offset = i + 1;
				break;
			}
		}
		
		// c-1 edges wrap around after the shared one. Example: AB,BC,CA with shared BC gives
		// offset 2 and CA,AB.
		for (int i = 0; i < c - 1; i++) {
			HEdge e = edges[(i + offset) % c];
			newedges.add(e);
		}
	}	
}
