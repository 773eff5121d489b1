package de.calroto.common.metamodel.metadata;

import de.calroto.common.metamodel.metadata.identifier.MetadataName;
import de.calroto.common.metamodel.metadata.identifier.MetadataSetName;

import java.util.Collection;
import java.util.Set;

/**
 * A Metadatable object is capable of holding MetadataSets.
 * 
 * @param <T> the object's MetadataName type parameter, i.e. the implementing class
 */
public interface Metadatable<T extends MetadataName>
{
    /**
     * Does a metadata set with the given name exist on the object?
     * @param setName the set's name
     * @return true if a set with the given name exists
     */
    boolean hasMetadataSet(MetadataSetName setName);

    /**
     * Get the metadata set for the given setName
     * @param setName the MetadataSetName
     * @return the retrieved set or null if none with given setName exists
     */
    MetadataSet<T> getMetadataSet(MetadataSetName setName);

    /**
     * Put/Replace metadata set
     * @param setName          the MetadataSetName 
     * @param set              the MetadataSet object
     * @return an previous object for given setName or null 
     */
    MetadataSet<T> putMetadataSet(MetadataSetName setName, MetadataSet<T> set);

    /**
     * Remove metadata set
     * @param setName          the MetadataSetName
     * @return the removed set or null if none was present
     */
    MetadataSet<T> removeMetadataSet(MetadataSetName setName);

    /**
     * Get all metadata sets handled by this object.
     * @return all metadata sets
     */
    Collection<? extends MetadataSet<T>> getAllMetadataSets();

    /**
     * Get all MetadataSet names handled by this object.
     * @return all metadata set names
     */
    Set<MetadataSetName> getAllMetadataSetNames();
}
