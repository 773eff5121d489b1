/*
 * A group of gazetteers that takes a nested gazetteer only when its own bounding box covers the
 * nested one's; otherwise addGazetteer drops it without notice.
 */
package de.calroto.common.metamodel;

public class Gazetteer extends Group {

	private static final long serialVersionUID = -5085275492880990883L;

	public Gazetteer() {
		super();
	}

	public Gazetteer(Gazetteer gazetteer) {
		super(gazetteer);
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
		super.accept(visitor);
		if (visitor instanceof VisitorAfter) {
			((VisitorAfter) visitor).visitAfter(this);
		}
	}

	public void addGazetteer(Gazetteer gz) {
		if (getBoundingBox().covers(gz.getBoundingBox())) {
			super.addChild(gz);
		}
	}

}
