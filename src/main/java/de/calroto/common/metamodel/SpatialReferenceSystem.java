package de.calroto.common.metamodel;

import java.io.Serializable;
import java.util.Objects;

/**
 * A spatial reference system, identified by its EPSG code. Equal codes give equal systems.
 */
public class SpatialReferenceSystem implements Serializable {

	private static final long serialVersionUID = 6320951472383850297L;

	private Integer epsgCode;

	public SpatialReferenceSystem(Integer epsgCode) {
		this.epsgCode = epsgCode;
	}

	/**
	 * The EPSG code, or null if unknown.
	 */
	public Integer getEPSGCode() {
		return epsgCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SpatialReferenceSystem))
			return false;
		return Objects.equals(epsgCode, ((SpatialReferenceSystem) obj).epsgCode);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(epsgCode);
	}

	@Override
	public String toString() {
		return "EPSG:" + epsgCode;
	}
}
