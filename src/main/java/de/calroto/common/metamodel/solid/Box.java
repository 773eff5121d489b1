/*
 * Models an axis-aligned rectangular block given by its center and three extents, one per axis,
 * and turns it into a closed quad mesh or an axis-aligned bounding box. Both conversions start
 * from the same lower corner, which is the center minus half of each extent, and add full extents
 * from there. The center is held by Solid. It must be set, by the four-argument constructor or
 * setCenter, before toFaceSet, getBoundingBox, equals or hashCode run, because they dereference
 * it. Equality and hashing combine the three extents with the center.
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
 * A box/block is an entity consisting of length, width, and depth.
 * It is centered at its center point.
 */
public class Box extends Solid {
   
   private static final long serialVersionUID = -9157984340800476004L;
   
   /**
    * Full extents along x, y and z, reported as length, width and depth; the box spans half of
    * each on either side of the center. Values are stored as given, with no check of sign.
    */
   private double x_extent_along_x_axis;
   private double y_extent_along_y_axis;
   private double z_extent_along_z_axis;
   
   /**
    * Leaves all extents at 0.0 and the center null; the setters and setCenter must fill them
    * before geometry is requested.
    */
   public Box() {}
   
   /**
    * Generates a new Box with a specified length, width, depth and center
    */
   public Box(double length, double width, double depth, Point3D center) {
        x_extent_along_x_axis   = length;
        y_extent_along_y_axis   = width;
        z_extent_along_z_axis = depth;
        setCenter(center);
   }
   
   @Override
   public FaceSet toFaceSet() {
      // The lower corner is the center minus half of each extent. Example: center (0,0,0) with
      // length 2, width 4 and depth 6 gives (-1,-2,-3).
      Point3D offsetLL = new Point3D (getCenter().getX()-x_extent_along_x_axis/2, getCenter().getY()-y_extent_along_y_axis/2, getCenter().getZ()-z_extent_along_z_axis/2);     //Offset for Translation
      double [] extent = {x_extent_along_x_axis, y_extent_along_y_axis, z_extent_along_z_axis};

      Face [] boxFaces = new Face[6];
      Vertex [] faceVertices = new Vertex[8];

      // Corners 0 to 3 lie on the lower y plane and 4 to 7 on the upper one, each upper corner
      // sitting above the lower corner four indices before it; in the example, corner 6 is
      // (1,2,3).
      faceVertices[0] = new Vertex(offsetLL.getX(),offsetLL.getY(),offsetLL.getZ());             
      faceVertices[1] = new Vertex(offsetLL.getX(),offsetLL.getY(),offsetLL.getZ()+extent[2]);     
      faceVertices[2] = new Vertex(offsetLL.getX()+extent[0],offsetLL.getY(),offsetLL.getZ()+extent[2]);    
      faceVertices[3] = new Vertex(offsetLL.getX()+extent[0],offsetLL.getY(),offsetLL.getZ());     
      faceVertices[4] = new Vertex(offsetLL.getX(),offsetLL.getY()+extent[1],offsetLL.getZ());             
      faceVertices[5] = new Vertex(offsetLL.getX(),offsetLL.getY()+extent[1],offsetLL.getZ()+extent[2]);     
      faceVertices[6] = new Vertex(offsetLL.getX()+extent[0],offsetLL.getY()+extent[1],offsetLL.getZ()+extent[2]);    
      faceVertices[7] = new Vertex(offsetLL.getX()+extent[0],offsetLL.getY()+extent[1],offsetLL.getZ());                      

      // Faces reuse the eight corner objects: first the lower and upper y planes, then upper and
      // lower z, then lower and upper x. The corner order differs from face to face, so each
      // face's winding follows from its own list.
      boxFaces[0] = new Face(new Vertex[] {faceVertices[3], faceVertices[2], faceVertices[1], faceVertices[0]});
      boxFaces[1] = new Face(new Vertex[] {faceVertices[5], faceVertices[6], faceVertices[7], faceVertices[4]});
      boxFaces[2] = new Face(new Vertex[] {faceVertices[1], faceVertices[2], faceVertices[6], faceVertices[5]});
      boxFaces[3] = new Face(new Vertex[] {faceVertices[3], faceVertices[0], faceVertices[4], faceVertices[7]});
      boxFaces[4] = new Face(new Vertex[] {faceVertices[1], faceVertices[5], faceVertices[4], faceVertices[0]});
      boxFaces[5] = new Face(new Vertex[] {faceVertices[3], faceVertices[7], faceVertices[6], faceVertices[2]});   

      FaceSet ret = new FaceSet(boxFaces);          //Build Faceset
      // The mesh carries the box's appearance.
      ret.setAppearance(getAppearance());
      return ret;
   }
   
   @Override
   public BoundingBox getBoundingBox() {
      Point3D offsetLL = new Point3D (getCenter().getX()-x_extent_along_x_axis/2, getCenter().getY()-y_extent_along_y_axis/2, getCenter().getZ()-z_extent_along_z_axis/2);     //Offset for Translation
      double [] extent = {x_extent_along_x_axis, y_extent_along_y_axis, z_extent_along_z_axis};
      // The min corner is the lower corner and the max corner adds the full extents, so the
      // example yields (-1,-2,-3) to (1,2,3).
      return new BoundingBox(offsetLL.getX(), offsetLL.getY(), offsetLL.getZ(), offsetLL.getX()+extent[0], offsetLL.getY()+extent[1], offsetLL.getZ()+extent[2]);
   }

    /**
     * Visits as Box first, then Solid.accept visits again as Solid and runs its own visitAfter,
     * and only then does a VisitorAfter get visitAfter as Box, so the Box callbacks enclose the
     * Solid ones.
     */
    public void accept(Visitor visitor){
          visitor.visit(this);
          super.accept(visitor);
          if (visitor instanceof VisitorAfter) ((VisitorAfter)visitor).visitAfter(this);
    }
   
    /**
     * Solid.equals runs first and rejects null, non-Solids and differing centers; the extents are
     * then compared with exact double equality, without tolerance.
     */
    public boolean equals(Object o) {
    	if(!super.equals(o))
    		return false;
    	
         if (this==o) return true;
         if (o instanceof Box) {
               Box box = (Box) o;
               if (x_extent_along_x_axis==box.getLength() && y_extent_along_y_axis==box.getWidth() && z_extent_along_z_axis==box.getDepth() && getCenter().equals(box.getCenter()))
                  return  true;
           }
         return  false;
     }

    /**
     * Starts from 17, folds in the three extents in order, then the center's hash; Solid.hashCode
     * is not used.
     */
    public int hashCode() {
       int hash = 17;
       hash = BlochHashCode.addFieldToHash  (hash, x_extent_along_x_axis    );
       hash = BlochHashCode.addFieldToHash  (hash, y_extent_along_y_axis  );
       hash = BlochHashCode.addFieldToHash  (hash, z_extent_along_z_axis   );
       return BlochHashCode.addHashToHash(hash, getCenter().hashCode());

    }

    /**
     * Solid's text is nested inside, and the extents follow it with no separators.
     */
    public String toString() {
       StringBuilder buffer = new StringBuilder();
       buffer.append("Box[");
       buffer.append(super.toString());
       buffer.append("length (extent along x axis) = ").append(x_extent_along_x_axis);
       buffer.append("width (extent along y-axis) = ").append(y_extent_along_y_axis);
       buffer.append("depth (z extent along z-axis) = ").append(z_extent_along_z_axis);
       buffer.append("]");
       return buffer.toString();
    }
    
    public double getLength() {
        return x_extent_along_x_axis;
    }
    
    /**
     * Setters write straight into the field, and the next toFaceSet or getBoundingBox call picks
     * up the new value.
     */
    public void setLength(double aLength) {
        x_extent_along_x_axis = aLength;
    }
    
    public double getWidth() {
        return y_extent_along_y_axis;
    }
    
    public void setWidth(double aWidth) {
        y_extent_along_y_axis = aWidth;
    }
    
    public double getDepth() {
        return z_extent_along_z_axis;
    }
    
    public void setDepth(double aDepth) {
        z_extent_along_z_axis = aDepth;
    }
   
}
