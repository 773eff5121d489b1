package de.calroto.common.algorithm.hmesh;

/**
 * A mesh element that carries a visited flag, set and cleared by the mesh traversals.
 */
public interface Visitable {

	/**
	 * @return true if the flag is set
	 */
	boolean hasBeenVisited();

	/**
	 * Sets the flag.
	 */
	void visit();

	/**
	 * Clears the flag.
	 */
	void unVisit();
}
