/*
 * Tests bounding boxes across the scene graph. Layer and Feature factories wrap entities in
 * Feature and Model levels; Groups and Features cache their box, and only some later changes still
 * extend it, while a Model recomputes its box on each request. The tests also fix the order of
 * visitor calls, the order in which getAllEntitiesOfType collects matches, and which gazetteers
 * addGazetteer keeps. Each box is 2x2x2 around a point on the z 0 plane, so every expected bound
 * is the centre plus or minus one.
 */
package de.calroto.common.metamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.solid.Box;
import de.calroto.common.metamodel.solid.Cube;
import de.calroto.common.metamodel.solid.Solid;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Bounding boxes, caching, visiting and traversal of the scene graph (Layer, Feature, Group,
 * Model, Gazetteer).
 */
public class SceneGraphTest {

	/** A 2x2x2 box around (x,y,0). */
	private static Box box(double x, double y) {
		// Spans x-1..x+1, y-1..y+1 and z -1..1, which is why assertBox fixes z.
		return new Box(2, 2, 2, new Point3D(x, y, 0));
	}

	private static void assertBox(BoundingBox bb, double minX, double minY, double maxX, double maxY) {
		assertEquals(minX, bb.getMinX(), 0);
		assertEquals(minY, bb.getMinY(), 0);
		assertEquals(-1, bb.getMinZ(), 0);
		assertEquals(maxX, bb.getMaxX(), 0);
		assertEquals(maxY, bb.getMaxY(), 0);
		assertEquals(1, bb.getMaxZ(), 0);
	}

	private static Model firstModel(Group g) {
		// Layer.wrap nests the entities in a Feature that holds a Model, so this reaches the Model
		// under the first child.
		return ((Feature) g.getChildren().get(0)).getModels().iterator().next();
	}

	@Test
	public void layerWrapGivesTheEntityBoxAndCachesIt() {
		Layer single = Layer.wrap(box(0, 0), "L");
		assertEquals("L", single.getName());
		assertBox(single.getBoundingBox(), -1, -1, 1, 1);
		// The cast picks the single-entity overload; a null entity gives no layer.
		assertNull(Layer.wrap((Entity) null, "L"));

		// The list is kept: an entity added before the first request counts, one added after it
		// shows in the uncached model box only.
		List<Entity> es = new ArrayList<>(Collections.singletonList(box(0, 0)));
		Layer layer = Layer.wrap(es, "M");
		es.add(box(10, 0));
		// box(10,0) was added after wrapping but before the first request, so maxX is 11.
		assertBox(layer.getBoundingBox(), -1, -1, 11, 1);
		es.add(box(0, 20));
		// The cached box ignores box(0,20), while the Model below recomputes and reaches y 21.
		assertBox(layer.getBoundingBox(), -1, -1, 11, 1);
		assertBox(firstModel(layer).getBoundingBox(), -1, -1, 11, 21);
		assertNull(Layer.wrap((List<Entity>) null, "M"));
	}

	@Test
	public void ofLayersAndOfGroups() {
		Layer a = Layer.wrap(box(0, 0), "A");
		Layer b = Layer.wrap(box(10, 0), "B");
		// A single layer is returned as it is, and the given name X is not applied.
		assertSame(a, Layer.ofLayers(Collections.singletonList(a), "X"));
		Layer ab = Layer.ofLayers(Arrays.asList(a, b), null);
		// With a null name the result takes the first layer's name.
		assertEquals("A", ab.getName());
		assertEquals(Arrays.asList(a, b), ab.getChildren());
		assertBox(ab.getBoundingBox(), -1, -1, 11, 1);
		Layer empty = Layer.ofLayers(Collections.<Layer> emptyList(), "E");
		// With no layers the children stay null and the box is inverted: its min is positive
		// infinity and its max negative infinity.
		assertNull(empty.getChildren());
		assertEquals(Double.POSITIVE_INFINITY, empty.getBoundingBox().getMinX(), 0);
		assertEquals(Double.NEGATIVE_INFINITY, empty.getBoundingBox().getMaxX(), 0);

		assertSame(a, Layer.ofGroups(Collections.singletonList(a), "X"));
		Feature f = Feature.wrap("F", box(0, 5));
		// A single Feature is not a Layer, so it is wrapped, and the new layer takes the feature's
		// name when none is given.
		Layer wrapped = Layer.ofGroups(Collections.singletonList(f), null);
		assertEquals("F", wrapped.getName());
		assertEquals(Collections.singletonList(f), wrapped.getChildren());
		assertBox(wrapped.getBoundingBox(), -1, 4, 1, 6);
		// A given name wins over the children's names.
		assertEquals("G", Layer.ofGroups(Arrays.asList(f, b), "G").getName());
	}

	@Test
	public void featureWrapAndAddModel() {
		// Both entities go into one Model, so the box spans -1..5 in x.
		Feature f = Feature.wrap("F", box(0, 0), box(4, 0));
		assertEquals("F", f.getName());
		assertEquals(1, f.getModels().size());
		assertBox(f.getBoundingBox(), -1, -1, 5, 1);
		// A computed box is extended by addModel.
		f.addModel(new Model(new ArrayList<Entity>(Collections.singletonList(box(0, 10)))));
		// box(0,10) raises maxY to 11 on the box already computed.
		assertBox(f.getBoundingBox(), -1, -1, 5, 11);
		// Before the first request, the box is built from all models later.
		Feature g = new Feature();
		g.addModel(new Model(new ArrayList<Entity>(Collections.singletonList(box(0, 0)))));
		g.addModel(new Model(new ArrayList<Entity>(Collections.singletonList(box(-10, 0)))));
		// Neither model was counted when added; the first request builds -11..1 in x from both.
		assertBox(g.getBoundingBox(), -11, -1, 1, 1);

		// No entities: one model without children, whose null box leaves the feature box empty.
		Feature none = Feature.wrap("N");
		assertNull(none.getModels().iterator().next().getChildren());
		assertEquals(Double.POSITIVE_INFINITY, none.getBoundingBox().getMinX(), 0);
		// A null array gives no feature, unlike an empty one.
		assertNull(Feature.wrap("N", (Entity[]) null));
	}

	@Test
	public void groupAddChildExtendsOnlyAComputedBox() {
		Layer layer = new Layer();
		layer.addChild(Feature.wrap("a", box(0, 0)));
		assertBox(layer.getBoundingBox(), -1, -1, 1, 1);
		layer.addChild(Feature.wrap("b", box(10, 0)));
		assertBox(layer.getBoundingBox(), -1, -1, 11, 1);
		// Adding through the returned list goes around addChild, so the cached box does not see
		// box(0,30).
		layer.getChildren().add(Feature.wrap("c", box(0, 30)));
		layer.setChildren(new ArrayList<Group>());
		// Replacing the children with an empty list leaves the cached box as it was.
		assertBox(layer.getBoundingBox(), -1, -1, 11, 1);
	}

	@Test
	public void modelBoxIsNotCached() {
		Model m = new Model();
		// With no children the box is null, not an empty box.
		assertNull(m.getBoundingBox());
		m.addChild(box(0, 0));
		assertBox(m.getBoundingBox(), -1, -1, 1, 1);
		Model nested = new Model();
		nested.addChild(box(0, -10));
		m.addChild(nested);
		// A nested Model counts as a child entity and extends minY to -11.
		assertBox(m.getBoundingBox(), -1, -11, 1, 1);
	}

	/** A visitor that records "visit Type" / "after Type" by the overload called. */
	private static <V> V recorder(Class<V> type, final List<String> calls) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					// Shortening visitAfter to after and keeping only the declared parameter type
					// lets the list show which overload each call hit.
					calls.add(method.getName().replace("visitAfter", "after") + " "
							+ method.getParameterTypes()[0].getSimpleName());
					return null;
				}));
	}

	@Test
	public void visitorsFollowTheAcceptOrder() {
		Layer layer = Layer.wrap(box(0, 0), "L");
		List<String> calls = new ArrayList<>();
		layer.accept(recorder(VisitorAfter.class, calls));
		// The Box runs through Solid and Entity before unwinding; the Model's Entity visit and the
		// Feature's Group visit come after their contents, while the Layer's Group visit comes
		// before its children.
		assertEquals(Arrays.asList("visit Layer", "visit Group", "visit Feature", "visit Model",
				"visit Box", "visit Solid", "visit Entity", "after Entity", "after Solid", "after Box",
				"visit Entity", "after Entity", "after Model", "visit Group", "after Group",
				"after Feature", "after Group", "after Layer"), calls);

		List<String> plain = new ArrayList<>();
		layer.accept(recorder(Visitor.class, plain));
		List<String> expected = new ArrayList<>(calls);
		// A plain Visitor gets exactly the visit calls, in the same order, and no after calls.
		expected.removeIf(s -> s.startsWith("after"));
		assertEquals(expected, plain);
	}

	@Test
	public void getAllEntitiesOfTypeWalksModelsFeaturesAndNestedModels() {
		Box a = box(0, 0), b = box(5, 0), d = box(9, 0);
		Cube c = new Cube(2, new Point3D(0, 0, 0));
		Model nested = new Model(new ArrayList<Entity>(Collections.singletonList(b)));
		// outer's single Model holds a, c and the nested Model with b; d sits in a child Feature.
		Feature outer = Feature.wrap("o", a, c, nested);
		outer.addChild(Feature.wrap("i", d));
		Layer layer = Layer.ofGroups(Collections.singletonList(outer), "L");

		// Matches come from the model's own entities in order, then the nested model's, then the
		// child features; the Cube is not counted as a Box.
		assertEquals(Arrays.asList(a, b, d), layer.getAllEntitiesOfType(Box.class));
		assertEquals(Arrays.asList(a, c, b, d), layer.getAllEntitiesOfType(Solid.class));
		// The nested Model is itself an entity and is found; the Model that the feature wraps is
		// not.
		assertEquals(Collections.singletonList(nested), layer.getAllEntitiesOfType(Model.class));
		// An empty layer gives an empty list, not null.
		assertTrue(new Layer().getAllEntitiesOfType(Entity.class).isEmpty());
	}

	@Test
	public void addGazetteerKeepsOnlyCoveredGazetteers() {
		Gazetteer city = new Gazetteer();
		// Spans -10..10 in x and y.
		city.addChild(Layer.wrap(new Box(20, 20, 2, new Point3D(0, 0, 0)), "city"));
		Gazetteer inside = new Gazetteer();
		inside.addChild(Layer.wrap(box(3, 3), "in"));
		Gazetteer border = new Gazetteer();
		border.addChild(Layer.wrap(box(9, -9), "border"));
		Gazetteer across = new Gazetteer();
		across.addChild(Layer.wrap(box(10, 0), "across"));
		city.addGazetteer(inside);
		city.addGazetteer(border);
		city.addGazetteer(across);
		// inside lies within the city box and border touches its edges at 10 and -10, so both are
		// kept; across reaches x 11 and is dropped.
		assertEquals(3, city.getChildren().size());
		// The city's own layer stays first, and kept gazetteers follow in the order they were
		// added.
		assertSame(inside, city.getChildren().get(1));
		assertSame(border, city.getChildren().get(2));

		// A gazetteer with a set box and no children yet keeps a covered one as its first child.
		Gazetteer region = new Gazetteer();
		region.setBoundingBox(new BoundingBox(-10, -10, -1, 10, 10, 1));
		// inside spans 2..4 in x and y, within the set box of -10..10.
		region.addGazetteer(inside);
		assertEquals(Collections.singletonList(inside), region.getChildren());
	}
}
