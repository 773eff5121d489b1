/*
 * Models an axis-aligned cube given by its center and one side length. It turns the cube into six
 * quad faces or an axis-aligned bounding box, each spanning half the side on either side of the
 * center along every axis. The center lives in Solid and must be set, by the two-argument
 * constructor or setCenter, before toFaceSet, getBoundingBox, equals or hashCode, which all
 * dereference it. Equality and hashing combine the side length with the center.
 */
package de.calroto.common.metamodel.solid;

import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.Visitor;
import de.calroto.common.metamodel.VisitorAfter;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Vertex;
import de.calroto.util.helper.BlochHashCode;

/**
 * A cube is a regular hexahedron (having 6 congruent square faces)
 * centered at its center point
 */
public class Cube extends Solid {
   
   private static final long serialVersionUID = 3967740006969894760L;
   /**
    * Full edge length; each coordinate of the cube ranges over the center plus or minus half of
    * it. The value is stored as given.
    */
   private double sideLength;
   
   /**
    * The side length stays 0.0 and the center null until the setters are called.
    */
   public Cube() {}
   
   /**
    * Creates a new Cube with given side length around the given center
    */
   public Cube(double sideLength, Point3D center) {
      this.sideLength=sideLength;
      setCenter(center);
   }
   
    /**
     * Visits as Cube, then Solid.accept visits as Solid and runs its own visitAfter, and a
     * VisitorAfter receives visitAfter as Cube last, so the Cube callbacks wrap the Solid ones.
     */
    public void accept(Visitor visitor){
          visitor.visit(this);
          super.accept(visitor);
          if (visitor instanceof VisitorAfter) ((VisitorAfter)visitor).visitAfter(this);
    }
	@Override
	public FaceSet toFaceSet() {
      // The center coordinates are read once. Each face then builds four fresh vertices, so
      // corners are not shared between faces as they are in Box.toFaceSet.
      double x=getCenter().getX();
      double y=getCenter().getY();
      double z=getCenter().getZ();
      // Faces come in opposite pairs: lower and upper z, lower and upper x, lower and upper y.
      // Example: side 2 at center (0,0,0) makes this face the z = -1 square from (-1,-1,-1) to
      // (1,1,-1).
      Face face1 = new Face(new Vertex[] {new Vertex(x-sideLength/2, y-sideLength/2, z-sideLength/2),
                            new Vertex(x+sideLength/2, y-sideLength/2, z-sideLength/2),
                            new Vertex(x+sideLength/2, y+sideLength/2, z-sideLength/2),
                            new Vertex(x-sideLength/2, y+sideLength/2, z-sideLength/2)});
      
      Face face2 = new Face(new Vertex[] {new Vertex(x-sideLength/2, y-sideLength/2, z+sideLength/2),
                            new Vertex(x+sideLength/2, y-sideLength/2, z+sideLength/2),
                            new Vertex(x+sideLength/2, y+sideLength/2, z+sideLength/2),
                            new Vertex(x-sideLength/2, y+sideLength/2, z+sideLength/2)});
            
      Face face3 = new Face(new Vertex[] {new Vertex(x-sideLength/2, y-sideLength/2, z-sideLength/2),
                            new Vertex(x-sideLength/2, y-sideLength/2, z+sideLength/2),
                            new Vertex(x-sideLength/2, y+sideLength/2, z+sideLength/2),
                            new Vertex(x-sideLength/2, y+sideLength/2, z-sideLength/2)});
      
      Face face4 = new Face(new Vertex[] {new Vertex(x+sideLength/2, y-sideLength/2, z-sideLength/2),
                            new Vertex(x+sideLength/2, y+sideLength/2, z-sideLength/2),
                            new Vertex(x+sideLength/2, y+sideLength/2, z+sideLength/2),
                            new Vertex(x+sideLength/2, y-sideLength/2, z+sideLength/2)});
      
      Face face5 = new Face(new Vertex[] {new Vertex(x-sideLength/2, y-sideLength/2, z-sideLength/2),
                            new Vertex(x+sideLength/2, y-sideLength/2, z-sideLength/2),
                            new Vertex(x+sideLength/2, y-sideLength/2, z+sideLength/2),
                            new Vertex(x-sideLength/2, y-sideLength/2, z+sideLength/2)});
      
      Face face6 = new Face(new Vertex[] {new Vertex(x-sideLength/2, y+sideLength/2, z-sideLength/2),
                            new Vertex(x-sideLength/2, y+sideLength/2, z+sideLength/2),
                            new Vertex(x+sideLength/2, y+sideLength/2, z+sideLength/2),
                            new Vertex(x+sideLength/2, y+sideLength/2, z-sideLength/2)});
      
      return new FaceSet(face1, face2, face3, face4, face5, face6);
	}
	
	@Override
	public BoundingBox getBoundingBox() {
      // The opposite corners sit at the center minus and plus half the side: side 2 around (1,1,1)
      // gives the box (0,0,0) to (2,2,2).
      Point3D p1 = new Point3D(getCenter().getX()-sideLength/2, getCenter().getY()-sideLength/2, getCenter().getZ()-sideLength/2);
      Point3D p2 = new Point3D(getCenter().getX()+sideLength/2, getCenter().getY()+sideLength/2, getCenter().getZ()+sideLength/2);
      return new BoundingBox(p1.getX(),p1.getY(),p1.getZ(),p2.getX(),p2.getY(),p2.getZ());
	}
   
    /**
     * Solid.equals first rejects null, non-Solids and differing centers; a Cube then also needs an
     * exactly equal side length, compared with double ==.
     */
    public boolean equals(Object o) {
    	if(!super.equals(o))
    		return false;

    	if (this==o) {
            return true;
        }

        if (!(o instanceof Cube)) {
            return false;
        }

        Cube cub = (Cube) o;
        if (sideLength==cub.getSideLength() && getCenter().equals(cub.getCenter())) {
            return true;
        }
        
        return false;
    }

    /**
     * Starts at 17, folds in the side length, then passes the center itself as a field value,
     * whereas Box adds the center's precomputed hash.
     */
    public int hashCode() {
       int hash = 17;
       hash = BlochHashCode.addFieldToHash(hash, sideLength);
       hash = BlochHashCode.addFieldToHash(hash, getCenter());
       return hash;
    }

    /**
     * Nests Solid's text, which already shows the center, before the side length.
     */
    public String toString() {
       StringBuilder buffer = new StringBuilder();
       buffer.append("Cube[");
       buffer.append(super.toString());
       buffer.append("sideLength = ").append(sideLength);
       buffer.append("]");
       return buffer.toString();
    }
    
    public double getSideLength() {
        return sideLength;
    }
    
    /**
     * There is no validation, and the next geometry call uses the new length.
     */
    public void setSideLength(double aSideLength) {
        sideLength = aSideLength;
    }
 
}
