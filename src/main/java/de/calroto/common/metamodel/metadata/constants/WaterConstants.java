/*
 * Provides shared StringMetadataItem constants for water feature types: the water body itself and
 * its closure, ground and water surfaces. They are reused wherever these values are compared or
 * attached.
 */
package de.calroto.common.metamodel.metadata.constants;

import de.calroto.common.metamodel.metadata.items.StringMetadataItem;

public class WaterConstants {
	public static final StringMetadataItem FEATURETYPE_WATERBODY =
			new StringMetadataItem("WaterBody");
	public static final StringMetadataItem FEATURETYPE_WATERCLOSURESURFACE =
			new StringMetadataItem("WaterClosureSurface");
	public static final StringMetadataItem FEATURETYPE_WATERGROUNDSURFACE =
			new StringMetadataItem("WaterGroundSurface");
	public static final StringMetadataItem FEATURETYPE_WATERSURFACE =
			new StringMetadataItem("WaterSurface");
}
