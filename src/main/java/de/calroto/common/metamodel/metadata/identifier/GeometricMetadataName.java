package de.calroto.common.metamodel.metadata.identifier;

import java.util.Set;

public class GeometricMetadataName extends MetadataName {

	private static final long serialVersionUID = -7354052887872504101L;

	/**
	 * Leaves the value null. equals dereferences it, so set it through setValue before comparing.
	 */
	protected GeometricMetadataName() {
		super();
	}

	/**
	 * MetadataName.doCreate looks this up by reflection and needs exactly this single String
	 * signature. Removing it or changing its parameters makes instance fail.
	 */
	GeometricMetadataName(String name) {
		super(name);
	}

	public static GeometricMetadataName instance(String name) {
		return MetadataName.instance(GeometricMetadataName.class, name);
	}

	/**
	 * Returns the values of the public static constants, e.g. "LevelOfDetail" and "GeometryType".
	 * Private fields cannot be read and are left out.
	 */
	public static Set<String> getWellKnownMetadataNames() {
		return getWellKnownMetadataNames(GeometricMetadataName.class);
	}


	/**
	 * Title: Jedes Feature gehoert zu einer Detailgruppe - welcher, dass wird definiert durch die LOD-Aufteilung 
	 * des Datensatzes.<br/><br/>
	 * 
	 * Default: ""<br/>
	 * Valuetype: Integer<br/>
	 * unbounded: false<br/>
	 * Related Object Definition: <br/>
	 * Status: UNSTABLE<br/>
	 */
	public static final GeometricMetadataName LEVELOFDETAIL = instance("LevelOfDetail");

	/**
	 * Title: Beschreibt den spezifischen Typ der Geometrie im Feature. Das kann grob sein, wie z.B. 
	 * Gelaendemodell, aber auch spezifisch, wie Dach, Gelaende, Wand, etc. Der Wert muss nicht aus 
	 * einer wohldefinierten Liste stammen. Wenn vorhanden, soll er allerdings sinnvoll im Kontext des 
	 * Gesamtdatensatzes sein (z.B. man sollte nicht angegeben "Ignorierte Geometrie", wenn das Feature 
	 * gerade deswegen nicht ins Objekt eingebaut wird). Dadurch ist moeglich, pro Geometrie weitere Aktionen 
	 * mit diesem Attribut anzustellen. Zum Beispiel koennen so alle Dachgeometrien einfaerbt werden.<br/><br/>
	 * 
	 * Default: ""<br/>
	 * Valuetype: String<br/>
	 * unbounded: false<br/>
	 * Related Object Definition: <br/>
	 * Status: UNSTABLE<br/>
	 */
	public static final GeometricMetadataName GEOMETRYTYPE = instance("GeometryType");


}
