/*
 * Spatial relations between localizable items, each tied to an extent comparison mode and a
 * canonical name. getRelations lists all three in declaration order and is what
 * MetamodelMatchingContext offers for bounding box properties.
 */
package de.calroto.common.matching;

import de.calroto.common.matching.framework.Relation;
import de.calroto.common.metamodel.Localizable;
import de.calroto.common.metamodel.helperGeometry.Extent;

import java.util.Arrays;
import java.util.Collection;

public enum SpatialRelation
implements Relation
{
	ANY(Extent.CompareMode.ANY, "any"),
	INTERSECTS(Extent.CompareMode.INTERSECTS, "intersects") ,
	COVERS(Extent.CompareMode.COVERS, "covered-by");
	
	private Extent.CompareMode _mode;
	private String _canonical;
	
	private SpatialRelation(Extent.CompareMode mode, String canonical)
	{
		_mode = mode;
		_canonical = canonical;
	}
	
	public Extent.CompareMode getComparisonMode()
	{
		return _mode;
	}
	
	/**
	 * Joins the mode's text and the canonical name; for example, COVERS gives its mode's text
	 * followed by " covered-by".
	 */
	public String toString()
	{
		return _mode.toString() + " " + getCanonicalName();
	}

	@Override
	public String getCanonicalName() {
		return _canonical;
	}

	@Override
	public Class<?> getRelationClass() {
		return Localizable.class;
	}
	
	public static Collection<SpatialRelation> getRelations()
	{
		return Arrays.asList(values());
	}
}
