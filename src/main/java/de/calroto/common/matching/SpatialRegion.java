/*
 * An area in a spatial reference system, kept both as an extent and as an outline polygon. Each
 * constructor derives the form it is not given: from an extent, the outline is that extent turned
 * into a polygon; from a polygon, the extent is that polygon's bounding box.
 */
package de.calroto.common.matching;

import com.google.common.base.Preconditions;

import de.calroto.common.metamodel.SpatialReferenceSystem;
import de.calroto.common.metamodel.helperGeometry.Extent;
import de.calroto.common.metamodel.shape.Polygon;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;

public class SpatialRegion
implements Serializable
{
	private Extent _extent;
	private Polygon _polygon;
	private SpatialReferenceSystem _srs;
	private static final long serialVersionUID = -3228234404949814742L;
	
	public SpatialRegion(Extent extent, SpatialReferenceSystem srs)
	{
		_polygon = Preconditions.checkNotNull(extent).toPolygon();
		_extent = extent;
		// The reference system may be null; hashCode counts a null one as 0.
		_srs = srs;
	}
		
	public SpatialRegion(Polygon polygon, SpatialReferenceSystem srs)
	{
		_polygon = Preconditions.checkNotNull(polygon);
		_extent = polygon.getBoundingBox().toExtent();
		_srs = srs;
	}
	
	public Extent getExtent()
	{
		return _extent;
	}
	
	public Polygon getOutline()
	{
		return _polygon;
	}
	
	public SpatialReferenceSystem getSpatialReferenceSystem()
	{
		return _srs;
	}
	
	public String toString()
	{
		return _polygon.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the reference system is null-guarded here, because the constructors reject a null
		// extent or polygon. equals compares the same three fields by reflection.
		result = prime * result + _extent.hashCode();
		result = prime * result + _polygon.hashCode();
		result = prime * result + ((_srs == null) ? 0 : _srs.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	
	
}
