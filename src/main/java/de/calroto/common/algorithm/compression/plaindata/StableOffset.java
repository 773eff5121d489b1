package de.calroto.common.algorithm.compression.plaindata;

/**
 * A whole-number shift subtracted from the coordinates before they are narrowed to float, and
 * added back when they are read, so that large coordinates keep their precision. Immutable, since
 * clones of a {@link VertexInfo} share it.
 */
public final class StableOffset {

	private final long x;
	private final long y;
	private final long z;

	public StableOffset(long x, long y, long z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}

	public long getZ() {
		return z;
	}
}
