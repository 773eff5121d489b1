/*
 * Singleton property whose value is a parent Group. Because it represents Group,
 * MetamodelMatchingContext offers the identity relation for it.
 */
package de.calroto.common.matching;

import de.calroto.common.matching.framework.Property;
import de.calroto.common.metamodel.Group;

public class ParentProperty 
implements Property
{
	private ParentProperty()
	{}
	
	private static final long serialVersionUID = 3883100594602532810L;

	@Override
	public Class<?> getRepresentedClass() {
		return Group.class;
	}

	public static final ParentProperty instance = new ParentProperty();

}
