/*
 * Groups models alongside the child groups inherited from Group, so the feature's bounding box and
 * visitor traversal cover both. The box is built lazily and cached, and adding a model afterwards
 * only grows a cache that already exists.
 */
package de.calroto.common.metamodel;

import de.calroto.common.metamodel.helperGeometry.BoundingBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class Feature extends Group {

	private static final long serialVersionUID = 5897807550100090223L;
	private Collection<Model> models;

	public Feature() {
		super();
	}

	/**
	 * Shares the source's model collection instead of copying it, so once that collection exists,
	 * models added through either feature appear in both.
	 */
	public Feature(Feature f) {
		super(f);
		models = f.getModels();
	}

	@Override
	public void accept(Visitor visitor) {
		// Order: this feature, then each non-null model, then Group.accept visits it as a group
		// and descends into the child groups.
		visitor.visit(this);
		Collection<Model> modelCollection = getModels();
		if (modelCollection != null) {
			for (Model m : modelCollection) {
				if (m != null) {
					m.accept(visitor);
				}
			}
		}
		super.accept(visitor);
		if (visitor instanceof VisitorAfter) {
			((VisitorAfter) visitor).visitAfter(this);
		}
	}

	public Collection<Model> getModels() {
		return this.models;
	}

	public void setModels(Collection<Model> models) {
		this.models = models;
	}

	public void addModel(Model model) {
		if (this.models == null) {
			this.models = new ArrayList<Model>(2);
		}
		this.models.add(model);
		// A box not yet computed needs no update, because getBoundingBox includes this model when
		// it first runs.
		if (boundingBox != null) {
			boundingBox.add(model.getBoundingBox());
		}
	}

	@Override
	public BoundingBox getBoundingBox() {
		if (this.boundingBox == null) {
			this.boundingBox = new BoundingBox();
			if (children != null) {
				Iterator<Group> i = children.iterator();
				while (i.hasNext()) {
					this.boundingBox.add(i.next().getBoundingBox());
				}
			}
			if (models != null) {
				Iterator<Model> i = models.iterator();
				while (i.hasNext()) {
					this.boundingBox.add(i.next().getBoundingBox());
				}
			}
		}
		return this.boundingBox;
	}

	/**
	 * Just a conveinience method. Collapses all given entities into one model
	 * within a newly created feature.
	 */
	public static Feature wrap(String name, Entity... es) {
		if (es == null) {
			return null;
		} else {
			return wrap(name, Arrays.asList(es));
		}
	}

	/**
	 * Just a conveinience method. Collapses all given entities into one model
	 * within a newly created feature.
	 */
	public static Feature wrap(String name, Collection<Entity> es) {
		// A null collection gives null. Otherwise every entity goes into one new model, so
		// wrapping an empty collection yields a feature holding one empty model.
		if (es == null) {
			return null;
		} else {
			Feature result = new Feature();
			result.setName(name);
			Model m = new Model();
			for (Entity e : es) {
				m.addChild(e);
			}
			result.addModel(m);
			return result;
		}
	}

}
