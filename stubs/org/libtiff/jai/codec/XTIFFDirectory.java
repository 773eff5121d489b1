// Stand-in, written from this project's calls, for libtiff's JAI codec (org.libtiff.jai.codec).
package org.libtiff.jai.codec;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The extra fields to write into a TIFF image file directory, by tag. New directories come from
 * the installed factory.
 */
public class XTIFFDirectory implements Serializable {

	private static final long serialVersionUID = 1L;

	private static XTIFFFactory factory = new XTIFFFactory();

	private final Map<Integer, XTIFFField> fields = new TreeMap<Integer, XTIFFField>();

	/**
	 * Installs the factory that later directories come from.
	 */
	public static synchronized void setFactory(XTIFFFactory fact) {
		factory = fact;
	}

	/**
	 * @return a new directory from the installed factory
	 */
	public static synchronized XTIFFDirectory create() {
		return factory.createDirectory();
	}

	/**
	 * Adds a field, replacing one with the same tag.
	 */
	public void addField(int tag, int type, int count, Object data) {
		fields.put(tag, new XTIFFField(tag, type, count, data));
	}

	/**
	 * @return the fields in ascending tag order
	 */
	public XTIFFField[] getFields() {
		return fields.values().toArray(new XTIFFField[0]);
	}
}
