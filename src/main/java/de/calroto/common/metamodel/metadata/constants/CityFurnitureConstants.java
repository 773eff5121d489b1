/*
 * Holds the one shared StringMetadataItem used as the city furniture feature type.
 */
package de.calroto.common.metamodel.metadata.constants;

import de.calroto.common.metamodel.metadata.items.StringMetadataItem;

public class CityFurnitureConstants {
	public static final StringMetadataItem FEATURETYPE_CITYFURNITURE =
			new StringMetadataItem("CityFurniture");
}
