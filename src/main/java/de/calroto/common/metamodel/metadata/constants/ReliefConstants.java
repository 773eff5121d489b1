/*
 * Provides shared StringMetadataItem constants for relief feature types. There is one general
 * relief feature plus four variants: TIN, mass point, breakline and raster relief.
 */
package de.calroto.common.metamodel.metadata.constants;

import de.calroto.common.metamodel.metadata.items.StringMetadataItem;

public class ReliefConstants {
	public static final StringMetadataItem FEATURETYPE_RELIEFFEATURE =
			new StringMetadataItem("ReliefFeature");
	public static final StringMetadataItem FEATURETYPE_TINRELIEF =
			new StringMetadataItem("TINRelief");
	public static final StringMetadataItem FEATURETYPE_MASSPOINTRELIEF =
			new StringMetadataItem("MassPointRelief");
	public static final StringMetadataItem FEATURETYPE_BREAKLINERELIEF =
			new StringMetadataItem("BreaklineRelief");
	public static final StringMetadataItem FEATURETYPE_RASTERRELIEF =
			new StringMetadataItem("RasterRelief");
}
