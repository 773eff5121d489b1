/*
 * Holds shared StringMetadataItem constants for the tunnel feature type and for tunnel
 * installations.
 */
package de.calroto.common.metamodel.metadata.constants;

import de.calroto.common.metamodel.metadata.items.StringMetadataItem;

public class TunnelConstants {
	public static final StringMetadataItem FEATURETYPE_TUNNEL =
			new StringMetadataItem("Tunnel");
	public static final StringMetadataItem FEATURETYPE_TUNNELINSTALLATION =
			new StringMetadataItem("TunnelInstallation");
}
