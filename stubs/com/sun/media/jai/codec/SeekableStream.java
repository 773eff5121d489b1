// Stand-in, written from this project's calls, for the JAI codec library (com.sun.media.jai.codec).
package com.sun.media.jai.codec;

import java.io.InputStream;

/**
 * An input stream that decoders read images from.
 */
public abstract class SeekableStream extends InputStream {
}
