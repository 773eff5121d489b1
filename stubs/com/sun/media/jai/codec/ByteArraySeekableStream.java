// Stand-in, written from this project's calls, for the JAI codec library (com.sun.media.jai.codec).
package com.sun.media.jai.codec;

/**
 * A seekable stream over a byte array, read from its start.
 */
public class ByteArraySeekableStream extends SeekableStream {

	private final byte[] data;

	private int pos;

	public ByteArraySeekableStream(byte[] src) {
		this.data = src;
	}

	@Override
	public int read() {
		return pos < data.length ? data[pos++] & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (len == 0) {
			return 0;
		}
		if (pos >= data.length) {
			return -1;
		}
		int n = Math.min(len, data.length - pos);
		System.arraycopy(data, pos, b, off, n);
		pos += n;
		return n;
	}

	@Override
	public int available() {
		return data.length - pos;
	}
}
