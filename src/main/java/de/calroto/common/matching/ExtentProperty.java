/*
 * Singleton property whose represented class is Extent. It has no public constructor and is
 * reached through its static instance field.
 */
package de.calroto.common.matching;

import de.calroto.common.matching.framework.Property;
import de.calroto.common.metamodel.helperGeometry.Extent;

public class ExtentProperty
implements Property
{
	private ExtentProperty()
	{}
	
	private static final long serialVersionUID = -5514654378678421451L;

	@Override
	public Class<?> getRepresentedClass() {
		return Extent.class;
	}

	public static final ExtentProperty instance = new ExtentProperty();

}
