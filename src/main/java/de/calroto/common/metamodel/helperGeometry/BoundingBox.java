package de.calroto.common.metamodel.helperGeometry;

import de.calroto.common.metamodel.Localizable;
import de.calroto.common.metamodel.Point3D;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

/**
 * A mutable axis-aligned box in 3-D. The empty box (from the no-argument constructor) has its
 * minimums at positive and its maximums at negative infinity, so it is neutral for add.
 */
public class BoundingBox implements Localizable, Serializable {

	private static final long serialVersionUID = -5297604158224930142L;

	private double minX, minY, minZ, maxX, maxY, maxZ;

	/**
	 * An empty box: minimums +infinity, maximums -infinity.
	 */
	public BoundingBox() {
		this(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
				Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
	}

	/**
	 * Stores the bounds as given; a minimum above its maximum is kept (see normalize).
	 */
	public BoundingBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
	}

	/**
	 * A copy of bb.
	 */
	public BoundingBox(BoundingBox bb) {
		this(bb.minX, bb.minY, bb.minZ, bb.maxX, bb.maxY, bb.maxZ);
	}

	/**
	 * Union of the boxes of all elements; an empty box for no elements.
	 */
	public static BoundingBox compute(Localizable[] locs) {
		return compute(Arrays.asList(locs));
	}

	/**
	 * Union of the boxes of all elements; an empty box for no elements.
	 */
	public static BoundingBox compute(Collection<? extends Localizable> locs) {
		BoundingBox result = new BoundingBox();
		for (Localizable l : locs)
			result.add(l.getBoundingBox());
		return result;
	}

	public double getMinX() {
		return minX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMinZ() {
		return minZ;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMaxY() {
		return maxY;
	}

	public double getMaxZ() {
		return maxZ;
	}

	public void setMinX(double minX) {
		this.minX = minX;
	}

	public void setMinY(double minY) {
		this.minY = minY;
	}

	public void setMinZ(double minZ) {
		this.minZ = minZ;
	}

	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}

	public void setMaxZ(double maxZ) {
		this.maxZ = maxZ;
	}

	/**
	 * The X span.
	 */
	public double getWidth() {
		return maxX - minX;
	}

	/**
	 * The Y span (not Z).
	 */
	public double getHeight() {
		return maxY - minY;
	}

	/**
	 * Length of the 3-D diagonal.
	 */
	public double getDiagonal() {
		double dz = maxZ - minZ;
		return Math.sqrt(getWidth() * getWidth() + getHeight() * getHeight() + dz * dz);
	}

	/**
	 * The midpoint on all three axes, as a new point.
	 */
	public Point3D getCenter() {
		return new Point3D((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
	}

	/**
	 * Widens this box in place to also enclose bb. A null bb is ignored.
	 */
	public void add(BoundingBox bb) {
		if (bb == null)
			return;
		minX = Math.min(minX, bb.minX);
		minY = Math.min(minY, bb.minY);
		minZ = Math.min(minZ, bb.minZ);
		maxX = Math.max(maxX, bb.maxX);
		maxY = Math.max(maxY, bb.maxY);
		maxZ = Math.max(maxZ, bb.maxZ);
	}

	/**
	 * Grows this box in place by d on every side.
	 */
	public void expand(double d) {
		minX -= d;
		minY -= d;
		minZ -= d;
		maxX += d;
		maxY += d;
		maxZ += d;
	}

	/**
	 * Swaps minimum and maximum on each axis where the minimum is the larger.
	 */
	public void normalize() {
		if (minX > maxX) {
			double t = minX;
			minX = maxX;
			maxX = t;
		}
		if (minY > maxY) {
			double t = minY;
			minY = maxY;
			maxY = t;
		}
		if (minZ > maxZ) {
			double t = minZ;
			minZ = maxZ;
			maxZ = t;
		}
	}

	/**
	 * True if every bound is finite and each minimum is at most its maximum. An empty box gives
	 * false.
	 */
	public boolean checkIntegrity() {
		return Double.isFinite(minX) && Double.isFinite(minY) && Double.isFinite(minZ)
				&& Double.isFinite(maxX) && Double.isFinite(maxY) && Double.isFinite(maxZ)
				&& minX <= maxX && minY <= maxY && minZ <= maxZ;
	}

	/**
	 * True if bb lies inside this box, boundaries included.
	 */
	public boolean covers(BoundingBox bb) {
		return minX <= bb.minX && bb.maxX <= maxX && minY <= bb.minY && bb.maxY <= maxY
				&& minZ <= bb.minZ && bb.maxZ <= maxZ;
	}

	/**
	 * The XY rectangle of this box (z dropped).
	 */
	public Extent toExtent() {
		return new Extent(minX, minY, maxX, maxY);
	}

	/**
	 * A copy of this box, so callers may change it freely.
	 */
	@Override
	public BoundingBox getBoundingBox() {
		return new BoundingBox(this);
	}

	@Override
	public String toString() {
		return "BoundingBox[(" + minX + ", " + minY + ", " + minZ + ") - (" + maxX + ", " + maxY + ", "
				+ maxZ + ")]";
	}
}
