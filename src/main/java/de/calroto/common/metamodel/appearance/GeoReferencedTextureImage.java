package de.calroto.common.metamodel.appearance;

import de.calroto.common.metamodel.helperGeometry.Extent;

/**
 * A texture image placed in the world: its extent is the area in xy that the image covers.
 */
public class GeoReferencedTextureImage extends TextureImage {

	private static final long serialVersionUID = -3985236212040985370L;

	/**
	 * How the image is projected onto geometry.
	 */
	public enum Type {
		/**
		 * Straight down along z: an xy position maps linearly into the extent.
		 */
		ORTHOGONAL
	}

	private Extent extent;

	public Extent getExtent() {
		return extent;
	}

	public void setExtent(Extent extent) {
		this.extent = extent;
	}
}
