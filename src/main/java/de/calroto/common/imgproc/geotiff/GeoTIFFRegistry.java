package de.calroto.common.imgproc.geotiff;

import com.sun.media.jai.codec.ImageCodec;

import org.libtiff.jai.codecimpl.XTIFFCodec;

/**
 * Registers the GeoTIFF provider with JAI and XTIFFCodec with Sun.
 *
 */
public class GeoTIFFRegistry {
	/**
	 * The flag is checked and set under the class lock, so concurrent first calls register
	 * everything only once.
	 */
	static boolean _registered = false;
	private GeoTIFFRegistry() {
		
	}
	/**
	 * Registers the GeoTIFF provider with JAI and XTIFFCodec with Sun.
	 * Only the first call has an effect.
	 */
	public synchronized static void registerExtensions() {
		if (!_registered) {
			ImageCodec.registerCodec(new XTIFFCodec());
			XTIFFRenderedDescriptor.register();
			GeoTIFFRenderedDescriptor.register();

			_registered = true;
		}
	}
}
