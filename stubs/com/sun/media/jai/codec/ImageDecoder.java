// Stand-in, written from this project's calls, for the JAI codec library (com.sun.media.jai.codec).
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * Reads the first image of the stream its codec created it for.
 */
public interface ImageDecoder {

	RenderedImage decodeAsRenderedImage() throws IOException;
}
