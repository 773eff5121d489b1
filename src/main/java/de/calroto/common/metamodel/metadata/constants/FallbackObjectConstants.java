/*
 * Holds the one shared StringMetadataItem for the fallback object feature type.
 */
package de.calroto.common.metamodel.metadata.constants;

import de.calroto.common.metamodel.metadata.items.StringMetadataItem;

public class FallbackObjectConstants {
	public static final StringMetadataItem FEATURETYPE_FALLBACKOBJECT =
			new StringMetadataItem("FallbackObject");
}
