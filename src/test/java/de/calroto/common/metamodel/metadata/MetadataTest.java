/*
 * Exercises the static Metadata facade over metadata sets held by layers, models and features,
 * along with text parsing of items, empty items, copying, name masking with its registry,
 * localized titles and the constants classes. Each test creates its own Layer, Model or Feature,
 * stores items under a set name and an item name, and then checks through the same facade what
 * get, has, remove, copy and the typed or parsing lookups report. The fields A, B, FT and H are
 * fixed names reused throughout, and the helpers str and parsed shorten item creation and the
 * lookup of H in any set.
 */
package de.calroto.common.metamodel.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.calroto.common.metamodel.Feature;
import de.calroto.common.metamodel.Layer;
import de.calroto.common.metamodel.Model;
import de.calroto.common.metamodel.internal.Messages;
import de.calroto.common.metamodel.metadata.constants.BuildingItemConstants;
import de.calroto.common.metamodel.metadata.constants.ReliefConstants;
import de.calroto.common.metamodel.metadata.constants.UndergroundItemConstants;
import de.calroto.common.metamodel.metadata.identifier.GeometricMetadataName;
import de.calroto.common.metamodel.metadata.identifier.MetadataName;
import de.calroto.common.metamodel.metadata.identifier.MetadataNameRegistry;
import de.calroto.common.metamodel.metadata.identifier.MetadataSetName;
import de.calroto.common.metamodel.metadata.identifier.SemanticMetadataName;
import de.calroto.common.metamodel.metadata.items.CalendarMetadataItem;
import de.calroto.common.metamodel.metadata.items.DoubleMetadataItem;
import de.calroto.common.metamodel.metadata.items.IntegerMetadataItem;
import de.calroto.common.metamodel.metadata.items.MetadataItem;
import de.calroto.common.metamodel.metadata.items.StringMetadataItem;
import de.calroto.util.helper.parser.ParserException;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.TimeZone;

import org.junit.Test;

public class MetadataTest
{
	/**
	 * A and B are two distinct set names, used wherever the set that holds an item decides the
	 * result, as when getAny picks B's integer over A's string.
	 */
	private static final MetadataSetName A = MetadataSetName.CITYGML;
	private static final MetadataSetName B = MetadataSetName.GENERIC;
	/**
	 * FT and H are the item names in most cases; H is the one the parsing helper looks up.
	 */
	private static final SemanticMetadataName FT = SemanticMetadataName.FEATURETYPE;
	private static final SemanticMetadataName H = SemanticMetadataName.MEASUREDHEIGHT;

	private static StringMetadataItem str(String s)
	{
		return new StringMetadataItem(s);
	}

	/**
	 * Looks up H in any set of e and converts it to type. In the parsing tests each put replaces
	 * the item under set A and H, so every call sees the item stored last.
	 */
	private static <U extends MetadataItem> U parsed(Metadatable<SemanticMetadataName> e, Class<U> type)
			throws ParserException
	{
		return Metadata.getAnyParsed(e, H, type);
	}

	/** Job 4: sets on groups and models, with masked keys turned back into set names. */
	@Test
	public void setsOnGroupsAndModels() throws Exception
	{
		Layer layer = new Layer("l");
		// Set names may be given as constants or as strings; the unknown "Custom" comes back from
		// getAllMetadataSetNames as MetadataSetName.instance("Custom").
		Metadata.put(layer, A, FT, str("Building"));
		Metadata.put(layer, "Custom", FT, str("x"));
		assertTrue(Metadata.hasSet(layer, A) && Metadata.hasSet(layer, "Custom"));
		assertFalse(Metadata.hasSet(layer, B));
		assertEquals(new HashSet<MetadataSetName>(Arrays.asList(A, MetadataSetName.instance("Custom"))),
				layer.getAllMetadataSetNames());
		assertEquals(str("Building"), Metadata.get(layer, A, FT));
		assertTrue(Metadata.has(layer, A, FT));
		assertFalse(Metadata.has(layer, B, FT));
		// removeSet reports true only while the set exists, so the second call gives false.
		assertTrue(Metadata.removeSet(layer, "Custom"));
		assertFalse(Metadata.removeSet(layer, "Custom"));
		assertEquals(1, layer.getAllMetadataSetNames().size());

		Model model = new Model();
		GeometricMetadataName gt = GeometricMetadataName.GEOMETRYTYPE;
		// A Model takes GeometricMetadataName keys where a Layer takes SemanticMetadataName ones,
		// as findMetadataNameType also checks.
		Metadata.put(model, B, gt, str("Roof"));
		assertEquals(new HashSet<MetadataSetName>(Arrays.asList(B)), model.getAllMetadataSetNames());
		assertEquals(str("Roof"), Metadata.get(model, B, gt));
		assertTrue(Metadata.removeSet(model, B));
		assertTrue(model.getAllMetadataSetNames().isEmpty());

		// a Feature is a Group too, and retrieveSet creates the set it looks up
		Feature f = new Feature();
		MetadataSet<SemanticMetadataName> s = Metadata.retrieveSet(f, A);
		assertSame(s, f.getMetadataSet(A));
		// The string "CityGML" resolves to the same set as A, so this second retrieveSet does not
		// create another set.
		assertSame(s, Metadata.retrieveSet(f, "CityGML"));
	}

	/** Job 5: put, get, remove and clear through Metadata. */
	@Test
	public void putGetRemoveClear()
	{
		Layer layer = new Layer();
		Metadata.put(layer, A, FT, str("Building"));
		Metadata.put(layer, B, H, new DoubleMetadataItem(12.5));
		// get on a set fetched from the layer reaches the same item as get on the layer with a set
		// name.
		assertEquals(new DoubleMetadataItem(12.5), Metadata.get(Metadata.retrieveSet(layer, B), H));
		assertTrue(Metadata.hasItemOnAnySet(layer, H));
		assertEquals(B, Metadata.getSetWithItem(layer, H));
		// Only A holds FT here, so B is left out of the list.
		assertEquals(Arrays.asList(A), Metadata.getAllSetsWithItem(layer, FT));
		assertNull(Metadata.get(layer, A, H));
		// removing from a missing set neither fails nor creates the set
		assertNull(Metadata.remove(layer, "XAL", FT));
		assertFalse(Metadata.hasSet(layer, MetadataSetName.XAL));
		// The removed item is returned and a second remove gives null, but the emptied set A stays
		// on the layer.
		assertEquals(str("Building"), Metadata.remove(layer, A, FT));
		assertNull(Metadata.remove(layer, A, FT));
		assertTrue(Metadata.hasSet(layer, A));
		// B still holds H, so the layer has items until clear drops every set.
		assertTrue(Metadata.hasAnyItem(layer));
		Metadata.clear(layer);
		assertTrue(layer.getAllMetadataSetNames().isEmpty());
		assertFalse(Metadata.hasAny(layer));
		try
		{
			// A null item is refused with IllegalArgumentException instead of being stored.
			Metadata.put(layer, A, FT, null);
			fail("null item accepted");
		}
		catch (IllegalArgumentException e)
		{
			// expected
		}
	}

	/** getAny tries the named set first, then all sets; getAnyTyped skips items of other classes. */
	@Test
	public void getAnyAndGetAnyTyped()
	{
		Layer layer = new Layer();
		Metadata.put(layer, A, H, str("high"));
		Metadata.put(layer, B, H, IntegerMetadataItem.valueOf(12));
		// H lives in both sets; with a set name, getAny returns that set's item first.
		assertEquals(IntegerMetadataItem.valueOf(12), Metadata.getAny(layer, B, H));
		assertEquals(str("high"), Metadata.getAny(layer, A, H));
		// The item name may be given as text, and without a set name any set holding the item
		// counts.
		assertTrue(Metadata.getAny(layer, "MeasuredHeight") != null);
		assertNull(Metadata.getAny(layer, FT));
		// the named set is tried first, then every set is scanned for a fitting class
		assertEquals(IntegerMetadataItem.valueOf(12), Metadata.getAnyTyped(layer, A, H, IntegerMetadataItem.class));
		assertEquals(str("high"), Metadata.getAnyTyped(layer, "MeasuredHeight", StringMetadataItem.class));
		assertTrue(Metadata.getAnyTyped(layer, H, MetadataItem.class) != null);
		// No set holds a DoubleMetadataItem under H, so the result is null; getAnyTyped does not
		// convert.
		assertNull(Metadata.getAnyTyped(layer, H, DoubleMetadataItem.class));
	}

	/** getAnyParsed converts between the four item types through their text. */
	@Test
	public void getAnyParsedConverts() throws Exception
	{
		Layer layer = new Layer();
		// With nothing stored under H, parsed returns null instead of throwing.
		assertNull(parsed(layer, IntegerMetadataItem.class));
		// Surrounding spaces are accepted: " -42 " gives -42 as an integer and -42.0 as a double.
		Metadata.put(layer, A, H, str(" -42 "));
		assertEquals(IntegerMetadataItem.valueOf(-42), parsed(layer, IntegerMetadataItem.class));
		assertEquals(new DoubleMetadataItem(-42), parsed(layer, DoubleMetadataItem.class));

		Metadata.put(layer, A, H, IntegerMetadataItem.valueOf(7));
		assertEquals(new DoubleMetadataItem(7), parsed(layer, DoubleMetadataItem.class));
		assertEquals(str("7"), parsed(layer, StringMetadataItem.class));

		Metadata.put(layer, A, H, new DoubleMetadataItem(2.5));
		assertEquals(str("2.5"), parsed(layer, StringMetadataItem.class));
		// a stored item of the requested class is returned as is
		MetadataItem stored = Metadata.get(layer, A, H);
		assertSame(stored, parsed(layer, DoubleMetadataItem.class));

		// a calendar goes to text and back to the same instant
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT+02:00"));
		// clear drops every field of the current time, milliseconds included, so the instant is
		// exactly the one set next and can equal a parsed one.
		c.clear();
		c.set(2012, Calendar.MAY, 31, 14, 30, 0);
		CalendarMetadataItem ci = new CalendarMetadataItem(c);
		Metadata.put(layer, A, H, ci);
		StringMetadataItem text = parsed(layer, StringMetadataItem.class);
		// The text form is ISO 8601 and keeps the calendar's +02:00 offset.
		assertEquals("2012-05-31T14:30:00+02:00", text.toString());
		Metadata.put(layer, A, H, text);
		assertEquals(ci, parsed(layer, CalendarMetadataItem.class));
		// 12:30 in UTC is the same instant as 14:30 at +02:00, so the parsed item equals ci
		// although its offset differs.
		Metadata.put(layer, A, H, str("2012-05-31T12:30:00Z"));
		assertEquals(ci, parsed(layer, CalendarMetadataItem.class));
		// A day.month.year text is accepted too and gives what parseItem makes of the date-only
		// ISO form.
		Metadata.put(layer, A, H, str("31.05.2012"));
		assertEquals(Metadata.parseItem(CalendarMetadataItem.class, "2012-05-31"),
				parsed(layer, CalendarMetadataItem.class));
	}

	/** Text that the parser for the requested type rejects gives ParserException. */
	@Test
	@SuppressWarnings("unchecked")
	public void getAnyParsedRejectsUnparsableText() throws Exception
	{
		// Each row pairs a stored item with a target class whose parser must refuse it:
		// non-numeric text, a double's text for an integer, text with a letter for a double, a
		// number for a calendar, an out-of-range month and day, and a calendar item holding no
		// calendar.
		Object[][] cases = {
				{ str("abc"), IntegerMetadataItem.class },
				{ new DoubleMetadataItem(7), IntegerMetadataItem.class },
				{ str("x1"), DoubleMetadataItem.class },
				{ IntegerMetadataItem.valueOf(7), CalendarMetadataItem.class },
				{ str("2012-13-40"), CalendarMetadataItem.class },
				{ new CalendarMetadataItem(null), IntegerMetadataItem.class } };
		for (Object[] c : cases)
		{
			// A fresh layer per case, so no item from an earlier row can be found under H.
			Layer layer = new Layer();
			Metadata.put(layer, A, H, (MetadataItem) c[0]);
			try
			{
				parsed(layer, (Class<? extends MetadataItem>) c[1]);
				fail(c[0] + " parsed as " + c[1]);
			}
			catch (ParserException e)
			{
				// expected
			}
		}
		try
		{
			// parseItem refuses the abstract base type with the same ParserException.
			Metadata.parseItem(MetadataItem.class, "1");
			fail("parser for an abstract item type");
		}
		catch (ParserException e)
		{
			// expected
		}
	}

	/** createEmptyItem gives an empty item of each of the four types, and rejects others. */
	@Test
	public void createEmptyItem() throws Exception
	{
		for (Class<? extends MetadataItem> t : Arrays.asList(StringMetadataItem.class, IntegerMetadataItem.class,
				DoubleMetadataItem.class, CalendarMetadataItem.class))
		{
			// The exact requested class must come back, not the base type.
			MetadataItem e = Metadata.createEmptyItem(t);
			assertSame(t, e.getClass());
			assertTrue(t.getSimpleName(), e.isEmpty());
		}
		// The opposite check: items holding a value, even 0.5, are not empty.
		assertFalse(str("a").isEmpty() || IntegerMetadataItem.valueOf(1).isEmpty()
				|| new DoubleMetadataItem(0.5).isEmpty() || new CalendarMetadataItem(Calendar.getInstance()).isEmpty());
		try
		{
			Metadata.createEmptyItem(MetadataItem.class);
			fail("empty item of an abstract type");
		}
		catch (ParserException e)
		{
			// expected
		}
	}

	/** copy merges item by item, copyIfNotEmpty keeps target values over empty ones, copySets replaces sets. */
	@Test
	public void copyCopyIfNotEmptyCopySets()
	{
		Layer src = new Layer();
		StringMetadataItem building = str("Building");
		Metadata.put(src, A, FT, building);
		// A DoubleMetadataItem built without a value counts as empty, which is what copyIfNotEmpty
		// skips.
		Metadata.put(src, A, H, new DoubleMetadataItem());

		Layer dst = new Layer();
		Metadata.put(dst, A, H, new DoubleMetadataItem(3));
		Metadata.put(dst, A, SemanticMetadataName.ROOFTYPE, IntegerMetadataItem.valueOf(1000));
		Metadata.put(dst, B, FT, str("kept"));
		// copyIfNotEmpty adds src's FT item itself, not a copy, keeps dst's 3 under H because
		// src's H is empty, and leaves ROOFTYPE alone, giving three item names in A.
		Metadata.copyIfNotEmpty(src, dst);
		assertSame(building, Metadata.get(dst, A, FT));
		assertEquals(new DoubleMetadataItem(3), Metadata.get(dst, A, H));
		assertEquals(3, Metadata.retrieveSet(dst, A).getItemNames().size());

		// copy also writes the empty H over dst's value, yet still merges: ROOFTYPE in A and all
		// of set B survive.
		Metadata.copy(src, dst);
		assertTrue(Metadata.get(dst, A, H).isEmpty());
		assertTrue(Metadata.has(dst, A, SemanticMetadataName.ROOFTYPE));
		assertEquals(str("kept"), Metadata.get(dst, B, FT));

		Layer other = new Layer();
		Metadata.put(other, A, SemanticMetadataName.ROOFTYPE, IntegerMetadataItem.valueOf(1000));
		// copySets replaces other's set A with a new set of src's items, so ROOFTYPE is gone; the
		// items are shared but the set is not, so removing FT from src leaves other's FT in place.
		Metadata.copySets(src, other);
		assertFalse(Metadata.has(other, A, SemanticMetadataName.ROOFTYPE));
		assertNotSame(src.getMetadataSet(A), other.getMetadataSet(A));
		assertSame(building, Metadata.get(other, A, FT));
		Metadata.remove(src, A, FT);
		assertTrue(Metadata.has(other, A, FT));
	}

	/** findMetadataNameType reads the name type from the implements clause, also for subclasses. */
	@Test
	public void findMetadataNameType()
	{
		assertSame(SemanticMetadataName.class, Metadata.findMetadataNameType(new Layer()));
		assertSame(SemanticMetadataName.class, Metadata.findMetadataNameType(new Feature()));
		assertSame(GeometricMetadataName.class, Metadata.findMetadataNameType(new Model()));
		try
		{
			// A bare MetadataContainer only carries its type variable, so there is no concrete
			// name type to read and a RuntimeException is expected.
			Metadata.findMetadataNameType(new MetadataContainer<SemanticMetadataName>());
			fail("type variable taken as name type");
		}
		catch (RuntimeException e)
		{
			// expected
		}
	}

	/** instance, mask, unmask and the registry. */
	@Test
	public void namesMaskAndRegistry()
	{
		assertSame(FT, SemanticMetadataName.instance("FeatureType"));
		assertSame(GeometricMetadataName.LEVELOFDETAIL, MetadataName.instance(GeometricMetadataName.class, "LevelOfDetail"));
		// Names are kept per name type: the same text as a SemanticMetadataName does not equal the
		// geometric constant.
		assertFalse(SemanticMetadataName.instance("GeometryType").equals(GeometricMetadataName.GEOMETRYTYPE));
		// mask prefixes the name with its type's registered name and a colon; unmask splits at the
		// first colon only, so "SemanticMetadataName:a:b" yields the name "a:b".
		assertEquals("GeometricMetadataName:GeometryType", GeometricMetadataName.GEOMETRYTYPE.mask());
		assertSame(GeometricMetadataName.GEOMETRYTYPE, MetadataName.unmask("GeometricMetadataName:GeometryType"));
		assertEquals("a:b", MetadataName.unmask("SemanticMetadataName:a:b").toString());
		assertSame(A, MetadataSetName.unmaskAsSetName(A.mask()));
		assertSame(MetadataSetName.class, MetadataNameRegistry.get("MetadataSetName"));
		assertEquals("SemanticMetadataName", MetadataNameRegistry.get(SemanticMetadataName.class));
		assertEquals(new HashSet<String>(Arrays.asList("LevelOfDetail", "GeometryType")),
				GeometricMetadataName.getWellKnownMetadataNames());
		assertTrue(SemanticMetadataName.getWellKnownMetadataNames().contains("FeatureType"));
		// Each lambda must throw: an empty name, masked text without a type prefix, an unknown
		// type prefix, a non-set name unmasked as a set name, and registering a type or a
		// registered name a second time.
		Runnable[] bad = {
				() -> SemanticMetadataName.instance(""),
				() -> MetadataName.unmask("FeatureType"),
				() -> MetadataName.unmask("NoSuchType:FeatureType"),
				() -> MetadataSetName.unmaskAsSetName(FT.mask()),
				() -> MetadataNameRegistry.registerType(SemanticMetadataName.class, "Other"),
				() -> MetadataNameRegistry.registerType(MetadataName.class, "SemanticMetadataName") };
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				bad[i].run();
				fail("case " + i + " accepted");
			}
			catch (RuntimeException e)
			{
				// expected
			}
		}
		// The refused registrations leave no entry behind, by name or by class.
		assertNull(MetadataNameRegistry.get("Other"));
		assertNull(MetadataNameRegistry.get(MetadataName.class));
	}

	/** Titles come from the bundle; names without one fall back to themselves. */
	@Test
	public void localizedNames()
	{
		assertEquals("Dachart", MetadataName.getLocalizedMetadataName(SemanticMetadataName.ROOFTYPE));
		assertEquals("Baujahr des Objekts",
				MetadataName.getLocalizedMetadataName(SemanticMetadataName.YEAROFCONSTRUCTION));
		assertTrue(MetadataName.getLocalizedMetadataName(GeometricMetadataName.LEVELOFDETAIL).startsWith("Jedes Feature"));
		HashSet<String> names = new HashSet<String>(SemanticMetadataName.getWellKnownMetadataNames());
		names.addAll(GeometricMetadataName.getWellKnownMetadataNames());
		for (String n : names)
		{
			// Messages marks a missing key with a leading "!", so every well-known name must have
			// an entry in the bundle.
			assertFalse(n, Messages.getString(n).startsWith("!"));
		}
		// A name without an entry falls back to itself, while Messages returns the bare key
		// wrapped in exclamation marks.
		assertEquals("Unlisted", MetadataName.getLocalizedMetadataName(SemanticMetadataName.instance("Unlisted")));
		assertEquals("!Unlisted!", Messages.getString("Unlisted"));
	}

	/** The constants classes load, with their registries in insertion order. */
	@Test
	public void constantsLoad() throws Exception
	{
		for (String c : new String[] { "Bridge", "BuildingItem", "CityFurniture", "FallbackObject", "Generic",
				"LandUse", "Relief", "Transportation", "Tunnel", "UndergroundItem", "UndergroundName", "Vegetation",
				"Water" })
		{
			// Loading each class by name runs its static initializer, so a failure while any
			// registry is filled shows up here as an exception.
			Class.forName("de.calroto.common.metamodel.metadata.constants." + c + "Constants");
		}
		// The items come back in the order they were registered for FT.
		assertEquals(Arrays.asList(str("Building"), str("BuildingInstallation"), str("BuildingPart")),
				BuildingItemConstants.getMetadataItems().get(FT));
		assertEquals(4, UndergroundItemConstants.getMetadataItems()
				.get(SemanticMetadataName.instance("ObservationType")).size());
		assertEquals(str("TINRelief"), ReliefConstants.FEATURETYPE_TINRELIEF);
	}
}
