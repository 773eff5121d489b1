/*
 * Stores named metadata sets in a hash map keyed by set name and answers each Metadatable call by
 * delegating to that one map. The static helpers in Metadata reach it only through these interface
 * methods; for example, retrieveSet creates and stores an empty set the first time a name is used.
 * The collections returned for all sets and all set names are live views of the map, so removing
 * sets while iterating needs a copy, as Metadata.clear makes.
 */
package de.calroto.common.metamodel.metadata;

import de.calroto.common.metamodel.metadata.identifier.MetadataName;
import de.calroto.common.metamodel.metadata.identifier.MetadataSetName;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A container for sets of MetadataItems
 * <p>
 * This is the prototypic standalone implementation of a read/writable
 * {@link Metadatable}.
 * </p>
 * 
 * @param <T> the MetadataName type
 */
public class MetadataContainer<T extends MetadataName> implements Metadatable<T>, Serializable
{
    private static final long serialVersionUID = -6274418433744966363L;

    /**
     * HashMap gives no order, so the order in which sets and set names are iterated is
     * unspecified.
     */
    Map<MetadataSetName, MetadataSet<T>> map = new HashMap<MetadataSetName, MetadataSet<T>>();

    /**
     * Clears the map.
     */
    public void clear()
    {
        map.clear();
    }

    /* (non-Javadoc)
     * @see de.calroto.common.metamodel.metadata.Metadatable#hasMetadataSet(de.calroto.common.metamodel.metadata.identifier.MetadataSetName)
     */
    @Override
    public boolean hasMetadataSet(MetadataSetName setId)
    {
        return map.containsKey(setId);
    }

    /* (non-Javadoc)
     * @see de.calroto.common.metamodel.metadata.Metadatable#getMetadataSet(de.calroto.common.metamodel.metadata.identifier.MetadataSetName)
     */
    @Override
    public MetadataSet<T> getMetadataSet(MetadataSetName setId)
    {
        // Null here means no set under that name, which Metadata.retrieveSet uses to decide to
        // create one.
        return map.get(setId);
    }

    /* (non-Javadoc)
     * @see de.calroto.common.metamodel.metadata.Metadatable#putMetadataSet(de.calroto.common.metamodel.metadata.identifier.MetadataSetName, de.calroto.common.metamodel.metadata.MetadataSet)
     */
    @Override
    public MetadataSet<T> putMetadataSet(MetadataSetName setId, MetadataSet<T> set)
    {
        // Replaces any set already stored under the same name and returns that replaced set, or
        // null if there was none.
        return map.put(setId, set);
    }

    /* (non-Javadoc)
     * @see de.calroto.common.metamodel.metadata.Metadatable#removeMetadataSet(de.calroto.common.metamodel.metadata.identifier.MetadataSetName)
     */
    @Override
    public MetadataSet<T> removeMetadataSet(MetadataSetName setId)
    {
        return map.remove(setId);
    }

    /* (non-Javadoc)
     * @see de.calroto.common.metamodel.metadata.Metadatable#getAllMetadataSets()
     */
    @Override
    public Collection<MetadataSet<T>> getAllMetadataSets()
    {
        return map.values();
    }

    /* (non-Javadoc)
     * @see de.calroto.common.metamodel.metadata.Metadatable#getAllMetadataSetNames()
     */
    @Override
    public Set<MetadataSetName> getAllMetadataSetNames()
    {
        return map.keySet();
    }
}
