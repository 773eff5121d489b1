package de.calroto.common.metamodel.helperGeometry;

import de.calroto.common.math.Plane;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Vertex;
import de.calroto.util.helper.Pair;

/**
 * Generates a circle on a plane in 3D space.
 */
public class CircleWithinPlane {

    private Point3D center;

    private Point3D vector_1;
    private Point3D vector_2;

    /**
     * Generates a circle within a specific plane in 3D space.
     * The parameter may not to be null!
     * @param center Center point of the circle.
     * @param radius Radius of the circle.
     * @param plane Plane in which the circle should be.
     */
    public CircleWithinPlane(Point3D center, double radius, Plane plane){
        this(center, radius, plane.getNormal());
    }

    /**
     * Generates a circle within a specific plane in 3D space.
     * The parameters may not to be null!
     * @param center Center point of the circle.
     * @param radius Radius of the circle.
     * @param normalVector Normalvector of the plane in which the circle should be.
     */
    public CircleWithinPlane(Point3D center, double radius, Point3D normalVector){
        this.center = center;

        Pair< Point3D , Point3D > dirVectors = Point3D.orthogonalPlane(normalVector);

        this.vector_1 = dirVectors.getFirst();
        this.vector_2 = dirVectors.getSecond();

        // Each direction vector is rescaled on its own so that both end up with length radius. A
        // negative radius also flips its direction.
        if( vector_1.length() != radius ) {
            double factor = radius / vector_1.length();
            vector_1 = Point3D.mul(vector_1, factor);
        }

        if( vector_2.length() != radius ) {
            double factor = radius / vector_2.length();
            vector_2 = Point3D.mul(vector_2, factor);
        }

    }

    /**
     * Get a point on the specific circle.
     * @param angle Angle in radians between 0 and 2*PI (both give the same point).
     * @param alpha Scale factor in the direction of vector_1.
     * @param beta Scale factor in the direction of vector_2.
     * @return A point on the circle.
     */
    public Point3D getPoint( double angle , double alpha , double beta ) {

        // At angle 0 the sine term vanishes, so the first point is center plus vector_2 scaled by
        // beta.
        Point3D sinPart = Point3D.mul( vector_1 , Math.sin(angle) * alpha );
        Point3D cosPart = Point3D.mul( vector_2 , Math.cos(angle) * beta );

        return Point3D.add(center , sinPart , cosPart);
    }

    private Face toFace(int pieces , int rate , double alpha , double beta ) {

        // Angle step between neighbouring points. Angles run from 0 up to but not including
        // rate*PI. Example: rate 2 and pieces 8 give d = PI/4 and angles 0 to 7*PI/4, so the start
        // point is not repeated.
        double d = (rate * Math.PI) / pieces;

        // A pieces value of 0 gives an empty vertex array, and a negative value throws
        // NegativeArraySizeException.
        Vertex[] points = new Vertex[pieces];
        for( int i = 0; i < pieces; i++ )
            points[i] = new Vertex( getPoint(i*d, alpha, beta) );

        Face result = new Face();
        result.setVertices(points);

        return result;
    }

    /**
     * Generates a full circle with the specific amount of points and return it as a face.
     * @param pieces Amount of points in wich the circle is divided.
     * @return  A face with all the points of the circle.
     */
    public Face fullCircleToFace(int pieces) {

        // Rate 2 spans 2*PI.
        return toFace( pieces ,  2 , 1.0 , 1.0 );
    }

    /**
     * Generates a half circle with the specific amount of points and return it as a face.
     * @param pieces Amount of points in wich the circle is divided.
     * @return  A face with all the points of the circle.
     */
    public Face halfCircleToFace(int pieces) {
        // Rate 1 spans PI, so the point at angle PI itself is not among the vertices.
        return  toFace( pieces ,  1 , 1.0 , 1.0 );
    }

    /**
     * Generates a half circle with the specific amount of points and return it as a face.
     * @param pieces Amount of points in wich the circle is divided.
     * @param alpha Scale factor of the circle in the direction of vector_1
     * @param beta Scale factor of the circle in the direction of vector_2
     * @return A face with all the points of the circle that is zoomed.
     */
    public Face halfCircleToFace(int pieces , double alpha , double beta ) {
        return  toFace( pieces ,  1 , alpha , beta );
    }
}
