package de.calroto.common.metamodel.solid;

import de.calroto.common.metamodel.AbstractEntity;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.Triangulatable;
import de.calroto.common.metamodel.Visitor;
import de.calroto.common.metamodel.VisitorAfter;

/**
 * <code>NONCANONICALSOLIDS</code><br>
 * When 3d-objects become more complex, it might be more practical to define 
 * basic solids and build the object by using Boolean Operations, such as
 * UNION (merging two objects) and SUBTRACTION or DIFFERENCE (the second object 
 * subtracts from the first). The area where an object and another object overlap is an 
 * INTERSECTION. Each basic object is a solid.
 */
public abstract class Solid extends AbstractEntity implements Triangulatable {

	private static final long serialVersionUID = 686084890227512103L;
	
	/**
	 * Null until setCenter is called. hashCode and equals here accept null.
	 */
	private Point3D center;
	
	/**
	 * visit and visitAfter bracket the AbstractEntity call, and each subclass wraps this again
	 * with its own type.
	 */
	@Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
        super.accept(visitor);
        if (visitor instanceof VisitorAfter)
        	((VisitorAfter)visitor).visitAfter(this);
	}
	
	@Override
	public String toString() {
	   StringBuilder buffer = new StringBuilder();
	   buffer.append("Solid[");
	   buffer.append(super.toString());
	   buffer.append("center = ").append(center);
	   buffer.append("]");
	   return buffer.toString();
	} 
	
	public Point3D getCenter() {
		return center;
	}
	
	public void setCenter( Point3D aCenter) {
		center = aCenter;
	}
	
	/**
	 * Only center contributes here. Subclasses add their own size fields.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((center == null) ? 0 : center.hashCode());
		return result;
	}

	/**
	 * The instanceof Solid check lets any two solids with equal centers pass, whatever their
	 * subclass. Subclasses add the type and size checks after calling this.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		
		if (obj == null) return false;
		
		if (!(obj instanceof Solid)) return false;
		
		Solid other = (Solid) obj;
		
		if (center == null) {
			if (other.center != null) return false;
		} else if (!center.equals(other.center)) return false;

		return true;
	}
}
