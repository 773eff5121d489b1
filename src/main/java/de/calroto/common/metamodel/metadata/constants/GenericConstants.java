/*
 * Holds the one shared StringMetadataItem for the generic city object feature type.
 */
package de.calroto.common.metamodel.metadata.constants;

import de.calroto.common.metamodel.metadata.items.StringMetadataItem;

public class GenericConstants {
	public static final StringMetadataItem FEATURETYPE_GENERICCITYOBJECT =
			new StringMetadataItem("GenericCityObject");
}
