package de.calroto.common.traversal;

import de.calroto.common.metamodel.Entity;
import de.calroto.common.metamodel.Feature;
import de.calroto.common.metamodel.Group;
import de.calroto.common.metamodel.Model;

import java.util.Collection;
import java.util.List;

/**
 * Walks a scene graph depth first and calls the callback for each node: a group, then a
 * feature's models, then the child groups; a model, then its entities, where nested models are
 * walked in turn. A callback that returns false stops the descent below that node.
 *
 * @param <T> the type of the nodes the traversal starts at
 */
public class Traverser<T> {

	private final DefaultTraversalCallback callback;

	public Traverser(DefaultTraversalCallback callback) {
		this.callback = callback;
	}

	/**
	 * Walks the graph below root; a root that is neither a group nor an entity is ignored.
	 */
	public void traverse(T root) {
		if (root instanceof Group) {
			traverseGroup((Group) root);
		} else if (root instanceof Entity) {
			traverseEntity((Entity) root);
		}
	}

	private void traverseGroup(Group group) {
		if (!callback.visit(group)) {
			return;
		}
		if (group instanceof Feature) {
			Collection<Model> models = ((Feature) group).getModels();
			if (models != null) {
				for (Model m : models) {
					if (m != null) {
						traverseEntity(m);
					}
				}
			}
		}
		List<Group> children = group.getChildren();
		if (children != null) {
			for (Group g : children) {
				traverseGroup(g);
			}
		}
	}

	private void traverseEntity(Entity entity) {
		if (!(entity instanceof Model)) {
			callback.visit(entity);
			return;
		}
		Model model = (Model) entity;
		if (callback.visit(model) && model.getChildren() != null) {
			for (Entity e : model.getChildren()) {
				traverseEntity(e);
			}
		}
	}
}
