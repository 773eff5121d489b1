/*
 * Represents a typed metadata name: a non-empty string whose subclass is part of its identity.
 * instance builds a candidate through the subclass's String constructor and passes it through a
 * weak interner, so equal class and text give back one shared object. mask and unmask turn a name
 * into "registeredId:value" text and back through MetadataNameRegistry. The other static methods
 * list a subclass's constant names and look up localized labels.
 */
package de.calroto.common.metamodel.metadata.identifier;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import de.calroto.common.metamodel.internal.Messages;
import de.calroto.util.helper.BlochHashCode;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.Set;

public abstract class MetadataName implements Serializable {

    private static final long serialVersionUID = -6823329733407401994L;

    private String value;

    /**
     * Both interners hold weak references, so canonical strings and names are shared while in use
     * and can be collected afterwards. mdNameInterner finds the existing instance through the
     * equals and hashCode below.
     */
    private static Interner<String> stringInterner = Interners.newWeakInterner();
    private static Interner<MetadataName> mdNameInterner = Interners.newWeakInterner();

    protected MetadataName() {
        super();
    }

    protected MetadataName(String value) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException("null name is not allowed");
        }

        this.value = stringInterner.intern(value);
    }

    protected String getValue() {
        return value;
    }

    protected void setValue(String value) {
        this.value = stringInterner.intern(value);
    }

    @SuppressWarnings("unchecked")
    public static <T extends MetadataName> T instance(Class<T> clazz, String name) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Item name must not be null or empty");
        }

        // intern once
        name = stringInterner.intern(name);

        // now intern MetadataName
        return (T) mdNameInterner.intern(doCreate(clazz, name));
    }

    /**
     * Needs a constructor with one String parameter declared on cls itself. Any failure, such as a
     * subclass without one, comes out as a RuntimeException.
     */
    protected static <T extends MetadataName> T doCreate(Class<T> cls, String id) {
        try {
            Constructor<T> cons = cls.getDeclaredConstructor(String.class);
            return cons.newInstance(id);
        } catch (Exception e) {
            throw new RuntimeException("Could not create MetadataName");
        }
    }

    /**
     * Puts the class's registered id in front of the name, so LEVELOFDETAIL becomes
     * "GeometricMetadataName:LevelOfDetail".
     */
    public static String mask(MetadataName name) {
        String id = MetadataNameRegistry.get(name.getClass());
        return stringInterner.intern(id + ":" + name.toString());
    }

    /**
     * Splits at the first colon only. "SemanticMetadataName:Class" gives id SemanticMetadataName
     * and item Class, which instance then interns, and any text after that colon may hold further
     * colons.
     */
    public static <T extends MetadataName> T unmask(String name) {
        int colon = name.indexOf(':');
        if (colon == -1) {
            throw new IllegalArgumentException("Not a masked MetadataName");
        }

        String id = name.substring(0, colon);
        Class<? extends MetadataName> cls = MetadataNameRegistry.get(id);
        if (cls == null) {
            throw new RuntimeException("Unknown MetadataName class: " + id);
        }

        String itemName = name.substring(colon + 1);
        return (T) instance(cls, itemName);
    }

    public String mask() {
        return mask(this);
    }

    /**
     * Mixes in the class as well as the text, matching equals, so the same text as a semantic name
     * and as a set name counts as two different names.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = BlochHashCode.addFieldToHash(result, this.value);
        result = BlochHashCode.addFieldToHash(result, this.getClass());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (this.getClass() != obj.getClass()) {
            return false;
        }

        MetadataName other = (MetadataName) obj;
        if (!value.equals(other.value)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Collects toString of each static field that can be read from here. Private fields such as
     * serialVersionUID throw on access and are skipped by the empty catch, and null values are
     * skipped too.
     */
    protected static Set<String> getWellKnownMetadataNames(Class<? extends MetadataName> cls) {
        Set<String> strings = new HashSet<String>();
        Field[] fields = cls.getDeclaredFields();
        if (fields == null) {
            return strings;
        }

        for (Field f : fields) {
            if (Modifier.isStatic(f.getModifiers())) {
                Object o = null;
                try {
                    o = f.get(null);
                } catch (Exception e) {
                }

                if (o != null) {
                    strings.add(o.toString());
                }
            }
        }

        return strings;
    }

    /**
     * Falls back to the raw name when the message bundle has no entry for it.
     */
    public static String getLocalizedMetadataName(MetadataName name) {
        try {
            return Messages.getStringStrictly(name.toString());
        } catch (MissingResourceException e) {
            return name.toString();
        }
    }

}
