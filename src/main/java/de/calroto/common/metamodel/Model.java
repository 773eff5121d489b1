/*
 * Holds a list of entities as a single entity, together with metadata sets keyed by masked set
 * names. Visitor traversal goes into every child entity before the inherited entity handling and
 * the visitAfter callback. Unlike Group, the bounding box is not cached; it is recomputed from the
 * current children on every call.
 */
package de.calroto.common.metamodel;

import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.metadata.MetadataSet;
import de.calroto.common.metamodel.metadata.Metadatable;
import de.calroto.common.metamodel.metadata.identifier.GeometricMetadataName;
import de.calroto.common.metamodel.metadata.identifier.MetadataSetName;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An entity-collection of geometric or georeferenced objects.
 */
public class Model extends AbstractEntity implements Metadatable<GeometricMetadataName> {

	private static final long serialVersionUID = 1978487545171293648L;

	private List<Entity> children;
	
	// metadata sets keyed by their masked set names
	private Map<String,MetadataSet<GeometricMetadataName>> metadata = new THashMap<String,MetadataSet<GeometricMetadataName>>(1);

	public Model() {
		super();
	}

	public Model(List<Entity> children) {
		super();
		// Keeps the given list itself, so later changes to that list show in the model.
		setChildren(children);
	}

	@Override
	public void accept(Visitor visitor) {
		// Children are visited in list order after the model itself, and the inherited entity
		// handling runs before visitAfter.
		visitor.visit(this);
		if (getChildren() != null) {
			for (Entity e : getChildren()) {
				e.accept(visitor);
			}
		}
		super.accept(visitor);
		if (visitor instanceof VisitorAfter) {
			((VisitorAfter) visitor).visitAfter(this);
		}
	}

	@Override
	public BoundingBox getBoundingBox() {
		// Each call copies the children into an array for BoundingBox.compute. With no child list
		// the result is null, not an empty box.
		if (this.children != null) {
			Localizable childArray[] = new Localizable[this.children.size()];
			Iterator<Entity> i = this.children.iterator();
			int j = 0;
			while (i.hasNext()) {
				childArray[j] = i.next();
				j++;
			}
			return BoundingBox.compute(childArray);
		} else {
			return null;
		}
	}

	@Override
	public Model clone() throws CloneNotSupportedException {
		return (Model) super.clone();
	}

	public List<Entity> getChildren() {
		return children;
	}

	public void setChildren(List<Entity> children) {
		this.children = children;
	}

	public void addChild(Entity e) {
		if (this.children == null) {
			// Created on the first add, so a model built with the no-argument constructor has no
			// list until then.
			this.children = new ArrayList<Entity>(1);
		}
		this.children.add(e);
	}

	@Override
	public boolean hasMetadataSet(MetadataSetName setId) {
		return this.metadata.containsKey(setId.mask());
	}

	@Override
	public MetadataSet<GeometricMetadataName> getMetadataSet(MetadataSetName setId) {
		return this.metadata.get(setId.mask());
	}

	@Override
	public MetadataSet<GeometricMetadataName> putMetadataSet(MetadataSetName setId,
			MetadataSet<GeometricMetadataName> set) {
		// Stored under the masked form of the name; getAllMetadataSetNames unmasks the keys to
		// give the set names back.
		return this.metadata.put(setId.mask(), set);
	}

	@Override
	public MetadataSet<GeometricMetadataName> removeMetadataSet(MetadataSetName setId) {
		return this.metadata.remove(setId.mask());
	}

	@Override
	public Collection<? extends MetadataSet<GeometricMetadataName>> getAllMetadataSets() {
		return this.metadata.values();
	}

	@Override
	public Set<MetadataSetName> getAllMetadataSetNames() {
		Set<MetadataSetName> result = new HashSet<MetadataSetName>();
		for(String s : metadata.keySet()) {
			result.add(MetadataSetName.unmaskAsSetName(s));
		}
		return result;
	}

	private Map<String, MetadataSet<GeometricMetadataName>> getMetadata() {
		return metadata;
	}

	private void setMetadata(Map<String, MetadataSet<GeometricMetadataName>> metadata) {
		this.metadata = metadata;
	}

}
