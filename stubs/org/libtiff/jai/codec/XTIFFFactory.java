// Stand-in, written from this project's calls, for libtiff's JAI codec (org.libtiff.jai.codec).
package org.libtiff.jai.codec;

/**
 * Creates the directories that new encode parameters carry; extensions install their own factory
 * with {@link XTIFFDirectory#setFactory}.
 */
public class XTIFFFactory {

	public XTIFFDirectory createDirectory() {
		return new XTIFFDirectory();
	}
}
