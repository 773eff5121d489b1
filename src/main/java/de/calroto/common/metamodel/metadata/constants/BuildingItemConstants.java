/*
 * Defines building feature-type and geometry-type items as shared constants and files them, when
 * the class initializes, into a registry keyed by metadata name. Feature types go under the
 * FeatureType semantic name and geometry types under the GeometryType geometric name.
 * getMetadataItems hands that registry to callers so they can list the known values for each name.
 */
package de.calroto.common.metamodel.metadata.constants;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import de.calroto.common.metamodel.metadata.identifier.GeometricMetadataName;
import de.calroto.common.metamodel.metadata.identifier.MetadataName;
import de.calroto.common.metamodel.metadata.identifier.SemanticMetadataName;
import de.calroto.common.metamodel.metadata.items.MetadataItem;
import de.calroto.common.metamodel.metadata.items.StringMetadataItem;

/**
 * Constants for some of the most often used metadata items for buildings
 *
 *
 */
public class BuildingItemConstants {

	//FEATURETYPES
	public static final StringMetadataItem FEATURETYPE_BUILDING = new StringMetadataItem("Building");
	public static final StringMetadataItem FEATURETYPE_BUILDING_INSTALLATION = new StringMetadataItem("BuildingInstallation");
	public static final StringMetadataItem FEATURETYPE_BUILDING_PART = new StringMetadataItem("BuildingPart");

	//GEOMETRYTYPES
	public static final StringMetadataItem GEOMETRYTYPE_CEILING = new StringMetadataItem("Ceiling");
	public static final StringMetadataItem GEOMETRYTYPE_CLOSURE = new StringMetadataItem("Closure");
	public static final StringMetadataItem GEOMETRYTYPE_FLOOR = new StringMetadataItem("Floor");
	public static final StringMetadataItem GEOMETRYTYPE_GROUND = new StringMetadataItem("Ground");
	public static final StringMetadataItem GEOMETRYTYPE_INTERIOR_WALL = new StringMetadataItem("InteriorWall");
	public static final StringMetadataItem GEOMETRYTYPE_ROOF = new StringMetadataItem("Roof");
	public static final StringMetadataItem GEOMETRYTYPE_WALL = new StringMetadataItem("Wall");
	public static final StringMetadataItem GEOMETRYTYPE_DOOR = new StringMetadataItem("Door");
	public static final StringMetadataItem GEOMETRYTYPE_WINDOW = new StringMetadataItem("Window");

	/**
	 * LinkedListMultimap keeps insertion order across all keys and values, so the values for
	 * GeometryType come back as Ceiling, Closure, Floor and on to Wall, in the order the static
	 * block adds them.
	 */
	private static Multimap<MetadataName, MetadataItem> _metadataItemRegistry =
			LinkedListMultimap.create();

	static {
		// The three feature-type items share the FeatureType key, so a lookup of ft returns all
		// three.
		MetadataName ft = SemanticMetadataName.FEATURETYPE;
		_metadataItemRegistry.put(ft, FEATURETYPE_BUILDING);
		_metadataItemRegistry.put(ft, FEATURETYPE_BUILDING_INSTALLATION);
		_metadataItemRegistry.put(ft, FEATURETYPE_BUILDING_PART);

		// The seven geometry-type items from Ceiling to Wall share the GeometryType key.
		MetadataName gt = GeometricMetadataName.GEOMETRYTYPE;
		_metadataItemRegistry.put(gt, GEOMETRYTYPE_CEILING);
		_metadataItemRegistry.put(gt, GEOMETRYTYPE_CLOSURE);
		_metadataItemRegistry.put(gt, GEOMETRYTYPE_FLOOR);
		_metadataItemRegistry.put(gt, GEOMETRYTYPE_GROUND);
		_metadataItemRegistry.put(gt, GEOMETRYTYPE_INTERIOR_WALL);
		_metadataItemRegistry.put(gt, GEOMETRYTYPE_ROOF);
		_metadataItemRegistry.put(gt, GEOMETRYTYPE_WALL);
	}

	/**
	 * Returns the registry itself rather than a copy, so any put or remove by a caller changes
	 * what every later caller sees.
	 */
	public static Multimap<MetadataName, MetadataItem> getMetadataItems() {
		return _metadataItemRegistry;
	}
}
