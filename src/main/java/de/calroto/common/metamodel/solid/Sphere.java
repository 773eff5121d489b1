/*
 * Represents a sphere as a center point plus radius and turns it into a triangle mesh: toFaceSet
 * builds a unit icosahedron, can split its faces into finer ones, then scales every vertex by the
 * radius and moves it to the center. getBoundingBox derives the axis-aligned box directly from
 * center and radius. equals and hashCode both combine the center held by Solid with the radius.
 */
package de.calroto.common.metamodel.solid;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Vertex;
import de.calroto.common.modifier.FaceSetSubdivisionModifier;
import de.calroto.util.helper.BlochHashCode;

import java.util.ArrayList;
import java.util.List;

public class Sphere extends Solid {
    private static final long serialVersionUID = 7481074138296467308L;
    double _radius;

    /**
     * Leaves the radius at 0; the center is whatever Solid's constructor sets.
     */
    public Sphere() {
        super();
    }

    public Sphere(final Point3D center, final float radius) {
        super();
        // A NaN radius also fails this check, because NaN >= 0 is false.
        Preconditions.checkArgument(radius >= 0, "radius must not be negative");
        this._radius = radius;
        setCenter(Preconditions.checkNotNull(center));
    }

    @Override
    public FaceSet toFaceSet() {
        // Passing 0 subdivisions means the returned mesh is the plain 20-triangle icosahedron.
        return createSphere(getCenter(), _radius, 0);
    }

    @Override
    public BoundingBox getBoundingBox() {
        final Point3D c = getCenter();
        // Example: center (1,2,3) with radius 2 gives the box from (-1,0,1) to (3,4,5).
        return new BoundingBox(c.getX() - _radius, c.getY() - _radius, c.getZ() - _radius,
                c.getX() + _radius, c.getY() + _radius, c.getZ() + _radius);
    }

    public double getRadius() {
        return _radius;
    }

    public void setRadius(final double radius) {
        this._radius = radius;
    }

    /**
     * super.equals already requires equal centers; a Sphere also needs the same radius.
     */
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        if (!(o instanceof Sphere))
            return false;
        // Exact double comparison, so radii that differ only by rounding make the spheres unequal.
        return _radius == ((Sphere) o).getRadius();
    }

    /**
     * Combines the radius and center, the same values equals compares.
     */
    public int hashCode() {
        int hash = 17;
        hash = BlochHashCode.addFieldToHash(hash, _radius);
        hash = BlochHashCode.addFieldToHash(hash, getCenter());
        return hash;
    }

    /**
     * Erzeugt eine Polygon mit beliebigem Vertex und Face-Anzahl
     *
     * @param center
     *            Position des Mittelpunktes
     * @param radius
     *            Radius
     * @param subdiv
     *            Subdivisionsanzahl der Flächen
     * @return Polygonkugel
     */
    private static FaceSet createSphere(final Point3D center, final double radius, final int subdiv) {
        // smallCoord is about 0.5257 and largeCoord about 0.8507; their squares sum to 1, so each
        // cyclic permutation of (±small, 0, ±large) below lies on the unit sphere.
        final double smallCoord = Math.sqrt(2.0 / (5.0 + Math.sqrt(5.0)));
        final double largeCoord = Math.sqrt(2.0 / (5.0 - Math.sqrt(5.0)));
        final Vertex[] vertices = {
                new Vertex(new Point3D(-smallCoord, 0, largeCoord)),
                new Vertex(new Point3D(smallCoord, 0, largeCoord)),
                new Vertex(new Point3D(-smallCoord, 0, -largeCoord)),
                new Vertex(new Point3D(smallCoord, 0, -largeCoord)),
                new Vertex(new Point3D(0, largeCoord, smallCoord)),
                new Vertex(new Point3D(0, largeCoord, -smallCoord)),
                new Vertex(new Point3D(0, -largeCoord, smallCoord)),
                new Vertex(new Point3D(0, -largeCoord, -smallCoord)),
                new Vertex(new Point3D(largeCoord, smallCoord, 0)),
                new Vertex(new Point3D(-largeCoord, smallCoord, 0)),
                new Vertex(new Point3D(largeCoord, -smallCoord, 0)),
                new Vertex(new Point3D(-largeCoord, -smallCoord, 0)) };

        // Sixty entries hold 20 triangles of three vertex indices each; entries not assigned keep
        // Java's default 0 and so refer to the first vertex.
        final int[] indices = new int[60];
        indices[0] = 1;
        indices[1] = 4;
        indices[3] = 4;
        indices[4] = 9;
        indices[6] = 4;
        indices[7] = 5;
        indices[8] = 9;
        indices[9] = 8;
        indices[10] = 5;
        indices[11] = 4;
        indices[12] = 1;
        indices[13] = 8;
        indices[14] = 4;
        indices[15] = 1;
        indices[16] = 10;
        indices[17] = 8;
        indices[18] = 10;
        indices[19] = 3;
        indices[20] = 8;
        indices[21] = 8;
        indices[22] = 3;
        indices[23] = 5;
        indices[24] = 3;
        indices[25] = 2;
        indices[26] = 5;
        indices[27] = 3;
        indices[28] = 7;
        indices[29] = 2;
        indices[30] = 3;
        indices[31] = 10;
        indices[32] = 7;
        indices[33] = 10;
        indices[34] = 6;
        indices[35] = 7;
        indices[36] = 6;
        indices[37] = 11;
        indices[38] = 7;
        indices[39] = 6;
        indices[41] = 11;
        indices[42] = 6;
        indices[43] = 1;
        indices[45] = 10;
        indices[46] = 1;
        indices[47] = 6;
        indices[48] = 11;
        indices[50] = 9;
        indices[51] = 2;
        indices[52] = 11;
        indices[53] = 9;
        indices[54] = 5;
        indices[55] = 2;
        indices[56] = 9;
        indices[57] = 11;
        indices[58] = 2;
        indices[59] = 7;

        // Triangle i takes entries 3i to 3i+2; for i = 1 that is entries 3, 4 and 5, giving
        // vertices 4, 9 and 0. Faces share the same Vertex objects from the array.
        final List<Face> faceList = new ArrayList<>(indices.length / 3);
        for (int i=0; i<indices.length/3; i++){
            faceList.add(new Face(new Vertex[] { vertices[indices[i * 3 + 0]],
                    vertices[indices[i * 3 + 1]],
                    vertices[indices[i * 3 + 2]] }));
        }
        FaceSet fs = new FaceSet(faceList);

        final FaceSetSubdivisionModifier subdivisor = new FaceSetSubdivisionModifier(
                new Function<Vertex[], Vertex>() {
                    @Override
                    public Vertex apply(final Vertex[] from) {
                        /* compute mid point */
                        final Point3D fromp = from[0].getPoint();
                        // The midpoint is from[0] + (from[1] - from[0]) * 0.5, then brought to
                        // unit length so new vertices sit on the sphere; for (1,0,0) and (0,1,0)
                        // this gives (0.5,0.5,0), which becomes about (0.707,0.707,0).
                        final Point3D sup = Point3D.sub(from[1].getPoint(),
                                fromp);
                        final Point3D mul = Point3D.mul(sup, 0.5);
                        final Point3D mid = Point3D.add(fromp, mul);

                        /* normalize point */
                        mid.normalize();

                        /* return new point */
                        return new Vertex(mid);
                    }
                });

        // Each pass feeds the previous mesh back in, so the mesh is refined once per pass.
        for (int i = 0; i < subdiv; i++) {
            fs = subdivisor.collapse(fs);
        }

        // Scaling must come after subdivision, because the midpoint function assumes a unit
        // sphere; each vertex ends at center + point * radius.
        for (final Vertex v : fs.getVerticesUnique()) {
            v.setPoint(Point3D.add(center, Point3D.mul(v.getPoint(), radius)));
        }

        return fs;
    }

}
