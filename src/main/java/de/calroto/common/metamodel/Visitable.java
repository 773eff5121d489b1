package de.calroto.common.metamodel;

/**
 * An object of the metamodel that lets a {@link Visitor} walk through it and its parts.
 */
public interface Visitable {

	/**
	 * Hands this object, and the parts it holds, to the visitor.
	 */
	public void accept(Visitor visitor);
}
