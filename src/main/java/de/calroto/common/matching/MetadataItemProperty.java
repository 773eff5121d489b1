/*
 * Property that names one metadata item. Jackson builds it from the JSON field itemName through
 * the annotated constructor and leaves getRepresentedClass out of the JSON. Equality and hash
 * depend only on the item name.
 */
package de.calroto.common.matching;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import de.calroto.common.matching.framework.Property;

import org.apache.commons.lang.builder.EqualsBuilder;

public class MetadataItemProperty
implements Property
{
	private static final long serialVersionUID = -8393697527943157307L;
	private String _itemName;
	
	@JsonCreator
	public MetadataItemProperty(@JsonProperty("itemName") String itemName)
	{
		_itemName = Preconditions.checkNotNull(itemName);
	}
	
	@Override
	public @JsonIgnore Class<?> getRepresentedClass()
	{
		return Object.class;
	}
	
	/**
	 * Renaming changes hashCode, so an instance must not be renamed while it sits in a hash-based
	 * collection. Unlike the constructor, the setter has no null check, and hashCode dereferences
	 * the name.
	 */
	public void setItemName(String itemName)
	{
		_itemName = itemName;
	}
	
	public String getItemName()
	{
		return _itemName;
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
