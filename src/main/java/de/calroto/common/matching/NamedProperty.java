/*
 * Property identified by a free-form name fixed at construction. The name must not be null, and
 * the represented type is Object.
 */
package de.calroto.common.matching;

import com.google.common.base.Preconditions;

import de.calroto.common.matching.framework.Property;

public class NamedProperty
implements Property
{
	private static final long serialVersionUID = 7803697306964417184L;
	private String _propertyName;

	
	public NamedProperty(String propertyName)
	{
		_propertyName = Preconditions.checkNotNull(propertyName);
	}
	@Override
	public Class<?> getRepresentedClass()
	{
		return Object.class;
	}

	
	public String getPropertyName() {
		return _propertyName;
	}

	

}
