// Stand-in, written from this project's calls, for libtiff's JAI codec (org.libtiff.jai.codec).
package org.libtiff.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;

/**
 * TIFF encode parameters carrying a directory of extra fields, taken from the installed
 * {@link XTIFFFactory} when the parameters are made.
 */
public class XTIFFEncodeParam implements ImageEncodeParam {

	private static final long serialVersionUID = 1L;

	private final XTIFFDirectory directory = XTIFFDirectory.create();

	public XTIFFDirectory getDirectory() {
		return directory;
	}
}
