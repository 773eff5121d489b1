import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.geometry.TIN;
import de.calroto.common.metamodel.geometry.TerrainGrid;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Triangulates a handful of height points into a TIN, reads the height between them, and turns
 * the TIN into a regular terrain grid.
 */
public class TerrainExample {

	public static void main(String[] args) {
		// the library logs through log4j 1.2; show its warnings only
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.WARN);

		// the corners of a 10 by 10 square and a hill top in its middle
		List<Point3D> points = Arrays.asList(
				new Point3D(0, 0, 10), new Point3D(10, 0, 12),
				new Point3D(0, 10, 14), new Point3D(10, 10, 16),
				new Point3D(5, 5, 20));

		TIN tin = new TIN(points);
		System.out.println("Triangles: " + tin.getTriangles().length);
		// inside the triangle (0,0), (0,10), (5,5): 10 + 1.6 * 2.5 + 0.4 * 5 = 16
		System.out.println("Height at (2.5, 5): " + tin.getHeightAt(new Point2D(2.5, 5)));

		// one grid sample per unit along x and y
		TerrainGrid grid = tin.toTerrainGrid(1.0, 1.0, false);
		System.out.println("Grid size: " + grid.getX_count() + " x " + grid.getY_count());
		System.out.println("Grid bounding box: " + grid.getBoundingBox());
	}
}
