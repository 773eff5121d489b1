// Stand-in, written from this project's calls, for libtiff's JAI codec (org.libtiff.jai.codec).
package org.libtiff.jai.codec;

import java.io.Serializable;

/**
 * A TIFF field: tag number, TIFF data type, value count and the values as an array of the type's
 * Java form (char[] for SHORT, double[] for DOUBLE, as in javax.imageio.plugins.tiff).
 */
public class XTIFFField implements Serializable {

	private static final long serialVersionUID = 1L;

	/** TIFF type 3, 16-bit unsigned integer */
	public static final int TIFF_SHORT = 3;

	/** TIFF type 12, 64-bit IEEE floating point */
	public static final int TIFF_DOUBLE = 12;

	private final int tag;

	private final int type;

	private final int count;

	private final Object data;

	public XTIFFField(int tag, int type, int count, Object data) {
		this.tag = tag;
		this.type = type;
		this.count = count;
		this.data = data;
	}

	public int getTag() {
		return tag;
	}

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public Object getData() {
		return data;
	}
}
