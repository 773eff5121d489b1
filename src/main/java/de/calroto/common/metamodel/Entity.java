package de.calroto.common.metamodel;

import de.calroto.common.metamodel.appearance.Appearance;

import java.io.Serializable;

/**
 * Leaf object of the metamodel; a Model holds entities as its children.
 */
public interface Entity extends Localizable, Serializable, Identifiable,
		Visitable, Cloneable {
	/**
	 * Get the appearance definition of this entity.
	 */
	public Appearance getAppearance();

	public void setAppearance(Appearance appearance);
}
