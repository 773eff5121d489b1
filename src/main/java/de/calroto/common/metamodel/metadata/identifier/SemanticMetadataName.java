package de.calroto.common.metamodel.metadata.identifier;

import java.util.Set;

/**
 * Defines all valid identifiers of SemanticMetadataItems
 */
public class SemanticMetadataName extends MetadataName {

    /**
     * Keep this unchanged while stored serialized names must stay readable. Changing it makes
     * older serialized forms fail to load.
     */
    private static final long serialVersionUID = -3164039426132986434L;

    /**
     * Default constructor
     *
     * @param name the object name, e.g. "Building Height", must be unique
     */
    SemanticMetadataName(String name) {
        // Rejects null and empty names. Duplicates are not an error, because instance hands back
        // the existing equal object.
        super(name);
    }

    /**
     * Calling this initializes the class first, so the constants below are already in the interner
     * and instance("FeatureType") returns FEATURETYPE itself. Other names give a new object, which
     * stays canonical only while it is strongly referenced.
     */
    public static SemanticMetadataName instance(String name) {
        return MetadataName.instance(SemanticMetadataName.class, name);
    }

    /**
     * Returns the values of the public constants, e.g. "FeatureType" and "CreationDate". It is a
     * set, so the order is not defined.
     */
    public static Set<String> getWellKnownMetadataNames() {
        return getWellKnownMetadataNames(SemanticMetadataName.class);
    }

    /**
     * Title: Erstellungsdatum Gemaesjena reicht jahr, Datum braucht einen Moment, um durch die API zu kommen.<br/><br/>
     * <p/>
     * Default: "01.01.1970"<br/>
     * Valuetype: Date<br/>
     * unbounded: false<br/>
     * Related Object Definition: <br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName CREATIONDATE = instance("CreationDate");

    /**
     * Title: Datum der Objektaufnahme<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: Date<br/>
     * unbounded: false<br/>
     * Related Object Definition: <br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName TERMINATIONDATE = instance("TerminationDate");

    /**
     * Title: Ortsname auf Coreebene in XAL<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: String<br/>
     * unbounded: false<br/>
     * Related Object Definition: XAL<br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName CORENAME = instance("CoreName");

    /**
     * Title: Ortsname auf Landesebene in XAL<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: String<br/>
     * unbounded: false<br/>
     * Related Object Definition: XAL<br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName COUNTRYNAME = instance("CountryName");

    /**
     * Title: Ortsname auf Lokaliname in XAL<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: String<br/>
     * unbounded: false<br/>
     * Related Object Definition: XAL<br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName LOCALITYNAME = instance("LocalityName");

    /**
     * Title: Hausnummer gemaes XAL<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: String<br/>
     * unbounded: false<br/>
     * Related Object Definition: XAL<br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName THOROUGHFARENUMBER = instance("ThoroughfareNumber");

    /**
     * Title: Strassenname gemaes XAL<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: String<br/>
     * unbounded: false<br/>
     * Related Object Definition: XAL<br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName THOROUGHFARENAME = instance("ThoroughfareName");

    /**
     * Title: Postleitzahl gemaes XAL<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: String<br/>
     * unbounded: false<br/>
     * Related Object Definition: XAL<br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName POSTALCODENUMBER = instance("PostalCodeNumber");

    /**
     * Title: Klasse, zu der das Objekt aufgrund seiner Nutzung gehoert (AttributKlasse_Klasse) <br/><br/>
     * <p/>
     * <p/>
     * Default: "0000"<br/>
     * Valuetype: Integer<br/>
     * unbounded: False<br/>
     * Related Object Definition: <br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName CLASS = instance("Class");

    /**
     * Title: Funktion<br/><br/>
     * <p/>
     * Default: "0000"<br/>
     * Valuetype: Integer<br/>
     * unbounded: False<br/>
     * Related Object Definition: <br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName FUNCTION = instance("Function");

    /**
     * Title: Hauptnutzung<br/><br/>
     * <p/>
     * Default: "0000000000"<br/>
     * Valuetype: Integer<br/>
     * unbounded: False<br/>
     * Related Object Definition: <br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName USAGE = instance("Usage");

    /**
     * Title: Baujahr des Objekts <br/><br/>
     * <p/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: Integer<br/>
     * unbounded: False<br/>
     * Related Object Definition: <br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName YEAROFCONSTRUCTION = instance("YearOfConstruction");

    /**
     * Title: Abbruchjahr<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: Integer<br/>
     * unbounded: False<br/>
     * Related Object Definition: <br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName YEAROFDEMOLITION = instance("YearOfDemolition");

    /**
     * Title: Dachart<br/><br/>
     * <p/>
     * Default: "9000"<br/>
     * Valuetype: Integer<br/>
     * unbounded: False<br/>
     * Related Object Definition: <br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName ROOFTYPE = instance("RoofType");

    /**
     * Title: Gemessene Gebaeudehoehe; die Maximalhoehe  ab Gelaende (Oberkante First) in m<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: Double<br/>
     * unbounded: false<br/>
     * Related Object Definition: <br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName MEASUREDHEIGHT = instance("MeasuredHeight");

    /**
     * Title: Anzahl der Vollgeschosse oberirdisch<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: Int<br/>
     * unbounded: false<br/>
     * Related Object Definition: <br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName STOREYSABOVEGROUND = instance("StoreysAboveGround");

    /**
     * Title: Anzahl der Vollgeschosse unterirdisch<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: Int<br/>
     * unbounded: false<br/>
     * Related Object Definition: <br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName STOREYSBELOWGROUND = instance("StoreysBelowGround");

    /**
     * Title: Hoehen der oberirdischen Stockwerke<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: Double<br/>
     * Suffix: m<br/>
     * unbounded: true<br/>
     * Related Object Definition: CityGML 2.0<br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName STOREYHEIGHTSABOVEGROUND = instance("StoreyHeightsAboveGround");

    /**
     * Title: Hoehen der unterirdischen Stockwerke<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: Double<br/>
     * Suffix: m<br/>
     * unbounded: true<br/>
     * Related Object Definition: CityGML 2.0<br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName STOREYHEIGHTSBELOWGROUND = instance("StoreyHeightsBelowGround");

    /**
     * Title: Beschreibt den Typ des Features. Das kann grob sein, wie z.B. Gebaeudeteil oder
     * die ganze Automatennummernliste, aber auch spezifischer. Der Wert muss nicht aus
     * einer wohldefinierten Liste stammen. Wenn vorhanden, soll er allerdings sinnvoll sein im Kontext der
     * Gesamtanwendung. Generell wird dieses Attribute direkt aus der Quelldatenbank uebernommen (z.B.
     * CityGmlImport). Der Wert soll also nicht extra wohldefiniert sein, bis man ihn auf dem
     * "realen" Wert in der originalen Datenbank aendern muss, um befriedigende Ergebnisse aller
     * Funktionen zu erhalten.<br/><br/>
     * <p/>
     * Default: ""<br/>
     * Valuetype: String<br/>
     * unbounded: false<br/>
     * Related Object Definition: <br/>
     * Status: UNSTABLE<br/>
     */
    public static final SemanticMetadataName FEATURETYPE = instance("FeatureType");

}
