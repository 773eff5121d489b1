package de.calroto.common.metamodel.metadata;

import de.calroto.common.metamodel.metadata.identifier.MetadataName;
import de.calroto.common.metamodel.metadata.identifier.MetadataSetName;
import de.calroto.common.metamodel.metadata.items.CalendarMetadataItem;
import de.calroto.common.metamodel.metadata.items.DoubleMetadataItem;
import de.calroto.common.metamodel.metadata.items.IntegerMetadataItem;
import de.calroto.common.metamodel.metadata.items.MetadataItem;
import de.calroto.common.metamodel.metadata.items.StringMetadataItem;
import de.calroto.util.helper.Pair;
import de.calroto.util.helper.parser.CalendarParser;
import de.calroto.util.helper.parser.IntegerParser;
import de.calroto.util.helper.parser.ParameterParser;
import de.calroto.util.helper.parser.ParserException;
import de.calroto.util.helper.parser.RealNumberParser;
import de.calroto.util.helper.parser.StringParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helper methods for elegant manipulation of Metadata items and sets
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class Metadata
{

    // Maps an entity's runtime class to its MetadataName class. findMetadataNameType fills it
    // lazily, also for subclasses resolved through a superclass, and nothing here ever clears it.
    private static Map<Class<? extends Metadatable<? extends MetadataName>>, Class<? extends MetadataName>> _metadataNameTypeCache =
            new HashMap<Class<? extends Metadatable<? extends MetadataName>>, Class<? extends MetadataName>>();

    private Metadata()
    {
        /* do not instantiate, prohibited */
    }

    // =================================================
    // MetadataSet management
    // =================================================
    
    /**
     * Retrieve a MetadataSet. If the MetadataSet is not yet available, a new
     * empty set is created for that given id. 
     * 
     * @param entity The Metadatable object from which the MetadataSet is to be retrieved
     * @param setName The set's name
     * @return The set or, if missing, an empty fresh new one
     */
    public static <T extends MetadataName> MetadataSet<T> retrieveSet(Metadatable<T> entity, MetadataSetName setName)
    {
        // A missing set is created and stored on the entity, so this lookup changes the entity.
        // Use getMetadataSet or hasSet when the entity must stay untouched.
        MetadataSet<T> set = entity.getMetadataSet(setName);
        if (set == null)
        {
            set = new MetadataSet<T>();
            entity.putMetadataSet(setName, set);
        }

        return set;
    }

    /**
     * @see #retrieveSet(Metadatable, MetadataSetName)
     */
    public static <T extends MetadataName> MetadataSet<T> retrieveSet(Metadatable<T> entity, String setName)
    {
        // The string becomes a MetadataSetName through MetadataSetName.instance; every String
        // overload in this class does the same.
        return retrieveSet(entity, MetadataSetName.instance(setName));
    }

    /**
     * See {@link Metadatable#hasMetadataSet(MetadataSetName)} 
     * @param entity The Metadatable object
     * @param setName The set's name
     * @return true if a set with the given name is present on entity
     */
    public static <T extends MetadataName> boolean hasSet(Metadatable<T> entity, MetadataSetName setName)
    {
        return entity.hasMetadataSet(setName);
    }

    /**
     * @see #hasSet(Metadatable, MetadataSetName)
     */
    public static <T extends MetadataName> boolean hasSet(Metadatable<T> entity,
                                                          String setName)
    {
        return entity.hasMetadataSet(MetadataSetName.instance(setName));
    }

    /**
     * See {@link Metadatable#removeMetadataSet(MetadataSetName)}
     * @param entity The Metadatable object
     * @param setName The MetadataSetName
     * @return true if the set was removed, false otherwise (e.g. if it was not
     *         present)
     */
    public static <T extends MetadataName> boolean removeSet(Metadatable<T> entity,
                                                             MetadataSetName setName)
    {
        // True only when a non-null set was mapped under the name. Removing an absent set returns
        // false and changes nothing.
        if (entity.removeMetadataSet(setName) != null)
        {
            return true;
        }
        return false;
    }

    /**
     * @see #removeSet(Metadatable, MetadataSetName)
     */
    public static <T extends MetadataName> boolean removeSet(Metadatable<T> entity,
                                                             String setName)
    {
        if (entity.removeMetadataSet(MetadataSetName.instance(setName)) != null)
        {
            return true;
        }
        return false;
    }

    // =================================================
    // Generic 'has' methods
    // =================================================
    
    /**
     * Check existence of an Item with the given name on the given set.
     * 
     * @param entity The Metadatable object
     * @param setName The set's name
     * @param itemName The item's name
     * @return true if present, false otherwise.
     */
    public static <T extends MetadataName> boolean has(Metadatable<? extends T> entity, MetadataSetName setName,
                                                       T itemName)
    {
        MetadataSet<? extends T> set = entity.getMetadataSet(setName);
        if (set == null)
        {
            return false;
        }
        return set.containsItem(itemName);
    }

    // Like has, but the masked item name is compared ignoring case. This scans every key of the
    // set instead of doing one hash lookup.
    public static <T extends MetadataName> boolean hasIgnoreCase(Metadatable<? extends T> entity,
                                                                 MetadataSetName setName, T itemName)
    {
    	MetadataSet<? extends T> set = entity.getMetadataSet(setName);
        if (set == null)
        {
            return false;
        }
        return set.containsItemIgnoreCase(itemName);    	
    }
    
    // True if any set holds at least one item. It builds the item-name set of each set it visits;
    // hasAnyItem answers through isEmpty without building them.
    public static <T extends MetadataName> boolean hasAny(Metadatable<T> entity)
    {
    	for(MetadataSet<T> set : entity.getAllMetadataSets()){
    		if(set.getItemNames().size()>0)
    			return true;
    	}
    	return false;
    }


    /**
     * @see #has(Metadatable, MetadataSetName, MetadataName)
     */
    public static <T extends MetadataName> boolean has(Metadatable<? extends T> entity, String setName,
                                                       T itemName)
    {
        return has(entity, MetadataSetName.instance(setName), itemName);
    }

    /**
     * Look for an Item with some given name on the whole object, not only one
     * set.
     * 
     * @return true if the Item is on at least one set, false otherwise
     */
    public static <T extends MetadataName> boolean hasItemOnAnySet(Metadatable<? extends T> entity,
                                                                   T itemName)
    {
        for (MetadataSet<? extends T> set : entity.getAllMetadataSets())
        {
            if (set.containsItem(itemName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Look for an Item with some given name on the whole object, not only one
     * set.
     * 
     * @return true if the Item is on at least one set, false otherwise
     */
    public static <T extends MetadataName> boolean hasItemOnAnySetIgnoreCase(Metadatable<? extends T> entity,
                                                                             T itemName)
    {
        for (MetadataSet<? extends T> set : entity.getAllMetadataSets())
        {
            if (set.containsItemIgnoreCase(itemName))
            {
                return true;
            }
        }
        return false;
    }

    
    /**
     * Get the set name a specific item is associated with
     * 
     * @return the name of the set containing the given item
     */
    public static <T extends MetadataName> MetadataSetName getSetWithItem(Metadatable<? extends T> entity,
                                                                          T itemName)
    {
        // Returns the first set, in the entity's name iteration order, that holds the item, or
        // null. For MetadataContainer that order is a HashMap's, so with the item in several sets
        // the one returned is unspecified.
        for (MetadataSetName setName : entity.getAllMetadataSetNames())
        {
            // The name comes from the entity itself, so retrieveSet finds an existing set. It
            // creates one only if the entity lists a name whose set is null.
            MetadataSet<? extends T> set = retrieveSet(entity, setName);
            if (set.containsItem(itemName))
            {
                return setName;
            }
        }
        return null;
    }

    /**
     * Get the list of all set names a specific item is associated with
     * 
     * @return the list of the names of the set containing the given item
     */
    public static <T extends MetadataName> List<MetadataSetName> getAllSetsWithItem(Metadatable<? extends T> entity,
                                                                                    T itemName)
    {
        // The list is empty, never null, when no set holds the item.
        List<MetadataSetName> result = new ArrayList<MetadataSetName>();
        for (MetadataSetName setName : entity.getAllMetadataSetNames())
        {
            MetadataSet<? extends T> set = retrieveSet(entity, setName);
            if (set.containsItem(itemName))
            {
                result.add(setName);
            }
        }
        return result;
    }

    public static <T extends MetadataName> boolean hasAnyItem(Metadatable<? extends T> entity)
    {
        for (MetadataSet<? extends T> set : entity.getAllMetadataSets())
        {
            if (!set.isEmpty())
            {
                return true;
            }
        }
        return false;
    }
    
    // =================================================
    // Generic 'put' methods
    // =================================================

    /**
     * Put data with the given name into the given set.
     * 
     * @param entity The Metadatable object
     * @param setName The set's name
     * @param itemName The item's name
     * @param item The MetadataItem
     */
    public static <T extends MetadataName> void put(Metadatable<T> entity, MetadataSetName setName,
                                                    T itemName, MetadataItem item)
    {
        // The set is first created on the entity if it does not exist yet, so put never fails for
        // a missing set.
        MetadataSet<T> set = retrieveSet(entity, setName);
        set.put(itemName, item);
    }

    /**
     * @see #put(Metadatable, MetadataSetName, MetadataName, MetadataItem)
     */
    public static <T extends MetadataName> void put(Metadatable<T> entity, String setName,
                                                    T itemName, MetadataItem item)
    {
        put(entity, MetadataSetName.instance(setName), itemName, item);
    }

    /**
     * See {@link MetadataSet#put(MetadataName, MetadataItem)}
     * 
     * @param set The metadata set
     * @param itemName The itemName
     * @param item The MetadataItem to insert
     */
    public static <T extends MetadataName> void put(MetadataSet<T> set, T itemName, MetadataItem item)
    {
        set.put(itemName, item);
    }

    // =================================================
    // Generic 'get' methods
    // =================================================
    
    /**
     * See {@link MetadataSet#get(MetadataName)}
     * 
     * @param set The metadata set
     * @param itemName The itemName
     * @return the MetadataItem or null if it doesn't exist
     */
    public static <T extends MetadataName> MetadataItem get(MetadataSet<? extends T> set,
                                                            T itemName)
    {
        return set.get(itemName);
    }

    /**
     * Get data with given itemName from the given set.
     * 
     * @param entity The Metadatable object
     * @param setName The set's name
     * @param itemName The item's name
     * @return the MetadataItem or null if the set or item doesn't exist
     */
    public static <T extends MetadataName> MetadataItem get(Metadatable<? extends T> entity,
                                                            MetadataSetName setName,
                                                            T itemName)
    {
        MetadataSet<? extends T> set = entity.getMetadataSet(setName);
        if (set == null)
        {
            return null;
        }

        return set.get(itemName);
    }

    // =================================================
    // Generic 'any' methods
    // =================================================

    /**
     * Get the matching Item on the whole object. All other methods with the
     * 'any' postfix behave comparably.
     * <p>
     * <b>This should be used with extreme care. The general access, using a
     * setname, of an item is preferred.</b>
     * 
     * @param entity         The Metadatable object
     * @param itemName      The item's name
     * @return the first matching MetadataItem or null if found none
     */
    public static <T extends MetadataName> MetadataItem getAny(Metadatable<? extends T> entity,
                                                               String itemName)
    {
        // The String is converted into the entity's own MetadataName type, which is found
        // reflectively. This throws RuntimeException if that type cannot be determined; see
        // findMetadataNameType.
        Class<? extends T> nameClass = findMetadataNameType(entity);
        T mn = MetadataName.instance(nameClass, itemName);
        return getAny(entity, mn);
    }

    /**
     * @see {@link #getAny(Metadatable, String)}
     */
    public static <T extends MetadataName> MetadataItem getAny(Metadatable<? extends T> entity,
                                                               T itemName)
    {
        // The cast picks the MetadataSetName overload. A bare null would match both the
        // MetadataSetName and the String overload and would not compile.
        return getAny(entity, (MetadataSetName) null, itemName);
    }

    /**
     * Get the matching Item on the whole object, trying a set first. All other
     * methods with the 'any' postfix behave comparably.
     * 
     * @param entity         The Metadatable object
     * @param setName       A specific setName
     * @param itemName      The item's name
     * @return the MetadataItem or null if it doesn't exist
     */
    public static <T extends MetadataName> MetadataItem getAny(Metadatable<? extends T> entity,
                                                               MetadataSetName setName, T itemName)
    {
        // The named set is tried first, then every set. A null setName, a missing set or a missing
        // item all fall through to the full scan, which visits the named set again.
        if (setName != null)
        {
            MetadataSet<? extends T> set = entity.getMetadataSet(setName);
            if (set != null)
            {
                MetadataItem result = set.get(itemName);
                if (result != null)
                {
                    return result;
                }
            }
        }
        // The first set in getAllMetadataSets order that contains the name wins. For a
        // HashMap-backed container that order is unspecified.
        for (MetadataSet<? extends T> set : entity.getAllMetadataSets())
        {
            if (set.containsItem(itemName))
            {
                return set.get(itemName);
            }
        }
        return null;
    }

    // Returns (unmasked name, item) pairs for every key equal to the masked name ignoring case.
    // Across all sets the same name may appear several times: once per set and once per case
    // variant.
    public static <T extends MetadataName> List<Pair<String, MetadataItem>> getAnyIgnoreCase(Metadatable<? extends T> entity,
                                                                                             MetadataSetName setName,
                                                                                             T itemName)
    {
        if (setName != null)
        {
            MetadataSet<? extends T> set = entity.getMetadataSet(setName);
            if (set != null)
            {
                List<Pair<String, MetadataItem>> result = set.getAnyIgnoreCase(itemName);
                if (result != null)
                {
                    return result;
                }
            }
        }
        List<Pair<String, MetadataItem>> result = new ArrayList<Pair<String, MetadataItem>>();
        for (MetadataSet<? extends T> set : entity.getAllMetadataSets())
        {
            result.addAll(set.getAnyIgnoreCase(itemName));
        }
        return result;
    }

    /**
     * @see #getAny(Metadatable, MetadataSetName, MetadataName)
     */
    public static <T extends MetadataName> MetadataItem getAny(Metadatable<? extends T> entity,
                                                               String setName, T itemName)
    {
        return getAny(entity, MetadataSetName.instance(setName), itemName);
    }

    /**
     * Get the matching Item on the whole object, if its dynamic type matches, a
     * given class. Otherwise null is returned.
     * 
     * @param entity          The Metadatable object
     * @param itemName       The item's name
     * @param type           The class, the dynamic class must be assignable
     *                       from
     * @return the MetadataItem or null if it doesn't exist
     */
    public static <T extends MetadataName, U extends MetadataItem> U getAnyTyped(Metadatable<? extends T> entity,
                                                                                 String itemName,
                                                                                 Class<U> type)
    {
        Class<? extends T> nameClass = findMetadataNameType(entity);
        T mn = MetadataName.instance(nameClass, itemName);
        return getAnyTyped(entity, mn, type);
    }

    /**
     * @see #getAnyTyped(Metadatable, String, Class)
     */
    public static <T extends MetadataName, U extends MetadataItem> U getAnyTyped(Metadatable<? extends T> entity,
                                                                                 T itemName,
                                                                                 Class<U> type)
    {
        return getAnyTyped(entity, null, itemName, type);
    }

    /**
     * Get the matching Item on the whole object, if its dynamic type matches, a
     * given class. Otherwise null is returned.
     * 
     * @param entity          The Metadatable object
     * @param setName        A specific setName
     * @param itemName       The item's name
     * @param type           The class, the dynamic class must be assignable
     *                       from
     * @return the MetadataItem or null if it doesn't exist or has the wrong
     *         type
     */
    public static <T extends MetadataName, U extends MetadataItem> U getAnyTyped(Metadatable<? extends T> entity,
                                                                                 MetadataSetName setName,
                                                                                 T itemName,
                                                                                 Class<U> type)
    {
        // Like getAny, but an item whose class is neither type nor a subclass of it is skipped,
        // not returned.
        if (setName != null)
        {
            MetadataSet<? extends T> set = entity.getMetadataSet(setName);
            if (set != null)
            {
                MetadataItem result = set.get(itemName);
                if (result != null)
                {
                    if (type.isAssignableFrom(result.getClass()))
                    {
                        return (U) result;
                    }
                }
            }
        }
        // An item with the right name but the wrong class does not stop the scan. The result is
        // the first item of a fitting class, possibly from a later set than the first item of that
        // name.
        for (MetadataSet<? extends T> set : entity.getAllMetadataSets())
        {
            if (set.containsItem(itemName))
            {
                MetadataItem item = set.get(itemName);
                if (type.isAssignableFrom(item.getClass()))
                {
                    return (U) item;
                }
            }
        }
        return null;
    }

    // =================================================
    // Generic 'parse' methods
    // =================================================

    private static Map<Class<? extends MetadataItem>, ParameterParser> _parserForItemType =
            new HashMap<Class<? extends MetadataItem>, ParameterParser>();

    // Parsers are looked up by exact item class, so only these four types can be parsed; a
    // subclass of one of them gets "no parser found". A new item type needs an entry here plus a
    // branch in parseItem and in createEmptyItem.
    static
    {
        _parserForItemType.put(StringMetadataItem.class, StringParser.emptyAcceptingParser);
        _parserForItemType.put(IntegerMetadataItem.class, IntegerParser.negativeAcceptingInstance);
        _parserForItemType.put(DoubleMetadataItem.class, RealNumberParser.instance);
        _parserForItemType.put(CalendarMetadataItem.class, CalendarParser.instance);
    }

    /**
     * Parse an item value from string. The item type is specified.
     * 
     * @throws ParserException
     *             if parsing failed
     */
    public static <U extends MetadataItem> U parseItem(Class<U> type, String value) throws ParserException
    {
        ParameterParser p = _parserForItemType.get(type);
        if (p == null)
        {
            throw new ParserException("no parser found for " + type.getCanonicalName());
        }
        // A null parse result counts as a failure, just like a thrown ParserException.
        Object parsed = p.parse(value);
        if (parsed == null)
        {
            throw new ParserException("Metadata parsing failed with null result");
        }
        /* the following code could be done more elegantly with subclasses
         * of the parsers... */
        if (type == StringMetadataItem.class)
        {
            return (U) new StringMetadataItem((String) parsed);
        }
        else if (type == IntegerMetadataItem.class)
        {
            // Each cast must match what the parser registered above returns: String, Integer,
            // Double or Calendar. A mismatch raises ClassCastException instead of ParserException.
            return (U) IntegerMetadataItem.valueOf((Integer) parsed);
        }
        else if (type == DoubleMetadataItem.class)
        {
            return (U) new DoubleMetadataItem(((Double) parsed).doubleValue());
        }
        else if (type == CalendarMetadataItem.class)
        {
            return (U) new CalendarMetadataItem((Calendar) parsed);
        }
        // Reached only when a parser is registered for a class that has no branch here.
        throw new ParserException("Metadata parser doesn't know the metadata type requested");
    }

    /**
     * Create an empty item of the given type.
     * 
     * @param type The item's type class
     * @return an empty instance of item's type class
     * @throws ParserException
     *             if creation failed
     */
    public static <U extends MetadataItem> U createEmptyItem(Class<U> type) throws ParserException
    {
        /* the following code could be done more elegantly with subclasses
         * of the parsers... */
        if (type == StringMetadataItem.class)
        {
            // The empty values are "", 0, a default DoubleMetadataItem and a CalendarMetadataItem
            // holding null. Any other class throws ParserException, including subclasses of these
            // four.
            return (U) new StringMetadataItem("");
        }
        else if (type == IntegerMetadataItem.class)
        {
            return (U) IntegerMetadataItem.valueOf(0);
        }
        else if (type == DoubleMetadataItem.class)
        {
            return (U) new DoubleMetadataItem();
        }
        else if (type == CalendarMetadataItem.class)
        {
            return (U) new CalendarMetadataItem(null);
        }
        throw new ParserException("Metadata parser doesn't know the metadata type requested");
    }

    // =================================================
    // Generic 'parse any' methods
    // =================================================

    /**
     * Get the Item matching itemName. If its dynamic type doesn't match, try
     * to convert it. All other methods with the 'anyParsed' postfix behave
     * comparably.
     * <p>
     * <b>This should be used with extreme care. 
     * The general access, using a setname, of an element is preferred.</b> 
     * 
     * @param entity          The Metadatable object
     * @param itemName       The item's name
     * @param type           The type class
     * @return the MetadataItem or null if it doesn't exist.
     * @throws ParserException
     *             if parsing was attempted, but failed
     */
    public static <T extends MetadataName,U extends MetadataItem> U getAnyParsed(Metadatable<? extends T> entity,
                                                                                 String itemName,
                                                                                 Class<U> type) throws ParserException
    {
        Class<? extends T> nameClass = findMetadataNameType(entity);
        T mn = MetadataName.instance(nameClass, itemName);
        return getAnyParsed(entity, mn, type);
    }

    /**
     * Get the matching Item on the object. If its dynamic type doesn't match,
     * try to convert it.
     * 
     * @param entity          The Metadatable object
     * @param itemName       The item's name
     * @param type           The type class
     * @return the MetadataItem or null if it doesn't exist.
     * @throws ParserException
     *             if parsing was attempted, but failed
     */
    public static <T extends MetadataName,U extends MetadataItem> U getAnyParsed(Metadatable<? extends T> entity,
                                                                                 T itemName,
                                                                                 Class<U> type) throws ParserException
    {
        return getAnyParsed(entity, (MetadataSetName) null, itemName, type);
    }

    /**
     * Get the matching Item on the whole object. If its dynamic type doesn't
     * match, try to convert it.
     * 
     * @param entity          The Metadatable object
     * @param setName        A specific setName, tried first
     * @param itemName       The item's name
     * @param type           The type class
     * @return the MetadataItem or null if it doesn't exist.
     * @throws ParserException
     *             if parsing was attempted, but failed
     */
    public static <T extends MetadataName, U extends MetadataItem> U getAnyParsed(Metadatable<? extends T> entity,
                                                                                  MetadataSetName setName,
                                                                                  T itemName,
                                                                                  Class<U> type) throws ParserException
    {
        // A stored item that already has a fitting class is returned as is, without parsing.
        U compat = getAnyTyped(entity, setName, itemName, type);
        if (compat != null)
        {
            return compat;
        }

        /* No item of suitable type exists, but maybe we could create one 
          from an item of other type. For this, we get a String
          representation of the other item. */
        MetadataItem surrogate = getAny(entity, setName, itemName);
        if (surrogate != null)
        {
            // The other item is converted through its toString text, so conversion works only if
            // the parser for type accepts that text; otherwise ParserException propagates. The
            // search order is the same as getAny's, so the item converted is the first one with
            // that name, whatever its class.
            return parseItem(type, surrogate.toString());
        }
        // null means the name exists in no set at all. An item that is found but cannot be
        // converted throws instead.
        return null;
    }

    /**
     * @see #getAnyParsed(Metadatable, MetadataSetName, MetadataName, Class)
     */
    public static <T extends MetadataName, U extends MetadataItem> U getAnyParsed(Metadatable<? extends T> entity,
                                                                                  String setName, T itemName,
                                                                                  Class<U> type) throws ParserException
    {
        return getAnyParsed(entity, MetadataSetName.instance(setName), itemName, type);
    }

    // =================================================
    // Generic 'remove' methods
    // =================================================

    /**
     * See {@link MetadataSet#remove(MetadataName)}
     * 
     * @param entity The entity containing a set with the given name
     * @param setName The set to access
     * @param itemName The item to remove
     * @return The item removed or null if already not present
     */
    public static <T extends MetadataName> MetadataItem remove(Metadatable<? extends T> entity,
                                                               MetadataSetName setName, T itemName)
    {
        // A missing set yields null and is not created, unlike in put.
        MetadataSet<? extends T> set = entity.getMetadataSet(setName);
        if (set == null)
        {
            return null;
        }

        return set.remove(itemName);
    }

    /**
     * @see #remove(Metadatable, MetadataSetName, MetadataName)
     */
    public static <T extends MetadataName> MetadataItem remove(Metadatable<? extends T> entity,
                                                               String setName, T itemName)
    {
        return remove(entity, MetadataSetName.instance(setName), itemName);
    }

    /**
     * See {@link MetadataSet#remove(MetadataName)}
     * 
     * @param set The metadata set
     * @param itemName The item to remove
     * @return The item removed or null if was already not present
     */
    public static <T extends MetadataName> MetadataItem remove(MetadataSet<? extends T> set,
                                                               T itemName)
    {
        return set.remove(itemName);
    }

    /**
     * Clear or remove all elements from a Metadatable object
     * @param <T> the object's MetadataName type parameter
     * @param entity the Metadatable object
     */
    public static <T extends MetadataName> void clear(Metadatable<T> entity)
    {
        /* iterate over a copy of the names, so that removing sets does not
         * disturb the iteration */
        Collection<MetadataSetName> names = new ArrayList<MetadataSetName>(entity.getAllMetadataSetNames());
        for (MetadataSetName name : names)
        {
            entity.removeMetadataSet(name);
        }
    }

    /**
     * Copies all entries from the src object into the destination object. The
     * entries will have the same names or will be added to sets with same names
     * but will not be removed if already present. 
     * 
     * @param <T> the object's MetadataName type parameter
     * @param src the source object (copy from)
     * @param dst the destination object (copy into)
     */
    public static <T extends MetadataName> void copy(Metadatable<T> src, Metadatable<T> dst)
    {
        // Items are put by reference, so src and dst then share the same MetadataItem objects.
        // Items of the same name already in dst are overwritten; other dst items and sets stay.
        Collection<MetadataSetName> setNames = src.getAllMetadataSetNames();
        for (MetadataSetName setName : setNames)
        {
            MetadataSet<T> set = src.getMetadataSet(setName);
            Set<T> itemNames = set.getItemNames();
            for (T itemName : itemNames)
            {
                MetadataItem item = set.get(itemName);
                // put creates any set that is missing on dst.
                put(dst, setName, itemName, item);
            }
        }
    }

    /**
     * Copies all Entries into each set from the src object into the destination object. The
     * entries will have the same names or will be added to sets with same names
     * but will not be removed if already present. 
     * 
     * @param <T> the object's MetadataName type parameter
     * @param src the source object (copy from)
     * @param dst the destination object (copy into)
     */
    public static <T extends MetadataName> void copyIfNotEmpty(Metadatable<T> src, Metadatable<T> dst)
    {
        Collection<MetadataSetName> setNames = src.getAllMetadataSetNames();
        for (MetadataSetName setName : setNames)
        {
            MetadataSet<T> set = src.getMetadataSet(setName);
            Set<T> itemNames = set.getItemNames();
            for (T itemName : itemNames)
            {
                MetadataItem item = set.get(itemName);
                /* Only add the item if item is not empty (or if it is not in the target) */
                if (!has(dst, setName, itemName) || !item.isEmpty())
                {
                    put(dst, setName, itemName, item);
                }
            }
        }
    }

    /**
     * Create a copy of all sets of the source object inside the destination object.
     * 
     * The content of the copy of a set is identical to the original, but
     * unlike in the {@link #copy} method the new elements are inserted into a
     * different Set. The content of src remains unmodified.
     * 
     * @param <T> the object's MetadataName type parameter
     * @param src the source object (copy from)
     * @param dst the destination object (copy into)
     */
    public static <T extends MetadataName> void copySets(Metadatable<T> src, Metadatable<T> dst)

    {
        Collection<MetadataSetName> setNames = src.getAllMetadataSetNames();
        for (MetadataSetName setName : setNames)
        {
            MetadataSet<T> set = src.getMetadataSet(setName);
            // Each set is cloned with a new map, the same items and the same uid. The clone
            // replaces any dst set of that name as a whole, whereas copy merges item by item.
            dst.putMetadataSet(setName, set.clone());
        }
    }

    /**
     * Retrieves the metadata name type, i.e. the class that implements
     * MetadataName and that is used by the given Metadatable object. This works
     * reflectively by analyzing the type parameters of Metadatable interface
     * occurrences. If found for the given class, only a reference access is made.
     * For the first occurrence, the direct or indirect super classes and
     * interfaces are sequentially searched. The reflective search is expensive
     * but the cache needs only be filled once.
     * 
     * @param <T>
     * @param entity
     * @return the Class implementing MetadataName
     * @throws RuntimeException if the required metadata could not be retrieved
     *            in an appropriate Metadatable type parameter occurrence
     */
    public static <T extends MetadataName> Class<T> findMetadataNameType(Metadatable<T> entity)
    {
        // The search starts at the entity's runtime class, so each subclass gets its own cache
        // entry.
        return findMetadataNameType(entity, (Class<? extends Metadatable<T>>) entity.getClass());
    }

    private static <T extends MetadataName> Class<T> findMetadataNameType(Metadatable<T> entity,
                                                                          Class<? extends Metadatable<T>> cls)
    {
        // On a cache hit, repeated lookups for the same class skip reflection.
        Class<? extends MetadataName> result = _metadataNameTypeCache.get(cls);
        if (result != null)
        {
            return (Class<T>) result;
        }
        // The name type is read only from an implements clause naming Metadatable, or a
        // subinterface of it, with a concrete class argument on this class or a superclass. Type
        // arguments given through extends, e.g. class Foo extends MetadataContainer<Bar>, are not
        // inspected, because the walk below uses getSuperclass.
        Type[] types = cls.getGenericInterfaces();
        for (Type t : types)
        {
            if (t instanceof ParameterizedType)
            {
                ParameterizedType pt = (ParameterizedType) t;
                Type rawType = pt.getRawType();
                Type args[] = pt.getActualTypeArguments();
                if ((rawType instanceof Class) && Metadatable.class.isAssignableFrom((Class<?>) rawType))
                {
                    // A type variable or wildcard argument, as in MetadataContainer<T> implements
                    // Metadatable<T>, is not a Class and is skipped.
                    if ((args.length == 1) && (args[0] instanceof Class)
                        && MetadataName.class.isAssignableFrom((Class<?>) args[0]))
                    {
                        Class<T> r = (Class<T>) args[0];
                        _metadataNameTypeCache.put(cls, r);
                        return r;
                    }
                }
            }
        }
        // The recursion climbs only while the superclass still implements Metadatable.
        Class<?> sc = cls.getSuperclass();        
        if (Metadatable.class.isAssignableFrom(sc))
        {
            Class<T> r = findMetadataNameType(entity, (Class<? extends Metadatable<T>>) sc);
            // A result found on a superclass is cached under the subclass too.
            _metadataNameTypeCache.put(cls, r);
            return r;
        }
        // For example, a plain MetadataContainer instance ends here, because its only interface
        // argument is the type variable T.
        throw new RuntimeException("Could not get MetadataName type from Metadatable object: " + entity);
    }
    
    /**
     * Compute the common metadata name type of various Metadatable
     * objects.
     * 
     * @param entities the collection of entities
     * @return the single common MetadataName type or null, if the entity
     *         collection is empty or two different name types occur.
     */
    public static Class<? extends MetadataName> findCommonMetadataNameType(Collection<Metadatable<? extends MetadataName>> entities)
    {
        Class<? extends MetadataName> result = null;
        for (Metadatable<? extends MetadataName> entity : entities)
        {
            // May throw RuntimeException, as findMetadataNameType does.
            Class<? extends MetadataName> t = findMetadataNameType(entity);
            if (result == null)
            {
                result = t;
            }
            else if (result != t)
            {
                // Classes are compared by identity, and the first differing type returns null at
                // once.
                return null;
            }
        }
        // Also null for an empty collection.
        return result;
    }
}
