package de.calroto.common.matching;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import de.calroto.common.matching.framework.Predicate;
import de.calroto.common.metamodel.metadata.Metadata;
import de.calroto.common.metamodel.metadata.Metadatable;
import de.calroto.common.metamodel.metadata.identifier.MetadataName;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * True for a Metadatable object that has a metadata item of the given name in any of its sets.
 * It has exactly one public constructor, so MatchingHelper.instantiate calls it with the name.
 */
public class HasMetadataItemPredicate
implements Predicate
{
	private static final long serialVersionUID = 4021569317260478871L;
	private final String _itemName;

	/**
	 * Jackson builds this from the "itemName" JSON property. A null name fails the null check.
	 */
	@JsonCreator
	public HasMetadataItemPredicate(@JsonProperty("itemName") String itemName)
	{
		_itemName = Preconditions.checkNotNull(itemName);
	}

	public String getItemName()
	{
		return _itemName;
	}

	/**
	 * Whether the entity has the item on any set. The name is taken as an item name of the
	 * entity's own MetadataName type (see Metadata.findMetadataNameType).
	 */
	public <T extends MetadataName> boolean evaluate(Metadatable<T> entity)
	{
		final T name = MetadataName.instance(Metadata.findMetadataNameType(entity), _itemName);
		return Metadata.hasItemOnAnySet(entity, name);
	}

	@Override
	public String toString()
	{
		return "has metadata item " + _itemName;
	}

	@Override
	public int hashCode() {
		return _itemName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}
}
