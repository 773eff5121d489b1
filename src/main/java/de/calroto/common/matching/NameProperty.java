/*
 * Singleton property for an item's name, represented as a String. It is reached only through the
 * static instance field.
 */
package de.calroto.common.matching;

import de.calroto.common.matching.framework.Property;

public class NameProperty
implements Property
{
	private NameProperty()
	{}
	
	private static final long serialVersionUID = -3434288111011291826L;

	@Override
	public Class<?> getRepresentedClass() {
		return String.class;
	}

	public static final NameProperty instance = new NameProperty();

}
