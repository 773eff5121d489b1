/*
 * Defines borehole-related items and registers them in an insertion-ordered multimap when the
 * class initializes. Feature types go under FeatureType, the observation kinds under the
 * ObservationType name from UndergroundNameConstants, and the collar geometry under GeometryType.
 * getMetadataItems exposes that same multimap to callers.
 */
package de.calroto.common.metamodel.metadata.constants;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import de.calroto.common.metamodel.metadata.identifier.GeometricMetadataName;
import de.calroto.common.metamodel.metadata.identifier.MetadataName;
import de.calroto.common.metamodel.metadata.identifier.SemanticMetadataName;
import de.calroto.common.metamodel.metadata.items.MetadataItem;
import de.calroto.common.metamodel.metadata.items.StringMetadataItem;

public class UndergroundItemConstants {
	// FEATURETYPES
	public static final StringMetadataItem FEATURETYPE_BOREHOLE = new StringMetadataItem("Borehole");
	public static final StringMetadataItem FEATURETYPE_OBSERVATION = new StringMetadataItem("Observation");
	// OBSERVATIONTYPES
	public static final StringMetadataItem OBSERVATIONTYPE_CODE = new StringMetadataItem("Code");
	public static final StringMetadataItem OBSERVATIONTYPE_HEIGHT = new StringMetadataItem("Height");
	public static final StringMetadataItem OBSERVATIONTYPE_LITH = new StringMetadataItem("Lithology");
	public static final StringMetadataItem OBSERVATIONTYPE_S_G = new StringMetadataItem("SaturationGas");
	// GEOMETRYTYPES
	public static final StringMetadataItem GEOMETRYTYPE_BOREHOLE_COLLAR = new StringMetadataItem("BoreholeCollar");

	/**
	 * Keys are MetadataName objects, which compare by class and text, so a key built later with
	 * SemanticMetadataName.instance("ObservationType") finds the four observation entries.
	 */
	private static Multimap<MetadataName, MetadataItem> _metadataItemRegistry = LinkedListMultimap.create();

	static {
		MetadataName ft = SemanticMetadataName.FEATURETYPE;
		_metadataItemRegistry.put(ft, FEATURETYPE_BOREHOLE);
		_metadataItemRegistry.put(ft, FEATURETYPE_OBSERVATION);

		// Reading this constant makes UndergroundNameConstants initialize, which creates and
		// interns the ObservationType name.
		MetadataName ot = UndergroundNameConstants.OBSERVATIONTYPE;
		_metadataItemRegistry.put(ot, OBSERVATIONTYPE_CODE);
		_metadataItemRegistry.put(ot, OBSERVATIONTYPE_HEIGHT);
		_metadataItemRegistry.put(ot, OBSERVATIONTYPE_LITH);
		_metadataItemRegistry.put(ot, OBSERVATIONTYPE_S_G);

		MetadataName gt = GeometricMetadataName.GEOMETRYTYPE;
		_metadataItemRegistry.put(gt, GEOMETRYTYPE_BOREHOLE_COLLAR);
	}

	/**
	 * Hands back the shared mutable registry, not a copy.
	 */
	public static Multimap<MetadataName, MetadataItem> getMetadataItems() {
		return _metadataItemRegistry;
	}
}
