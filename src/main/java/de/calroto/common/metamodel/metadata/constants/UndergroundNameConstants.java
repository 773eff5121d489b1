/*
 * Declares two semantic metadata names for underground observations. Each is obtained through
 * SemanticMetadataName.instance, so it is the interned shared instance.
 */
package de.calroto.common.metamodel.metadata.constants;

import de.calroto.common.metamodel.metadata.identifier.SemanticMetadataName;

public class UndergroundNameConstants {
	public static final SemanticMetadataName OBSERVATIONTYPE =
			SemanticMetadataName.instance("ObservationType");
	public static final SemanticMetadataName VALUE =
			SemanticMetadataName.instance("Value");
}
