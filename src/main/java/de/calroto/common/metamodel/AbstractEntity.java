package de.calroto.common.metamodel;

import de.calroto.common.metamodel.appearance.Appearance;

/**
 * Base of the entities: holds the uid and the appearance. The bounding box is left to the
 * subclasses.
 */
public abstract class AbstractEntity implements Entity {

	private static final long serialVersionUID = -1519425722413342217L;

	/**
	 * 0 until setUid is called.
	 */
	private long uid;

	/**
	 * Shared, not copied, by clone and by the geometry conversions.
	 */
	private Appearance appearance;

	public AbstractEntity() {
	}

	/**
	 * Visits this object as an Entity, then calls visitAfter for visitors that support it.
	 */
	@Override
	public void accept(Visitor visitor) {
		visitor.visit((Entity) this);
		if (visitor instanceof VisitorAfter) {
			((VisitorAfter) visitor).visitAfter((Entity) this);
		}
	}

	@Override
	public long getUid() {
		return uid;
	}

	@Override
	public void setUid(long uid) {
		this.uid = uid;
	}

	@Override
	public Appearance getAppearance() {
		return appearance;
	}

	@Override
	public void setAppearance(Appearance appearance) {
		this.appearance = appearance;
	}

	/**
	 * A shallow copy: fields such as the appearance are shared with the original.
	 */
	@Override
	public AbstractEntity clone() throws CloneNotSupportedException {
		return (AbstractEntity) super.clone();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[uid = " + uid + "] ";
	}
}
