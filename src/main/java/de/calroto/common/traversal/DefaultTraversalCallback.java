package de.calroto.common.traversal;

import de.calroto.common.metamodel.Entity;
import de.calroto.common.metamodel.Group;
import de.calroto.common.metamodel.Model;

/**
 * Callback of a {@link Traverser}. Every method returns true, which lets the traversal descend
 * into the node's children; subclasses override the ones they need and return false to skip a
 * subtree.
 */
public class DefaultTraversalCallback {

	/**
	 * Called for every group, layers and features included.
	 */
	public boolean visit(Group group) {
		return true;
	}

	/**
	 * Called for every model, also for one nested in another model.
	 */
	public boolean visit(Model model) {
		return true;
	}

	/**
	 * Called for every entity of a model that is not itself a model.
	 */
	public boolean visit(Entity entity) {
		return true;
	}
}
