/*
 * Tests the matching package through the MetamodelMatchingContext singleton and MatchingHelper.
 * The context lists the model classes, the property and predicate classes offered for each, and
 * chooses relations from a property's represented class. MatchingHelper builds those classes by
 * reflection: singletons come from their instance field, and any other class from its one public
 * constructor with the given arguments. The rest checks the three-valued exists evaluator, the
 * metadata predicate, SpatialRegion equality, and value equality of properties and predicates.
 */
package de.calroto.common.matching;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.calroto.common.matching.backend.ExistsPredicateEvaluator;
import de.calroto.common.matching.backend.PropertyEvaluator;
import de.calroto.common.matching.framework.EquivalenceRelation;
import de.calroto.common.matching.framework.ExistsPredicate;
import de.calroto.common.matching.framework.NumericalRelation;
import de.calroto.common.matching.framework.Predicate;
import de.calroto.common.matching.framework.Property;
import de.calroto.common.metamodel.Feature;
import de.calroto.common.metamodel.Group;
import de.calroto.common.metamodel.Layer;
import de.calroto.common.metamodel.Model;
import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.SpatialReferenceSystem;
import de.calroto.common.metamodel.helperGeometry.Extent;
import de.calroto.common.metamodel.metadata.Metadata;
import de.calroto.common.metamodel.metadata.identifier.SemanticMetadataName;
import de.calroto.common.metamodel.metadata.items.StringMetadataItem;
import de.calroto.common.metamodel.shape.Polygon;
import de.calroto.util.helper.Tristate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MatchingTest
{
	private static final MetamodelMatchingContext CONTEXT = MetamodelMatchingContext.instance();

	/** A property of the given value class, to reach the relation branches no shipped property does. */
	@SuppressWarnings("serial")
	private static Property representing(final Class<?> clazz)
	{
		// Only getRepresentedClass is overridden, so the Boolean and Integer branches of
		// getRelations can be reached.
		return new Property()
		{
			@Override
			public Class<?> getRepresentedClass()
			{
				return clazz;
			}
		};
	}

	/**
	 * Two public constructors, so the helper cannot pick one and must refuse the class.
	 */
	public static class TwoCtors
	{
		public TwoCtors()
		{}

		public TwoCtors(String s)
		{}
	}

	@Test
	public void contextOffersPropertiesAndPredicatesPerModelClass()
	{
		// Compared as lists, so the context must return its classes in this fixed order, not
		// merely the same set.
		assertEquals(Arrays.asList(Feature.class, Layer.class, Model.class), new ArrayList<>(CONTEXT.getModelClasses()));

		List<Class<? extends Property>> groupProps = Arrays.asList(ParentProperty.class, MetadataItemProperty.class,
				NameProperty.class, BoundingBoxProperty.class);
		assertEquals(groupProps, new ArrayList<>(CONTEXT.getPropertiesOfModel(Feature.class)));
		assertEquals(groupProps, new ArrayList<>(CONTEXT.getPropertiesOfModel(Layer.class)));
		assertEquals(Arrays.asList(BoundingBoxProperty.class), new ArrayList<>(CONTEXT.getPropertiesOfModel(Model.class)));

		List<Class<? extends Predicate>> preds = Arrays.asList(HasMetadataItemPredicate.class, HasGeometriesPredicate.class);
		for (Class<?> c : CONTEXT.getModelClasses())
			assertEquals(preds, new ArrayList<>(CONTEXT.getPredicatesOfModel(c)));
	}

	@Test
	public void relationsFollowTheRepresentedClass()
	{
		// Relations follow the represented class: bounding box gives spatial relations, parent
		// gives identity, Boolean gives equality, Integer gives the numerical ones.
		assertEquals(SpatialRelation.getRelations(), CONTEXT.getRelations(BoundingBoxProperty.instance));
		assertEquals(Arrays.asList(EquivalenceRelation.IDENTITY), CONTEXT.getRelations(ParentProperty.instance));
		assertEquals(Arrays.asList(EquivalenceRelation.EQUALITY), CONTEXT.getRelations(representing(Boolean.class)));
		assertEquals(NumericalRelation.getRelations(), CONTEXT.getRelations(representing(Integer.class)));
		// Keeps the Integer check from passing on two empty lists.
		assertTrue(NumericalRelation.getRelations().size() > 0);
		for (Property p : Arrays.<Property> asList(NameProperty.instance, ExtentProperty.instance,
				new MetadataItemProperty("a"), new NamedProperty("b")))
			assertTrue(CONTEXT.getRelations(p).isEmpty());
	}

	@Test
	public void helperInstantiatesEveryPropertyAndPredicateTheContextOffers()
	{
		Collection<Class<?>> offered = new ArrayList<>();
		for (Class<?> m : CONTEXT.getModelClasses())
		{
			offered.addAll(CONTEXT.getPropertiesOfModel(m));
			offered.addAll(CONTEXT.getPredicatesOfModel(m));
		}
		for (Class<?> c : offered)
		{
			Class<?>[] args = MatchingHelper.getArgumentsFor(c);
			Object[] values = new Object[args.length];
			// Every argument is the string "name", so this passes only if each offered constructor
			// takes strings or nothing.
			Arrays.fill(values, "name");
			assertTrue(c.isInstance(MatchingHelper.instantiate(c, values)));
		}

		// Singletons come from their instance field.
		assertSame(BoundingBoxProperty.instance, MatchingHelper.instantiate(BoundingBoxProperty.class));
		assertSame(HasGeometriesPredicate.instance, MatchingHelper.instantiate(HasGeometriesPredicate.class));
		assertArrayEquals(new Class<?>[0], MatchingHelper.getArgumentsFor(ParentProperty.class));
		// One public constructor takes the arguments.
		assertArrayEquals(new Class<?>[] { String.class }, MatchingHelper.getArgumentsFor(HasMetadataItemPredicate.class));
		// The trailing arguments go straight to the single public constructor.
		assertEquals("x", MatchingHelper.instantiate(MetadataItemProperty.class, "x").getItemName());
		assertEquals("has metadata item y", MatchingHelper.instantiate(HasMetadataItemPredicate.class, "y").toString());
	}

	@Test
	public void helperRejectsMoreThanOnePublicConstructorAndWrongArguments()
	{
		try
		{
			// Both asking for arguments and instantiating fail with IllegalStateException when the
			// constructor is ambiguous.
			MatchingHelper.getArgumentsFor(TwoCtors.class);
			fail();
		} catch (IllegalStateException e)
		{}
		try
		{
			MatchingHelper.instantiate(TwoCtors.class);
			fail();
		} catch (IllegalStateException e)
		{}
		try
		{
			// An argument the constructor cannot take is an IllegalArgumentException, while a
			// missing one is an IllegalStateException.
			MatchingHelper.instantiate(NameProperty.class, "unexpected");
			fail();
		} catch (IllegalArgumentException e)
		{}
		try
		{
			MatchingHelper.instantiate(MetadataItemProperty.class);
			fail();
		} catch (IllegalStateException e)
		{}
	}

	@Test
	public void existsEvaluatorIsThreeValued() throws Throwable
	{
		// Returns the name of a Group, throws an unchecked exception for a Model, and throws
		// EvaluationException for anything else.
		PropertyEvaluator nameOfGroup = new PropertyEvaluator()
		{
			@Override
			public Object eval(Object o) throws EvaluationException
			{
				if (o instanceof Group)
					return ((Group) o).getName();
				if (o instanceof Model)
					throw new IllegalStateException("broken");
				throw new EvaluationException("no name");
			}
		};
		ExistsPredicateEvaluator exists = new ExistsPredicateEvaluator(nameOfGroup);
		// A value obtained gives TRUE and an EvaluationException gives FALSE. A null object or a
		// null evaluator gives null, the unknown third state.
		assertEquals(Tristate.TRUE, exists.eval(new Layer("l")));
		assertEquals(Tristate.FALSE, exists.eval("not a group"));
		assertNull(exists.eval(null));
		assertNull(new ExistsPredicateEvaluator(null).eval(new Layer("l")));
		try
		{
			// Exceptions other than EvaluationException are not turned into FALSE; they reach the
			// caller.
			exists.eval(new Model());
			fail();
		} catch (IllegalStateException e)
		{}
	}

	@Test
	public void hasMetadataItemLooksAtEverySet()
	{
		Feature f = new Feature();
		HasMetadataItemPredicate pred = new HasMetadataItemPredicate("Colour");
		assertFalse(pred.evaluate(f));
		Metadata.put(f, "first", SemanticMetadataName.instance("Other"), new StringMetadataItem("x"));
		Metadata.put(f, "second", SemanticMetadataName.instance("Colour"), new StringMetadataItem("red"));
		// The item sits only in the second metadata set, so every set is searched; the next line
		// shows names are matched case-sensitively.
		assertTrue(pred.evaluate(f));
		assertFalse(new HasMetadataItemPredicate("colour").evaluate(f));
	}

	@Test
	public void spatialRegionFromExtentAndFromPolygon()
	{
		SpatialReferenceSystem srs = new SpatialReferenceSystem(31467);
		Extent ext = new Extent(0, 0, 4, 3);
		SpatialRegion fromExtent = new SpatialRegion(ext, srs);
		assertEquals(ext.toPolygon(), fromExtent.getOutline());
		assertEquals(ext, fromExtent.getExtent());

		// A triangle's extent is its bounding rectangle.
		Polygon triangle = new Polygon(new Point2D[] { new Point2D(0, 0), new Point2D(4, 0), new Point2D(0, 3) });
		// The triangle (0,0), (4,0), (0,3) spans x 0..4 and y 0..3, the same bounding rectangle as
		// ext; the outline is the given polygon object and the SRS may be null.
		SpatialRegion fromTriangle = new SpatialRegion(triangle, null);
		assertEquals(ext, fromTriangle.getExtent());
		assertSame(triangle, fromTriangle.getOutline());
		// Same extent but a triangle outline, so regions compare by outline, not just by extent.
		assertNotEquals(fromExtent, new SpatialRegion(triangle, srs));

		// The rectangle given as a polygon is the same region.
		SpatialRegion fromRectangle = new SpatialRegion(new Polygon(new Point2D[] { new Point2D(0, 0),
				new Point2D(4, 0), new Point2D(4, 3), new Point2D(0, 3) }), new SpatialReferenceSystem(31467));
		// Two separately built reference systems with the same code count as equal, and so do an
		// extent and the rectangle polygon.
		assertEquals(fromExtent, fromRectangle);
		assertEquals(fromExtent.hashCode(), fromRectangle.hashCode());
		assertNotEquals(fromExtent, new SpatialRegion(ext, null));
	}

	@Test
	public void equalityOfPredicatesAndProperties()
	{
		Layer a = new Layer("a"), b = new Layer("b");
		List<Group> parents = new ArrayList<>(Arrays.<Group> asList(a, b));
		ChildOfGroups child = new ChildOfGroups(parents);
		// ChildOfGroups keeps its own copy, so the caller's later change to the list does not
		// reach it.
		parents.remove(b);
		assertEquals(Arrays.asList(a, b), child.getParentList());
		ChildOfGroups same = new ChildOfGroups(Arrays.<Group> asList(a, b));
		assertEquals(child, same);
		assertEquals(child.hashCode(), same.hashCode());
		// Another Layer object with the same name "b" breaks equality, so a matching name is not
		// enough.
		assertNotEquals(child, new ChildOfGroups(Arrays.<Group> asList(a, new Layer("b"))));
		assertNotEquals(child, new ChildOfGroups(parents));
		try
		{
			// A null parent is rejected at construction.
			new ChildOfGroups(Collections.<Group> singletonList(null));
			fail();
		} catch (NullPointerException e)
		{}

		MetadataItemProperty itemA = new MetadataItemProperty("a");
		assertEquals(itemA, new MetadataItemProperty("a"));
		assertEquals(itemA.hashCode(), new MetadataItemProperty("a").hashCode());
		assertNotEquals(itemA, new MetadataItemProperty("b"));

		ExistsPredicate exists = new ExistsPredicate(itemA);
		assertEquals(exists, new ExistsPredicate(new MetadataItemProperty("a")));
		assertEquals(exists.hashCode(), new ExistsPredicate(new MetadataItemProperty("a")).hashCode());
		assertNotEquals(exists, new ExistsPredicate(new MetadataItemProperty("b")));
		assertNotEquals(exists, new ExistsPredicate(NameProperty.instance));
		// ExistsPredicate keeps the property object itself, so renaming itemA changes what exists
		// equals.
		itemA.setItemName("b");
		assertEquals(new ExistsPredicate(new MetadataItemProperty("b")), exists);

		// Equality and hash code follow the item name.
		HasMetadataItemPredicate has = new HasMetadataItemPredicate("a");
		assertEquals(has, new HasMetadataItemPredicate("a"));
		assertEquals(has.hashCode(), new HasMetadataItemPredicate("a").hashCode());
		assertNotEquals(has, new HasMetadataItemPredicate("b"));
	}
}
