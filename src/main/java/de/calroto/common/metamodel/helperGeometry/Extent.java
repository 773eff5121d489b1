package de.calroto.common.metamodel.helperGeometry;

import de.calroto.common.metamodel.Localizable;
import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.shape.Polygon;
import de.calroto.util.helper.BlochHashCode;

import java.io.Serializable;

/**
 * An axis-aligned rectangle in the XY plane. All comparisons are closed (boundaries included),
 * so that zero-size extents of points can match.
 */
public class Extent implements Localizable, Serializable {

	private static final long serialVersionUID = 1736430923385520467L;

	/**
	 * How two extents are compared: any overlap, partial overlap only, or containment.
	 */
	public static enum CompareMode {
		ANY, INTERSECTS, COVERS
	}

	private double minX, minY, maxX, maxY;

	/**
	 * The zero-size extent at the origin.
	 */
	public Extent() {
		this(0, 0, 0, 0);
	}

	public Extent(double minX, double minY, double maxX, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public double getMinX() {
		return minX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMaxY() {
		return maxY;
	}

	public double getWidth() {
		return maxX - minX;
	}

	public double getHeight() {
		return maxY - minY;
	}

	public double getArea() {
		return getWidth() * getHeight();
	}

	/**
	 * True if the two extents share at least one point: overlap, touching, or one inside the
	 * other.
	 */
	public boolean any(Extent e) {
		return minX <= e.maxX && e.minX <= maxX && minY <= e.maxY && e.minY <= maxY;
	}

	/**
	 * True if e lies inside this extent, boundaries included.
	 */
	public boolean covers(Extent e) {
		return minX <= e.minX && e.maxX <= maxX && minY <= e.minY && e.maxY <= maxY;
	}

	/**
	 * True if e overlaps this extent or lies inside it, but false once e covers this extent (and
	 * false if they are disjoint).
	 */
	public boolean intersectsOrCovers(Extent e) {
		return any(e) && !e.covers(this);
	}

	/**
	 * The overlap of the two extents. Only meaningful when they overlap (see any).
	 */
	public Extent intersection(Extent e) {
		return new Extent(Math.max(minX, e.minX), Math.max(minY, e.minY), Math.min(maxX, e.maxX),
				Math.min(maxY, e.maxY));
	}

	/**
	 * True if (x,y) lies inside or on the border.
	 */
	public boolean contains(double x, double y) {
		return minX <= x && x <= maxX && minY <= y && y <= maxY;
	}

	/**
	 * True if p lies inside or on the border.
	 */
	public boolean contains(Point2D p) {
		return contains(p.getX(), p.getY());
	}

	/**
	 * True if each minimum is at most its maximum (zero size allowed, NaN not).
	 */
	public boolean isRegular() {
		return minX <= maxX && minY <= maxY;
	}

	/**
	 * The outline as an open ring of the four corners, counter-clockwise from (minX,minY).
	 */
	public Polygon toPolygon() {
		return new Polygon(new Point2D[] { new Point2D(minX, minY), new Point2D(maxX, minY),
				new Point2D(maxX, maxY), new Point2D(minX, maxY) });
	}

	/**
	 * A new box over this extent, with both z bounds 0.
	 */
	@Override
	public BoundingBox getBoundingBox() {
		return new BoundingBox(minX, minY, 0, maxX, maxY, 0);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Extent))
			return false;
		Extent o = (Extent) obj;
		return minX == o.minX && minY == o.minY && maxX == o.maxX && maxY == o.maxY;
	}

	@Override
	public int hashCode() {
		int hash = BlochHashCode.addFieldToHash(17, minX + 0.0);
		hash = BlochHashCode.addFieldToHash(hash, minY + 0.0);
		hash = BlochHashCode.addFieldToHash(hash, maxX + 0.0);
		return BlochHashCode.addFieldToHash(hash, maxY + 0.0);
	}

	@Override
	public String toString() {
		return "Extent[(" + minX + ", " + minY + ") - (" + maxX + ", " + maxY + ")]";
	}
}
