package de.calroto.common.algorithm.hmesh;

/**
 * A face with edges.
 * 
 */
public interface HFace extends Visitable {
	
	/**
	 * Get the edges for this face.
	 * 
	 * @return HEdge[] for this face
	 */
	HEdge[] getEdges();
	
	/**
	 * Delete the face. Removes the face from all edges it is an
	 * adjacent to.
	 */
	void delete();
}
