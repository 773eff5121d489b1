package de.calroto.common.metamodel.appearance;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The look of an entity: a color and any number of texture images, kept in the order they were
 * added.
 */
public class Appearance implements Serializable {

	private static final long serialVersionUID = 4871162372209440781L;

	/**
	 * Null while no color is set.
	 */
	private Color color;

	/**
	 * Empty while no image is added.
	 */
	private TextureImage[] textureImages = new TextureImage[0];

	public Appearance() {
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * The texture images in the order they were added; the array is the appearance's own.
	 */
	public TextureImage[] getTextureImages() {
		return textureImages;
	}

	/**
	 * Appends the image behind those already held.
	 */
	public void addTextureImage(TextureImage image) {
		textureImages = Arrays.copyOf(textureImages, textureImages.length + 1);
		textureImages[textureImages.length - 1] = image;
	}

	@Override
	public String toString() {
		return "Appearance[color = " + color + ", textureImages = " + Arrays.toString(textureImages) + "]";
	}
}
