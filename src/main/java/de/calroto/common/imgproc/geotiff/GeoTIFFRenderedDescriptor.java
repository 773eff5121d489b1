package de.calroto.common.imgproc.geotiff;

import org.geotiff.image.jai.GeoTIFFFactory;
import org.libtiff.jai.codec.XTIFFDirectory;

/**
 * Descriptor that, on registration, also installs the GeoTIFF directory
 * factory for XTIFF.
 */
public class GeoTIFFRenderedDescriptor extends XTIFFRenderedDescriptor {
	private static final long serialVersionUID = 5120880421022313281L;

	public static void register() {
		register(new GeoTIFFRenderedDescriptor());
		// The GeoTIFF factory is installed after the descriptor is registered, so XTIFF
		// directories created afterwards come from the GeoTIFF factory.
		XTIFFDirectory.setFactory(new GeoTIFFFactory());
	}
}
