package de.calroto.common.metamodel.primitives;

import de.calroto.common.metamodel.Identifiable;
import de.calroto.common.metamodel.Localizable;

import java.io.Serializable;

/**
 * A class representing a metamodel primitive.
 */
public abstract class Primitive implements Serializable, Localizable,
		Identifiable, Cloneable {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = -5257486697619023227L;

	/**
	 * The unique ID of this primitive.
	 */
	private long uid = 0;

	/**
	 * Constructor.
	 */
	public Primitive() {
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Primitive[");
		buffer.append(" uid = ").append(uid);
		buffer.append("]");
		return buffer.toString();
	}

	/* 
	 * @see de.calroto.common.metamodel.Identifiable#getUid()
 	 */
	@Override
	public long getUid() {
		return uid;
	}

	/* 
	 * @see de.calroto.common.metamodel.Identifiable#setUid(long)
	 */
	@Override
	public void setUid(long uid) {
		// Nothing here keeps uids unique; every primitive starts at 0 until set, Edge orders by
		// uid, and Triangles with equal uids compare as 0.
		this.uid = uid;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Primitive clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly: arrays, sets and points stay shared between copy
		// and original, and the uid is copied too.
		return (Primitive) super.clone();
	}

}
