package de.calroto.common.metamodel.metadata;

import de.calroto.common.metamodel.Identifiable;
import de.calroto.common.metamodel.metadata.identifier.MetadataName;
import de.calroto.common.metamodel.metadata.items.MetadataItem;
import de.calroto.util.helper.Pair;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An Set containing MetadataItems
 * <p>
 * Maps MetadataNames encoded as String to MetadataItem
 */
public class MetadataSet<T extends MetadataName> implements Serializable,
																											Identifiable,
																											Cloneable
{
	private static final long serialVersionUID = -5202786769959745760L;

	private long uid;

	/**
	 * Keys are masked names from MetadataName.mask(). Every lookup masks its argument, and
	 * getItemNames unmasks the keys back. Two names with the same mask share one entry.
	 */
	protected Map<String, MetadataItem> map;

	/**
	 * Create a new empty MetadataSet
	 */
	public MetadataSet()
	{
		map = new THashMap(2);
	}

	/**
	 * Create a MetadataSet containing a copy of the given metadata
	 * 
	 * @param initialMetadata the metadata map keyed by masked names
	 */
	private MetadataSet(final Map<String, MetadataItem> initialMetadata)
	{
		// Shallow copy: a new map holding the same item objects.
		map = new THashMap(initialMetadata);
	}

	/**
	 * Get the unique identifier of this Set.
	 * @return the uid. No assumption about the value range may be made.
	 */
	@Override
	public long getUid()
	{
		return uid;
	}

	/**
	 * Set the unique identifier. No checks of the validity of this operation
	 * are performed.
	 * @param uid the new uid
	 */
	@Override
	public void setUid(final long uid)
	{
		this.uid = uid;
	}

	/**
	 * Clears the map.
	 */
	public void clear()
	{
		map.clear();
	}

	@Override
	public MetadataSet<T> clone()
	{
		// Built through the private constructor rather than super.clone. The result is always a
		// plain MetadataSet, even for a subclass, and it shares its items and uid with this set.
		final MetadataSet<T> metadataSet = new MetadataSet(map);
		metadataSet.setUid(getUid());
		return metadataSet;
	}

	/**
	 * Check for existence of a specific itemName.
	 * 
	 * @param name
	 *          the ItemName
	 * @return true if contained
	 */
	public boolean containsItem(final MetadataName name)
	{
		return map.containsKey(name.mask());
	}

	public boolean containsItemIgnoreCase(final MetadataName name)
	{
		// Linear scan over all keys.
		final String m = name.mask();
		for (final String s : map.keySet())
			if (s.equalsIgnoreCase(m))
				return true;
		return false;
	}

	/**
	 * Is the map empty?
	 * @return true if empty
	 */
	public boolean isEmpty()
	{
		return map.isEmpty();
	}

	/**
	 * Get the item matching the name.
	 * 
	 * @param name the MetadataName
	 * @return the MetadataItem with the matching name, null otherwise.
	 */
	public MetadataItem get(final MetadataName name)
	{
		// map is null only after setMap(null).
		if (map == null) return null;
		return map.get(name.mask());
	}

	public List<Pair<String, MetadataItem>> getAnyIgnoreCase(final MetadataName name)
	{
		final List<Pair<String, MetadataItem>> result = new ArrayList<Pair<String, MetadataItem>>();
		// Returns null only when map is null; otherwise a list, which is empty when nothing
		// matches.
		if (map == null) return null;
		for (final Map.Entry<String, MetadataItem> entry : map.entrySet())
			if (entry.getKey().equalsIgnoreCase(name.mask()))
			{
				// The pair holds the toString of the unmasked name, not the stored masked key.
				final MetadataName mdname = MetadataName.unmask(entry.getKey());
				result.add(Pair.make(mdname.toString(), entry.getValue()));
			}
		return result;

	}

	/**
	 * Put the item with associated name.
	 * 
	 * @param name
	 *          The MetadataName
	 * @param item
	 *          The MetadataItem to insert
	 */
	public void put(final T name, final MetadataItem item)
	{
		// Because null items are rejected here, a null from get means absence for anything stored
		// through put.
		if ((name == null) || (item == null)) throw new IllegalArgumentException(
				"name and item must not be null");
		map.put(name.mask(), item);
	}

	/**
	 * Remove the item with the given name.
	 * 
	 * @param name
	 *          the name
	 * @return the removed item or null if it was not present
	 */
	public MetadataItem remove(final MetadataName name)
	{
		return map.remove(name.mask());
	}

	protected Map<String, MetadataItem> getMap()
	{
		return map;
	}

	/**
	 * The given map becomes the live backing map without copying, so later changes through either
	 * reference affect this set.
	 */
	protected void setMap(final Map<String, MetadataItem> map)
	{
		this.map = map;
	}

	public Set<T> getItemNames()
	{
		final Set<String> names = map.keySet();
		// A new set is built on each call, so changing it does not change this MetadataSet. Keys
		// that unmask to equal names collapse into one element.
		final Set<T> set = new THashSet();
		for (final String s : names)
			set.add((T) MetadataName.unmask(s));
		return set;
	}
}
