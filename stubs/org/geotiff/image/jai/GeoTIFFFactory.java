// Stand-in, written from this project's calls, for GeoTIFF's JAI extension (org.geotiff.image.jai).
package org.geotiff.image.jai;

import org.libtiff.jai.codec.XTIFFDirectory;
import org.libtiff.jai.codec.XTIFFFactory;

/**
 * Makes new XTIFF directories GeoTIFF directories, once installed with XTIFFDirectory.setFactory.
 */
public class GeoTIFFFactory extends XTIFFFactory {

	@Override
	public XTIFFDirectory createDirectory() {
		return new GeoTIFFDirectory();
	}
}
