// Stand-in, written from this project's calls, for the JAI codec library (com.sun.media.jai.codec).
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * Writes an image to the output stream its codec created it for.
 */
public interface ImageEncoder {

	void encode(RenderedImage image) throws IOException;
}
