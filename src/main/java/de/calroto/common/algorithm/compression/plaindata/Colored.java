package de.calroto.common.algorithm.compression.plaindata;

/**
 * interface for geometries that have colors assigned to vertices 
 *
 */
/**
 *  - provides {@link ColoredVertexInfo}
 *
 */
public interface Colored {
	/**
	 * get vertex info
	 * @return vertex info
	 */
	ColoredVertexInfo getVertexInfo();
}
