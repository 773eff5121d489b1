package de.calroto.common.metamodel.collections.indices.quadtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.calroto.common.metamodel.Localizable;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.collections.indices.GenericIndexItem;
import de.calroto.common.metamodel.collections.indices.NNComparator;
import de.calroto.common.metamodel.collections.indices.OnDemandSpatialIndex;
import de.calroto.common.metamodel.collections.indices.Verifier;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.helperGeometry.Extent;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class QuadTreeIndexTest
{
	private static final Extent WORLD = new Extent(0, 0, 100, 100);

	/** An index item that TreeSet can order by name, as nearestNeighbor's result needs. */
	static class Item extends GenericIndexItem implements Comparable<Item>
	{
		final String name;

		Item(String name, double x, double y)
		{
			super(name, new BoundingBox(x, y, 0, x, y, 0));
			this.name = name;
		}

		@Override
		public int compareTo(Item o)
		{
			return name.compareTo(o.name);
		}
	}

	/** Orders by the 2-D distance between box centres, relative to the reference location. */
	static class Distance implements NNComparator
	{
		private Localizable loc;

		@Override
		public int compare(Localizable a, Localizable b)
		{
			return Double.compare(getDistance(loc, a), getDistance(loc, b));
		}

		@Override
		public Localizable getLoc()
		{
			return loc;
		}

		@Override
		public void setLoc(Localizable loc)
		{
			this.loc = loc;
		}

		@Override
		public double getDistance(Localizable o1, Localizable o2)
		{
			Point3D a = o1.getBoundingBox().getCenter(), b = o2.getBoundingBox().getCenter();
			return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
		}
	}

	private static final Verifier<Localizable, Localizable> ALL = (c, e) -> true;

	/**
	 * 400 points spread on a grid (never on a quadrant border), 150 clustered in a small square,
	 * and some boxes of different sizes.
	 */
	private static List<Localizable> population()
	{
		List<Localizable> all = new ArrayList<>();
		for (int i = 0; i < 20; i++)
			for (int j = 0; j < 20; j++)
				all.add(new Point3D(5 * i + 1.3, 5 * j + 1.3, 0));
		for (int k = 0; k < 150; k++)
			all.add(new Point3D(40.01 + (k % 15) * 0.007, 60.01 + (k / 15) * 0.007, k));
		all.add(new BoundingBox(2, 2, 0, 3, 4, 1));
		all.add(new BoundingBox(70.2, 10.2, 0, 80.2, 12.2, 0));
		all.add(new BoundingBox(1, 1, 0, 99, 99, 0));
		return all;
	}

	private static Set<Localizable> bruteForce(List<Localizable> all, Localizable query)
	{
		Set<Localizable> expected = new HashSet<>();
		for (Localizable l : all)
			if (query.getBoundingBox().toExtent().any(l.getBoundingBox().toExtent()))
				expected.add(l);
		return expected;
	}

	@Test
	public void manyItemsSplitTheTreeAndQueriesFindExactlyTheOverlappingOnes()
	{
		List<Localizable> all = population();
		QuadTreeIndex<Localizable> index = new QuadTreeIndex<>(WORLD);
		for (Localizable l : all)
			index.insert(l);

		// Far more than 100 items: the root split, and the cluster forced leaves narrower than 1.
		double narrowest = Double.MAX_VALUE;
		for (Extent leaf : index.showVisitedIndexNodes())
			narrowest = Math.min(narrowest, leaf.getWidth());
		assertTrue(narrowest < 1);

		List<Localizable> queries = Arrays.asList(new Extent(20, 20, 30, 30),
				new BoundingBox(39, 59, 0, 40.5, 60.5, 0), new Point3D(6.3, 6.3, 0), new Point3D(50, 50, 0),
				new Extent(75, 11, 76, 11), new Extent(-10, -10, -5, -5), WORLD);
		for (Localizable q : queries)
		{
			assertEquals(q.toString(), bruteForce(all, q), index.query(q, ALL));
			assertEquals(q.toString(), bruteForce(all, q), index.query2D(q, ALL));
		}

		// The verifier has the final word; it sees each candidate with the queried entity.
		Extent q = new Extent(20, 20, 30, 30);
		Verifier<Localizable, Extent> inside = (c, e) -> e.covers(c.getBoundingBox().toExtent());
		Set<Localizable> expected = bruteForce(all, q);
		expected.remove(all.get(all.size() - 1));
		assertEquals(expected, index.query(q, inside));
		assertEquals(4, expected.size());
	}

	@Test
	public void sizeCountsEveryStoredCopyAndDeleteRemovesThemAll()
	{
		QuadTreeIndex<Localizable> index = new QuadTreeIndex<>(WORLD);
		List<Point3D> points = new ArrayList<>();
		for (int i = 0; i < 101; i++)
			points.add(new Point3D(1.3 + (i % 10) * 9.7, 1.3 + (i / 10) * 9.1, 0));
		for (Point3D p : points)
			index.insert(p);
		assertEquals(101, index.size());

		// After the split a 10x10 box over the centre goes into each of the four quadrants; a box
		// big for the root stays there once.
		BoundingBox centre = new BoundingBox(45, 45, 0, 55, 55, 0);
		BoundingBox big = new BoundingBox(-10, -10, 0, 110, 110, 0);
		index.insert(centre);
		index.insert(big);
		assertEquals(101 + 4 + 1, index.size());

		assertTrue(index.delete(centre));
		assertEquals(101 + 1, index.size());
		assertTrue(index.delete(big));
		assertTrue(index.delete(points.get(55)));
		assertFalse(index.delete(points.get(55)));
		assertFalse(index.delete(new BoundingBox(45, 45, 0, 55, 55, 0)));
		assertEquals(100, index.size());
		Point3D p = points.get(56);
		assertEquals(new HashSet<>(Arrays.asList(p)), index.query(new Point3D(p.getX(), p.getY(), 0), ALL));
		assertTrue(index.query(points.get(55), ALL).isEmpty());
	}

	@Test
	public void showVisitedIndexNodesAndPaintFollowTheSplit()
	{
		QuadTreeIndex<Localizable> index = new QuadTreeIndex<>(WORLD);
		// Before any split the image is one leaf wide and one level high.
		assertEquals(40, index.paint().getWidth());
		index.insert(new Point3D(3, 3, 0));
		assertEquals(Arrays.asList(WORLD), index.showVisitedIndexNodes());
		assertEquals(80, index.paint().getHeight());

		for (int i = 1; i <= 100; i++)
			index.insert(new Point3D(3 + (i % 10) * 9.5, 3 + (i / 10) * 8.9, 0));
		// One split into the four quadrants that share their border lines.
		assertEquals(Arrays.asList(new Extent(0, 0, 50, 50), new Extent(50, 0, 100, 50),
				new Extent(0, 50, 50, 100), new Extent(50, 50, 100, 100)), index.showVisitedIndexNodes());

		// 40 px per leaf wide, 80 px per level high.
		BufferedImage image = index.paint();
		assertEquals(160, image.getWidth());
		assertEquals(80, image.getHeight());
	}

	/**
	 * Splits lose nothing: not what an inner node already holds below, nor what lies outside the
	 * extent.
	 */
	@Test
	public void splitsKeepEveryObject()
	{
		QuadTreeIndex<Localizable> index = new QuadTreeIndex<>(WORLD);
		for (int i = 0; i < 101; i++)
			index.insert(new Point3D(1.3 + (i % 10) * 9.7, 1.3 + (i / 10) * 9.1, 0));
		for (int i = 0; i < 101; i++)
			index.insert(new BoundingBox(-10 - i, -10, 0, 110, 110, 0));
		assertEquals(202, index.size());
		assertEquals(102, index.query(new Point3D(1.3, 1.3, 0), ALL).size());

		// The default root extent is empty: all points lie outside it, before and after the split.
		index = new QuadTreeIndex<>();
		for (int i = 0; i < 102; i++)
			index.insert(new Point3D(10 + i, 10, 0));
		assertEquals(102, index.size());
		assertTrue(index.delete(new Point3D(10, 10, 0)));
	}

	@Test
	public void boundingBoxExtentAndFlush()
	{
		QuadTreeIndex<Localizable> index = new QuadTreeIndex<>();
		Point3D p = new Point3D(20, 30, 0);
		index.insert(p);
		index.setBoundingBox(new BoundingBox(0, 0, -5, 50, 60, 5));
		assertEquals(new Extent(0, 0, 50, 60), index.getExtent());
		assertEquals(new HashSet<>(Arrays.asList(p)), index.query(p, ALL));

		// flush empties the tree and drops the extent.
		index.flush();
		assertEquals(0, index.size());
		assertEquals(new Extent(), index.getExtent());
	}

	@Test
	public void nearestNeighborReturnsTheClosestItems()
	{
		Item a = new Item("a", 10, 10), b = new Item("b", 12, 10), c = new Item("c", 10, 15),
				d = new Item("d", 40, 40), e = new Item("e", 90, 90);
		QuadTreeIndex<Item> index = new QuadTreeIndex<>(WORLD, new Item[] { a, b, c, d, e });
		Distance nnc = new Distance();

		// The search box grows until it holds 2k distinct candidates, not k hits of the nearest.
		assertEquals(new HashSet<>(Arrays.asList(a, b)), index.nearestNeighbor(2, new Point3D(10, 10, 0), nnc));
		assertEquals(new HashSet<>(Arrays.asList(d)), index.nearestNeighbor(1, new Point3D(45, 45, 0), nnc));
		assertEquals(new HashSet<>(Arrays.asList(a, b, c, d, e)),
				index.nearestNeighbor(9, new Point3D(50, 51, 0), nnc));

		// Candidates the comparator ranks equal collapse into one.
		Set<Item> tie = index.nearestNeighbor(2, new Point3D(11, 10, 0), nnc);
		assertEquals(2, tie.size());
		assertTrue(tie.contains(c));

		// The search grows a copy: the probe keeps its own box.
		Item probe = new Item("p", 5, 20);
		assertEquals(new HashSet<>(Arrays.asList(c)), index.nearestNeighbor(1, probe, nnc));
		assertEquals(new BoundingBox(5, 20, 0, 5, 20, 0).toString(), probe.getBoundingBox().toString());
	}

	@Test
	public void onDemandIndexBuffersUntilTheFirstQuery()
	{
		QuadTreeIndex<Localizable> inner = new QuadTreeIndex<>(WORLD);
		OnDemandSpatialIndex<Localizable> index = new OnDemandSpatialIndex<>(inner);
		Point3D p = new Point3D(1, 1, 0), q = new Point3D(2, 2, 0), r = new Point3D(3, 3, 0);
		index.insert(p);
		index.insert(q);
		index.insert(r);
		assertTrue(index.delete(q));
		assertEquals(2, index.size());
		assertEquals(0, inner.size());

		// The first query fills the wrapped index.
		Extent all = new Extent(0, 0, 10, 10);
		assertEquals(new HashSet<>(Arrays.asList(p, r)), index.query(all, ALL));
		assertEquals(2, inner.size());

		// Afterwards every call goes straight through.
		index.insert(q);
		assertEquals(3, inner.size());
		assertTrue(index.delete(p));
		assertEquals(new HashSet<>(Arrays.asList(q, r)), index.query2D(all, ALL));
		assertEquals(2, index.size());

		// flush empties the wrapped index and buffers again.
		index.flush();
		assertEquals(0, inner.size());
		index.insert(p);
		assertEquals(1, index.size());
		assertEquals(0, inner.size());
		index.flush();
		assertEquals(0, index.size());

		// query2D goes to the wrapped index's query2D.
		index = new OnDemandSpatialIndex<>(new QuadTreeIndex<Localizable>(WORLD)
		{
			@Override
			public <L extends Localizable> Set<Localizable> query2D(L loc, Verifier<? super Localizable, L> cv)
			{
				return new HashSet<>();
			}
		});
		index.insert(p);
		assertEquals(new HashSet<>(Arrays.asList(p)), index.query(all, ALL));
		assertTrue(index.query2D(all, ALL).isEmpty());
	}

	@Test
	public void genericIndexItemIsFiledUnderItsBox()
	{
		Object payload = new Object();
		GenericIndexItem item = new GenericIndexItem(payload, new BoundingBox(10, 10, 0, 20, 20, 0));
		QuadTreeIndex<GenericIndexItem> index = new QuadTreeIndex<>(WORLD);
		index.insert(item);

		Set<GenericIndexItem> hits = index.query(new Point3D(20, 15, 0), ALL);
		assertEquals(1, hits.size());
		assertSame(payload, hits.iterator().next().getObject());
		assertTrue(index.query(new Point3D(21, 15, 0), ALL).isEmpty());
	}
}
