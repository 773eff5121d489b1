/*
 * Holds the one shared StringMetadataItem used as the land-use feature type.
 */
package de.calroto.common.metamodel.metadata.constants;

import de.calroto.common.metamodel.metadata.items.StringMetadataItem;

public class LandUseConstants {
	public static final StringMetadataItem FEATURETYPE_LANDUSE =
			new StringMetadataItem("LandUse");
}
