/*
 * Provides shared StringMetadataItem constants for the transportation feature types: road,
 * railway, square and track. It also holds the traffic area and auxiliary traffic area items, so
 * callers reuse one item for each value.
 */
package de.calroto.common.metamodel.metadata.constants;

import de.calroto.common.metamodel.metadata.items.StringMetadataItem;

public class TransportationConstants {
	public static final StringMetadataItem FEATURETYPE_ROAD =
			new StringMetadataItem("Road");
	public static final StringMetadataItem FEATURETYPE_RAILWAY =
			new StringMetadataItem("Railway");
	public static final StringMetadataItem FEATURETYPE_SQUARE =
			new StringMetadataItem("Square");
	public static final StringMetadataItem FEATURETYPE_TRACK =
			new StringMetadataItem("Track");
	public static final StringMetadataItem FEATURETYPE_TRAFFICAREA =
			new StringMetadataItem("TrafficArea");
	public static final StringMetadataItem FEATURETYPE_AUXILIARYTRAFFICAREA =
			new StringMetadataItem("AuxiliaryTrafficArea");
}
