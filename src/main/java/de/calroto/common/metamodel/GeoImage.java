/*
 * Holds a georeferenced image: an extent, a name, a description and, through the inherited
 * appearance, its texture. The mosaic constructor resamples several part images onto one raster
 * covering a target extent. It then encodes the raster in the requested format, adding
 * georeferencing fields for TIFF, and stores it as the only texture of a new appearance.
 * getBoundingBox reads the extent, so the extent must be set before it is called.
 */
package de.calroto.common.metamodel;

import de.calroto.common.imgproc.geotiff.GeoTIFFRegistry;
import de.calroto.common.metamodel.appearance.Appearance;
import de.calroto.common.metamodel.appearance.TextureImage;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.helperGeometry.Extent;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.geotiff.image.KeyRegistry;
import org.geotiff.image.jai.GeoTIFFDirectory;
import org.libtiff.jai.codec.XTIFFDirectory;
import org.libtiff.jai.codec.XTIFFEncodeParam;
import org.libtiff.jai.codec.XTIFFField;

public class GeoImage extends AbstractEntity {

	private static final long serialVersionUID = -3419762188059237544L;

	private Extent extent;

	private String name;

	private String description;

	public GeoImage() {
	}

	/**
	 * Creates a new GeoImage from a list of other GeoImages.
	 * 
	 * @param parts
	 *            GeoImages to construct the resulting GeoImage from only ONE
	 *            texture per GeoImage is assumed/considered for now.
	 * @param mimeEncoding
	 *            mime type string in form of image/swhatever, 'swhatever' has
	 *            to match the imageIO identifier in order to be usable
	 */
	public GeoImage(GeoImage[] parts, Extent destinationExtent,
			double resolutionX, double resolutionY, String mimeEncoding,
			SpatialReferenceSystem srs) throws IOException {

		String format = null;

		// Only image/ types pass this check. The text after the slash becomes the encoder format,
		// so image/png gives png.
		if (!mimeEncoding.toLowerCase().startsWith("image/")) {
			throw new IllegalArgumentException("Invalid mime type");
		}

		format = mimeEncoding.substring(mimeEncoding.indexOf('/') + 1);

		TextureImage destTextureImage = new TextureImage();
		// The pixel size is the extent size times the resolution: an extent 100 units wide at
		// resolutionX 2.5 gives 250 columns.
		destTextureImage.setWidth((int) Math.round(destinationExtent.getWidth()
				* resolutionX));
		destTextureImage.setHeight((int) Math.round(destinationExtent
				.getHeight()
				* resolutionY));

		setExtent(destinationExtent);

		BufferedImage destImage = new BufferedImage(
				destTextureImage.getWidth(), destTextureImage.getHeight(),
				BufferedImage.TYPE_3BYTE_BGR);
		WritableRaster destRaster = destImage.getRaster();

		int gap = 0;

		Raster raster = null;
		int[] rgb = new int[4];
		double geox, geoy;
		Point2D geopoint;
		boolean setpixel;
		for (int y = 0; y < destTextureImage.getHeight(); y++) {
			for (int x = 0; x < destTextureImage.getWidth(); x++) {
				// Each destination pixel maps back to a ground point. Column x lies x/resolutionX
				// units east of minX, so at resolution 2 column 10 sits 5 units from the left
				// edge.
				geox = destinationExtent.getMinX() + x / resolutionX;
				// image rows run downwards from the upper edge of the extent
				geoy = destinationExtent.getMaxY() - y / resolutionY;
				geopoint = new Point2D(geox, geoy);
				setpixel = false;

				// Every part whose extent contains the point is tried in array order, so a later
				// part overwrites a pixel already set by an earlier one.
				for (int i = 0; i < parts.length; i++) {
					// TODO 3d
					if (parts[i] != null && parts[i].getExtent().contains(geopoint)) {
						raster = null;
						if (parts[i] != null
								&& parts[i].getAppearance() != null
								&& parts[i].getAppearance().getTextureImages() != null
								&& parts[i].getAppearance().getTextureImages().length != 0) {
							TextureImage textureImage = parts[i]
									.getAppearance().getTextureImages()[0];
							if (textureImage != null) {
								raster = textureImage.toRaster();
							}
						}
						if (raster != null) {
							double resx = raster.getWidth()
									/ parts[i].getExtent().getWidth();
							double resy = raster.getHeight()
									/ parts[i].getExtent().getHeight();
							int posx = (int) Math.round((geox - parts[i]
									.getExtent().getMinX())
									* resx);
							// Raster rows run downward while geo y runs upward, so the row is
							// counted back from the bottom. A point at minY maps to row height,
							// which the bounds check below rejects.
							int posy = raster.getHeight()
									- (int) Math.round((geoy - parts[i]
											.getExtent().getMinY())
											* resy);
							if (posx >= 0 && posx < raster.getWidth()
									&& posy >= 0 && posy < raster.getHeight()) {
								// The rgb array doubles as the pixel buffer, so after a hit it
								// still holds the last copied value, and the gap fill below relies
								// on that.
								rgb = raster.getPixel(posx, posy, rgb);
								destRaster.setPixel(x, y, rgb);
								setpixel = true;
							}
						}
					}
				}

				// count unset pixels; a single-pixel gap is filled with the
				// current pixel value
				if (!setpixel) {
					gap++;
				} else {
					if (gap > 0) {
						// Only a gap of exactly one pixel is patched, by copying the current pixel
						// into the column to its left. Longer gaps keep the image's initial zero
						// value.
						if (gap == 1 && x > 0) {
							destRaster.setPixel(x - 1, y, rgb);
						}
						gap = 0;
					}
				}

			}
		}

		String destMime = "image/" + format.toLowerCase();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		XTIFFEncodeParam param = null;

		// Georeferencing is added only for tiff or tif output; every other format is encoded with
		// a null parameter.
		if (format.equalsIgnoreCase("tiff") || format.equalsIgnoreCase("tif")) {
			GeoTIFFRegistry.registerExtensions();
			param = new XTIFFEncodeParam();
			XTIFFDirectory xtiffDir = param.getDirectory();
			if (xtiffDir instanceof GeoTIFFDirectory) {
				GeoTIFFDirectory geoTiffDir = (GeoTIFFDirectory) xtiffDir;
				// The tie point links raster position (0,0) to the upper-left ground corner (minX,
				// maxY), and the scale gives ground units per pixel on each axis.
				double[] tiepoints = { 0.0, 0.0, 0.0,
						destinationExtent.getMinX(),
						destinationExtent.getMaxY(), 0.0 };
				double[] pixelScale = {
						destinationExtent.getWidth() / destImage.getWidth(),
						destinationExtent.getHeight() / destImage.getHeight(),
						0.0 };

				geoTiffDir.addField(33922, XTIFFField.TIFF_DOUBLE,
						tiepoints.length, tiepoints);
				geoTiffDir.addField(33550, XTIFFField.TIFF_DOUBLE,
						pixelScale.length, pixelScale);
				if (srs != null) {
					KeyRegistry.getKeyMap(KeyRegistry.GEOKEY);
					int codePCS = KeyRegistry.getCode(KeyRegistry.GEOKEY,
							KeyRegistry.EPSG_PCS);
					// The EPSG code is stored as one short value, cast to char.
					geoTiffDir.addGeoKey(codePCS, XTIFFField.TIFF_SHORT, 1,
							new char[] { (char) (int) srs.getEPSGCode() });
				}

			}
		}

		// The encoded bytes become the new texture, held by a fresh appearance that replaces any
		// earlier one.
		TextureImage.encodeImage(destImage, destMime, baos, param);
		destTextureImage.setImage(baos.toByteArray(), destMime);
		Appearance appearance = new Appearance();
		appearance.addTextureImage(destTextureImage);
		setAppearance(appearance);

	}

	public void accept(Visitor visitor) {
		visitor.visit(this);
		super.accept(visitor);
		if (visitor instanceof VisitorAfter) {
			((VisitorAfter) visitor).visitAfter(this);
		}
	}

	public BoundingBox getBoundingBox() {
		return this.extent.getBoundingBox();
	}

	public String getDescription() {
		return description;
	}

	public Extent getExtent() {
		return extent;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtent(Extent extent) {
		this.extent = extent;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public GeoImage clone() throws CloneNotSupportedException {
		return (GeoImage) super.clone();
	}

}
