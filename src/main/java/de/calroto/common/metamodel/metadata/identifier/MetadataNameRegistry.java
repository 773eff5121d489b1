/*
 * Keeps a two-way map between MetadataName subclasses and the string ids used by mask and unmask.
 * It is preloaded with the geometric, semantic and set name classes, and every access goes through
 * synchronized static methods that share one lock.
 */
package de.calroto.common.metamodel.metadata.identifier;

import java.util.HashMap;
import java.util.Map;

public class MetadataNameRegistry {

    private static Map<Class<? extends MetadataName>, String> _defaultIds = new HashMap<Class<? extends MetadataName>, String>();
    private static Map<String, Class<? extends MetadataName>> _classes = new HashMap<String, Class<? extends MetadataName>>();

    static {
        registerType(GeometricMetadataName.class, "GeometricMetadataName");
        registerType(SemanticMetadataName.class, "SemanticMetadataName");
        registerType(MetadataSetName.class, "MetadataSetName");
    }

    /**
     * Both checks run before either put, so a class or id that is already taken throws and leaves
     * both maps unchanged and still inverse to each other.
     */
    public static synchronized void registerType(Class<? extends MetadataName> cls, String id) {

        // check if cls is registered once
        if (_defaultIds.containsKey(cls)) {
            throw new IllegalStateException("Class " + cls + " has already " + "been registered");
        }

        // check if id is unique
        if (_classes.containsKey(id)) {
            throw new IllegalStateException("Duplicate identifier " + id + " for class " + cls);
        }

        _defaultIds.put(cls, id);
        _classes.put(id, cls);
    }

    public static synchronized String get(Class<? extends MetadataName> cls) {
        return _defaultIds.get(cls);
    }

    public static synchronized Class<? extends MetadataName> get(String id) {
        return _classes.get(id);
    }
}
