// Stand-in, written from this project's calls, for GeoTIFF's JAI extension (org.geotiff.image).
package org.geotiff.image;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Named maps of GeoTIFF codes. The map {@link #GEOKEY} gives geo key IDs; it holds the key under
 * which a projected coordinate system's EPSG code is stored ({@link #EPSG_PCS}, the
 * ProjectedCSTypeGeoKey, 3072).
 */
public final class KeyRegistry {

	/** name of the map of geo key IDs */
	public static final String GEOKEY = "GeoKey";

	/** the geo key holding an EPSG projected coordinate system code */
	public static final String EPSG_PCS = "EPSG_PCS";

	private static final Map<String, Map<String, Integer>> maps = new HashMap<String, Map<String, Integer>>();

	static {
		Map<String, Integer> geoKeys = new HashMap<String, Integer>();
		geoKeys.put(EPSG_PCS, 3072);
		maps.put(GEOKEY, Collections.unmodifiableMap(geoKeys));
	}

	private KeyRegistry() {
	}

	/**
	 * @return the map of that name, from names to codes, or null if there is none
	 */
	public static Map<String, Integer> getKeyMap(String mapName) {
		return maps.get(mapName);
	}

	/**
	 * @return the code of the name in the map of that name
	 * @throws IllegalArgumentException if the map or the name is unknown
	 */
	public static int getCode(String mapName, String name) {
		Map<String, Integer> map = maps.get(mapName);
		Integer code = map == null ? null : map.get(name);
		if (code == null) {
			throw new IllegalArgumentException("No code for " + name + " in " + mapName);
		}
		return code;
	}
}
