package de.calroto.common.metamodel;

import de.calroto.common.metamodel.geometry.MultipointDGM;
import de.calroto.common.metamodel.geometry.TIN;
import de.calroto.common.metamodel.geometry.TerrainGrid;
import de.calroto.common.metamodel.shape.Circle;
import de.calroto.common.metamodel.solid.Box;
import de.calroto.common.metamodel.solid.Cube;
import de.calroto.common.metamodel.solid.Solid;

/**
 * Visits the objects of a scene graph. Each class calls the overload of its own type from its
 * accept method, then hands the visitor on to its superclass and its children, so an object is
 * seen once for each type along its class chain.
 */
public interface Visitor {

	public void visit(Group group);

	public void visit(Layer layer);

	public void visit(Feature feature);

	public void visit(Gazetteer gazetteer);

	public void visit(Model model);

	public void visit(Entity entity);

	public void visit(GeoImage geoImage);

	public void visit(Solid solid);

	public void visit(Cube cube);

	public void visit(Box box);

	public void visit(Circle circle);

	public void visit(MultipointDGM dgm);

	public void visit(TIN tin);

	public void visit(TerrainGrid grid);
}
