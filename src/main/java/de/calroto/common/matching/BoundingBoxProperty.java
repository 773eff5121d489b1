/*
 * Singleton property whose represented class is BoundingBox. With no public constructor, it is
 * reached through its static instance field, which MatchingHelper.instantiate reads by reflection.
 */
package de.calroto.common.matching;

import de.calroto.common.matching.framework.Property;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;

public class BoundingBoxProperty
implements Property
{
	private BoundingBoxProperty()
	{}
	
	private static final long serialVersionUID = -5514654378678421451L;

	@Override
	public Class<?> getRepresentedClass() {
		return BoundingBox.class;
	}

	public static final BoundingBoxProperty instance = new BoundingBoxProperty();

}
