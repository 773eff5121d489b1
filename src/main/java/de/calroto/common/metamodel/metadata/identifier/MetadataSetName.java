/*
 * Names metadata sets such as CityGML or GeoSciML, created as interned constants through the
 * shared MetadataName factory. It adds its own factory, a listing of its well-known names and
 * unmask helpers that cast the decoded name to a set name.
 */
package de.calroto.common.metamodel.metadata.identifier;

import java.util.Set;

public class MetadataSetName extends MetadataName {

    private static final long serialVersionUID = -1254733476062238320L;

    public static final MetadataSetName GENERIC = instance("Generic");
    public static final MetadataSetName CITYGML = instance("CityGML");
    public static final MetadataSetName CITYGMLCORE = instance("CityGMLCore");
    public static final MetadataSetName GEOSCIML = instance("GeoSciML");
    public static final MetadataSetName XPLANGML = instance("XPlanGML");
    public static final MetadataSetName GEOTOOLS = instance("Geotools");
    public static final MetadataSetName XAL = instance("XAL");

    protected MetadataSetName() {
        super();
    }

    MetadataSetName(String name) {
        super(name);
    }

    public static MetadataSetName instance(String id) {
        return MetadataName.instance(MetadataSetName.class, id);
    }

    /**
     * Throws ClassCastException when the masked text decodes to another subclass, for example
     * "SemanticMetadataName:Class".
     */
    public static MetadataSetName unmaskAsSetName(String name) {
        return (MetadataSetName) MetadataName.unmask(name);
    }

    public static Set<String> getWellKnownMetadataNames() {
        return getWellKnownMetadataNames(MetadataSetName.class);
    }

    /**
     * Hides the inherited static unmask for calls made through this class and returns the same
     * cast result as unmaskAsSetName.
     */
    public static MetadataName unmask(String s) {
        return unmaskAsSetName(s);
    }

}
