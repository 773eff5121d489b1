package de.calroto.common.metamodel;

import de.calroto.common.metamodel.geometry.MultipointDGM;
import de.calroto.common.metamodel.geometry.TIN;
import de.calroto.common.metamodel.geometry.TerrainGrid;
import de.calroto.common.metamodel.shape.Circle;
import de.calroto.common.metamodel.solid.Box;
import de.calroto.common.metamodel.solid.Cube;
import de.calroto.common.metamodel.solid.Solid;

/**
 * A visitor that is also called once an object, its children and its superclass parts have been
 * visited, so the visitAfter calls nest around the visit calls.
 */
public interface VisitorAfter extends Visitor {

	public void visitAfter(Group group);

	public void visitAfter(Layer layer);

	public void visitAfter(Feature feature);

	public void visitAfter(Gazetteer gazetteer);

	public void visitAfter(Model model);

	public void visitAfter(Entity entity);

	public void visitAfter(GeoImage geoImage);

	public void visitAfter(Solid solid);

	public void visitAfter(Cube cube);

	public void visitAfter(Box box);

	public void visitAfter(Circle circle);

	public void visitAfter(MultipointDGM dgm);

	public void visitAfter(TIN tin);

	public void visitAfter(TerrainGrid grid);
}
