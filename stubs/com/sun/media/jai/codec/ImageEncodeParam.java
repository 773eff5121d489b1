// Stand-in, written from this project's calls, for the JAI codec library (com.sun.media.jai.codec).
package com.sun.media.jai.codec;

/**
 * Marker for the parameters handed to an image encoder. The ImageIO-backed codecs ignore it; the
 * XTIFF codec reads its directory from an XTIFFEncodeParam.
 */
public interface ImageEncodeParam extends ImageDecodeParam {
}
