/*
 * Holds shared StringMetadataItem constants for the bridge-related feature types, so callers can
 * compare or attach these values without building new items.
 */
package de.calroto.common.metamodel.metadata.constants;

import de.calroto.common.metamodel.metadata.items.StringMetadataItem;

public class BridgeConstants {

    //Bridge
    public static final StringMetadataItem FEATURETYPE_BRIDGE = new StringMetadataItem("Bridge");
    public static final StringMetadataItem FEATURETYPE_BRIDGECONSTRUCTIONELEMENT = new StringMetadataItem("BridgeConstructionElement");
    public static final StringMetadataItem FEATURETYPE_BRIDGEINSTALLATION = new StringMetadataItem("BridgeInstallation");

}
