// Stand-in, written from this project's calls, for the JAI codec library (com.sun.media.jai.codec).
package com.sun.media.jai.codec;

import java.io.Serializable;

/**
 * Marker for the parameters handed to an image decoder; the project passes none (null).
 */
public interface ImageDecodeParam extends Cloneable, Serializable {
}
