/*
 * Pairs an arbitrary object with a bounding box, so that an object which is not itself Localizable
 * can be filed in a spatial index.
 */
package de.calroto.common.metamodel.collections.indices;

import de.calroto.common.metamodel.Localizable;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;

public class GenericIndexItem implements Localizable{
	private BoundingBox _boundingBox;
	private Object _object;

	public GenericIndexItem(Object obj,BoundingBox boundingBox){
		_object = obj;
		_boundingBox = boundingBox;
	}	
	@Override
	public BoundingBox getBoundingBox() {
		return _boundingBox;
	}
	public Object getObject() {
		return _object;
	}
	
	
}
