package de.calroto.common.metamodel;

import de.calroto.common.traversal.DefaultTraversalCallback;
import de.calroto.common.traversal.Traverser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A consolidating group of entities. Can be regarded as a slide of a paper
 * drawing.
 */
public class Layer extends Group {

	private static final long serialVersionUID = -3482944041896838663L;

	public Layer() {
		super();
	}

	public Layer(String name) {
		super();
		setName(name);
	}


	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
		super.accept(visitor);
		if (visitor instanceof VisitorAfter) {
			((VisitorAfter) visitor).visitAfter(this);
		}
	}

	/**
	 * Conveinience function to create a default layer wrapped around the given
	 * entity.
	 * 
	 * @param e
	 *            the entity that should be the base for the Layer.
	 */
	public static Layer wrap(Entity e, String name) {
		// Builds layer, one feature, one model, then the entity; lists are set directly, so no
		// bounding box is computed.
		if (e == null) {
			return null;
		} else {
			Layer result = new Layer(name);
			result.setName(name);
			List<Group> groupCollection = new ArrayList<Group>();
			Feature feature = new Feature();
			List<Model> models = new ArrayList<Model>();
			Model model = new Model();
			List<Entity> entityCollection = new ArrayList<Entity>();
			entityCollection.add(e);
			model.setChildren(entityCollection);
			models.add(model);
			feature.setModels(models);
			groupCollection.add(feature);
			result.setChildren(groupCollection);
			return result;
		}
	}

	/**
	 * Conveinience function to create a default layer wrapped around the given
	 * entities.
	 * 
	 * @param es
	 *            the entities that should be the base for the Layer.
	 */
	public static Layer wrap(List<Entity> es, String name) {
		if (es == null) {
			return null;
		} else {
			Layer result = new Layer(name);
			result.setName(name);
			List<Group> groupCollection = new ArrayList<Group>();
			Feature feature = new Feature();
			List<Model> models = new ArrayList<Model>();
			Model model = new Model();
			// The model keeps the caller's list itself, so later changes to es show up in the
			// layer.
			model.setChildren(es);
			models.add(model);
			feature.setModels(models);
			groupCollection.add(feature);
			result.setChildren(groupCollection);
			return result;
		}
	}

	/**
	 * Creates a (non-automatic) layer from the given collection of layers.
	 */
	public static Layer ofLayers(Collection<Layer> coll, String name) {
		// A single layer is returned as is and name is ignored; otherwise the new layer takes name
		// or, if null, the first layer's name. An empty collection gives a layer without children.
		if (coll.size() == 1) {
			return coll.iterator().next();
		} else {
			if (name == null && !coll.isEmpty()) {
				name = coll.iterator().next().getName();
			}
			Layer l = new Layer(name);
			for (Group g : coll) {
				l.addChild(g);
			}
			return l;
		}
	}

	public static Layer ofGroups(Collection<? extends Group> coll, String name) {
		// Only a single group that is already a Layer is returned as is; any other single group is
		// wrapped.
		if (coll.size() == 1 && coll.iterator().next() instanceof Layer) {
			return (Layer) coll.iterator().next();
		}

		if (name == null && !coll.isEmpty()) {
			name = coll.iterator().next().getName();
		}

		Layer l = new Layer(name);
		for (Group g : coll) {
			l.addChild(g);
		}
		return l;
	}

	/**
	 * Collects entities held directly by any model reached in traversal whose class is clazz or a
	 * subtype.
	 */
	public <T> List<T> getAllEntitiesOfType(final Class<T> clazz) {
		
		final List<T> returnCollection = new ArrayList<T>();
		new Traverser<Object>(new DefaultTraversalCallback() {
			public boolean visit(Model m) {
				if (m.getChildren() == null) {
					return true;
				}
				for (Entity e : m.getChildren()) {
					if (clazz.isAssignableFrom(e.getClass())) {
						// The isAssignableFrom check above ensures e is a T.
						returnCollection.add((T) e);
					}
				}

				return true;
			}
		}).traverse(this);

		return returnCollection;

	}

}
