// Stand-in, written from this project's calls, for GeoTIFF's JAI extension (org.geotiff.image.jai).
package org.geotiff.image.jai;

import java.util.Map;
import java.util.TreeMap;

import org.libtiff.jai.codec.XTIFFDirectory;
import org.libtiff.jai.codec.XTIFFField;

/**
 * An XTIFF directory that also holds geo keys, kept as the GeoKeyDirectory field (tag 34735).
 */
public class GeoTIFFDirectory extends XTIFFDirectory {

	private static final long serialVersionUID = 1L;

	/** TIFF tag of the GeoKeyDirectory */
	private static final int GEO_KEY_DIRECTORY_TAG = 34735;

	/** key ID -&gt; value, in ascending key order as the GeoKeyDirectory needs */
	private final Map<Integer, Character> geoKeys = new TreeMap<Integer, Character>();

	/**
	 * Adds or replaces a geo key and rewrites the GeoKeyDirectory field: the header (version 1,
	 * revision 1.0, number of keys), then per key its ID, location 0, count 1 and the value. Only
	 * single SHORT values, which are stored in the directory itself, are supported.
	 */
	public void addGeoKey(int key, int type, int count, Object data) {
		if (type != XTIFFField.TIFF_SHORT || count != 1) {
			throw new UnsupportedOperationException("Only single SHORT geo key values are supported");
		}
		geoKeys.put(key, ((char[]) data)[0]);
		char[] dir = new char[4 * (geoKeys.size() + 1)];
		dir[0] = 1;
		dir[1] = 1;
		dir[2] = 0;
		dir[3] = (char) geoKeys.size();
		int i = 4;
		for (Map.Entry<Integer, Character> e : geoKeys.entrySet()) {
			dir[i++] = (char) e.getKey().intValue();
			dir[i++] = 0;
			dir[i++] = 1;
			dir[i++] = e.getValue();
		}
		addField(GEO_KEY_DIRECTORY_TAG, XTIFFField.TIFF_SHORT, dir.length, dir);
	}
}
