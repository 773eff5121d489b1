package de.calroto.common.metamodel;

/**
 * Objects that describe themselves with short and full text labels.
 */
public interface Labelled {
	
	String getSignature(int which); 
	
	/**
	 * A short label for this object, that is a significant representation of the
	 * object.
	 */
	String getShortLabel();
	
	/**
	 * A full label.
	 */
	String getFullLabel();
	
}
