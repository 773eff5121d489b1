/*
 * Gives an object a numeric uid that can be read and replaced.
 */
package de.calroto.common.metamodel;

public interface Identifiable {

	public long getUid();

	public void setUid(long id);

}
