/*
 * Base for the group hierarchy: a named, described node with a uid, a parent link, a list of child
 * groups, a lazily cached bounding box and metadata sets keyed by masked set names. Visitor
 * traversal visits the node, then its children, and calls visitAfter once they are done. The
 * bounding box is built from the children on first request; after that, only addChild grows it and
 * setBoundingBox replaces it.
 */
package de.calroto.common.metamodel;

import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.metadata.MetadataSet;
import de.calroto.common.metamodel.metadata.Metadatable;
import de.calroto.common.metamodel.metadata.identifier.MetadataSetName;
import de.calroto.common.metamodel.metadata.identifier.SemanticMetadataName;

import gnu.trove.THashMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Group implements Serializable, Localizable, Cloneable, Identifiable, Visitable, Metadatable<SemanticMetadataName> {

	private static final long serialVersionUID = 3085243250052868500L;

	private long uid;

	protected List<Group> children;

	protected BoundingBox boundingBox;

	private String name;

	private String description;
	
	// metadata sets keyed by their masked set names
	private Map<String,MetadataSet<SemanticMetadataName>> metadata;
	
	private Group parent;

	
	public Group() {
		// Only this constructor creates a fresh metadata map; the copy constructor takes over the
		// source's map.
		metadata = new THashMap<String,MetadataSet<SemanticMetadataName>>(2);
	}

	/**
	 * Copies references, not contents: the copy shares the source's children list, bounding box
	 * and metadata map, so changes made through either object show in both. Reading the source's
	 * bounding box also computes and caches it if it was unset.
	 */
	public Group(Group g) {
		this.uid = g.getUid();
		this.children = g.getChildren();
		this.boundingBox = g.getBoundingBox();
		this.name = g.getName();
		this.description = g.getDescription();
		this.metadata = g.getMetadata();
		this.parent = g.getParent();
	}

	/**
	 * Visits this group, then recurses into each child group in list order, and finally calls
	 * visitAfter for visitors that implement VisitorAfter.
	 */
	public void accept(Visitor visitor) {
		visitor.visit(this);

		List<Group> _children = getChildren();

		if (_children != null) {
			for (Group g : _children) {
				g.accept(visitor);
			}
		}
		if (visitor instanceof VisitorAfter) {
			((VisitorAfter) visitor).visitAfter(this);
		}
	}

	public String toString() {
		return getName() != null ? getName() : "unnamed";
	}

	@Override
	public Group clone() throws CloneNotSupportedException {
		return (Group) super.clone();
	}

	public void setBoundingBox(BoundingBox bounding_box) {
		this.boundingBox = bounding_box;
	}

	public String getDescription() {
		return this.description;
	}

	public String getName() {
		return this.name;
	}

	public long getUid() {
		return uid;
	}

	public BoundingBox getBoundingBox() {
		// Computed once from the children. An empty or missing child list leaves an empty box,
		// which is cached like any other.
		if (this.boundingBox == null) {
			this.boundingBox = new BoundingBox();
			if (this.children != null && this.children.size() > 0) {
				Iterator<Group> i = children.iterator();
				while (i.hasNext()) {
					this.boundingBox.add(i.next().getBoundingBox());
				}
			}
		}
		return this.boundingBox;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public List<Group> getChildren() {
		return children;
	}

	public void setChildren(List<Group> children) {
		this.children = children;
	}

	/**
	 * If the box is already cached, it is grown by the child's box; otherwise the next
	 * getBoundingBox includes the child anyway.
	 */
	public void addChild(Group child) {
		if (children == null) {
			children = new ArrayList<Group>();
		}
		children.add(child);
		if (boundingBox != null) {
			boundingBox.add(child.getBoundingBox());
		}
	}

	public Group getParent() {
		return parent;
	}

	public void setParent(Group parent) {
		this.parent = parent;
	}

	@Override
	public Collection<? extends MetadataSet<SemanticMetadataName>> getAllMetadataSets() {
		return metadata.values();
	}

	@Override
	public Set<MetadataSetName> getAllMetadataSetNames() {
		Set<MetadataSetName> result = new HashSet<MetadataSetName>();
		for(String s : metadata.keySet()) {
			// Keys are stored masked; unmaskAsSetName turns them back into set names.
			result.add(MetadataSetName.unmaskAsSetName(s));
		}
		return result;
	}

	@Override
	public MetadataSet<SemanticMetadataName> getMetadataSet(MetadataSetName set) {
		// Lookups use the masked form of the set name, matching the keys that putMetadataSet
		// writes.
		return metadata.get(set.mask());
	}

	@Override
	public boolean hasMetadataSet(MetadataSetName set) {
		return metadata.containsKey(set.mask());
	}

	@Override
	public MetadataSet<SemanticMetadataName> putMetadataSet(MetadataSetName id, MetadataSet<SemanticMetadataName> set) {
		// Returns the set previously stored under the same masked name, or null if there was none.
		return metadata.put(id.mask(), set);
	}

	@Override
	public MetadataSet<SemanticMetadataName> removeMetadataSet(MetadataSetName id) {
		return metadata.remove(id.mask());
	}

	private Map<String, MetadataSet<SemanticMetadataName>> getMetadata() {
		return metadata;
	}

	private void setMetadata(Map<String, MetadataSet<SemanticMetadataName>> metadata) {
		this.metadata = metadata;
	}

}
