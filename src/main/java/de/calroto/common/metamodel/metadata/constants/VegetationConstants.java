/*
 * Holds shared items for vegetation: a general Vegetation item plus feature types for plant cover
 * and solitary vegetation objects.
 */
package de.calroto.common.metamodel.metadata.constants;

import de.calroto.common.metamodel.metadata.items.StringMetadataItem;

public class VegetationConstants {
	public static final StringMetadataItem VEGETATION =
			new StringMetadataItem("Vegetation");
	public static final StringMetadataItem FEATURETYPE_PLANTCOVER =
			new StringMetadataItem("PlantCover");
	public static final StringMetadataItem FEATURETYPE_SOLITARYVEGETATIONOBJECT =
			new StringMetadataItem("SolitaryVegetationObject");
}
