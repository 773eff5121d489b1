/*
 * A comparator that carries a reference location, set through setLoc before sorting, and gives a
 * distance between two Localizables.
 */
package de.calroto.common.metamodel.collections.indices;

import de.calroto.common.metamodel.Localizable;

import java.util.Comparator;

public interface NNComparator extends Comparator<Localizable>{
	public Localizable getLoc();
	public void setLoc(Localizable loc);
	public double getDistance(Localizable o1, Localizable o2);


}
