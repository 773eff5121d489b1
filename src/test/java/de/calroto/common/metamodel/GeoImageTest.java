/*
 * Tests the GeoImage mosaic constructor, which paints parts onto a destination extent at a given
 * pixel density and encodes the result as the only texture of the new image's appearance. Helpers
 * build each part by encoding a filled raster as a PNG texture, and read the mosaic back as a
 * BufferedImage so that each test can compare colours column by column. TIFF output is parsed with
 * the JDK reader to check its georeferencing fields. The last test checks the bounding box and the
 * order of visits through a recording proxy.
 */
package de.calroto.common.metamodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import de.calroto.common.metamodel.appearance.Appearance;
import de.calroto.common.metamodel.appearance.TextureImage;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.helperGeometry.Extent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;

import org.junit.Test;

/**
 * Mosaics of georeferenced images, their GeoTIFF tags, bounding box and visiting.
 */
public class GeoImageTest {

	/**
	 * Opaque ARGB colours; the alpha byte 0xff matches what getRGB returns for the alpha-free
	 * images used here.
	 */
	private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, BLACK = 0xff000000;

	private static BufferedImage fill(int w, int h, int rgb) {
		// TYPE_3BYTE_BGR has no alpha channel, so every pixel reads back fully opaque.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		return img;
	}

	/** A part covering the extent with the image as its PNG texture. */
	private static GeoImage part(Extent extent, BufferedImage img) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// A texture holds encoded bytes, so the raster is stored as PNG, which keeps its colours
		// exactly.
		ImageIO.write(img, "png", os);
		TextureImage t = new TextureImage();
		t.setImageAuto(os.toByteArray(), "image/png");
		Appearance appearance = new Appearance();
		appearance.addTextureImage(t);
		GeoImage part = new GeoImage();
		part.setExtent(extent);
		part.setAppearance(appearance);
		return part;
	}

	private static GeoImage part(Extent extent, int w, int h, int rgb) throws IOException {
		return part(extent, fill(w, h, rgb));
	}

	private static BufferedImage pixels(GeoImage geo) throws IOException {
		// Reads back the first texture of the appearance; the cast relies on toRenderedImage
		// returning a BufferedImage for these encodings.
		return (BufferedImage) geo.getAppearance().getTextureImages()[0].toRenderedImage();
	}

	/** Asserts the colour of each column, the same on every row. */
	private static void assertColumns(BufferedImage img, int... rgb) {
		assertEquals(rgb.length, img.getWidth());
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < rgb.length; x++) {
				// Hex strings make a failed comparison show readable colours, and the message
				// names the pixel as x,y.
				assertEquals(x + "," + y, Integer.toHexString(rgb[x]), Integer.toHexString(img.getRGB(x, y)));
			}
		}
	}

	/** The first image's TIFF fields, read with the JDK's TIFF reader. */
	private static TIFFDirectory tiffDirectory(byte[] data) throws IOException {
		for (Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName("tiff"); it.hasNext();) {
			ImageReader r = it.next();
			// TIFFDirectory.createFromMetadata needs the JDK plugin's native metadata format, so
			// any other registered TIFF reader is skipped.
			if ("javax_imageio_tiff_image_1.0".equals(r.getOriginatingProvider().getNativeImageMetadataFormatName())) {
				r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(data)));
				return TIFFDirectory.createFromMetadata(r.getImageMetadata(0));
			}
		}
		throw new AssertionError("no JDK TIFF reader");
	}

	@Test
	public void mosaicTakesEachPixelFromTheLastCoveringPart() throws IOException {
		GeoImage a = part(new Extent(0, 0, 10, 10), 10, 10, RED);
		GeoImage b = part(new Extent(5, 0, 15, 10), 10, 10, BLUE);
		Extent dest = new Extent(0, 0, 15, 10);
		// b comes last and covers x 5 to 15, so it paints over a on columns 5 to 9: five RED
		// columns, then ten BLUE.
		int[] ab = { RED, RED, RED, RED, RED, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE };
		for (String mime : new String[] { "image/png", "image/tiff" }) {
			// The null entry between the parts is skipped; at one pixel per unit the 15 x 10
			// extent gives a 15 x 10 texture, checked for both PNG and TIFF.
			GeoImage geo = new GeoImage(new GeoImage[] { a, null, b }, dest, 1, 1, mime, null);
			TextureImage t = geo.getAppearance().getTextureImages()[0];
			assertEquals(mime, t.getMimeType());
			assertEquals(15, t.getWidth());
			assertEquals(10, t.getHeight());
			assertEquals(dest, geo.getExtent());
			assertColumns(pixels(geo), ab);
		}
		// the other way round, a covers columns 5..9; column 10 lies on a's edge, outside its raster
		GeoImage ba = new GeoImage(new GeoImage[] { b, a }, dest, 1, 1, "image/png", null);
		assertColumns(pixels(ba), RED, RED, RED, RED, RED, RED, RED, RED, RED, RED, BLUE, BLUE, BLUE, BLUE, BLUE);

		// a part's raster rows run down from its upper edge, whatever the destination's extent
		BufferedImage twoRows = fill(1, 2, GREEN);
		twoRows.setRGB(0, 1, BLUE);
		GeoImage top = part(new Extent(0, 0, 1, 2), twoRows);
		// The destination shares the part's upper edge at y 2 but not its lower edge, and its
		// first row still takes the part's first, GREEN row.
		BufferedImage rows = pixels(new GeoImage(new GeoImage[] { top }, new Extent(0, 0.5, 1, 2), 1, 1,
				"image/png", null));
		assertEquals(GREEN, rows.getRGB(0, 0));
		assertEquals(BLUE, rows.getRGB(0, 1));
	}

	@Test
	public void aOnePixelGapTakesItsRightNeighbourAndWiderGapsStayEmpty() throws IOException {
		// column 4 lies on a's right edge (outside its 4 columns) and in no other part; columns 8
		// and 9 form a two-pixel gap; column 13 ends each row unset, before the next row's column 0
		GeoImage[] parts = { part(new Extent(0, 0, 4, 3), 4, 3, RED), part(new Extent(5, 0, 8, 3), 3, 3, GREEN),
				part(new Extent(10, 0, 13, 3), 3, 3, BLUE) };
		// Fourteen units at one pixel per unit give fourteen columns; BMP keeps the colours
		// exactly, and unset pixels read back as BLACK.
		GeoImage geo = new GeoImage(parts, new Extent(0, 0, 14, 3), 1, 1, "image/bmp", null);
		assertColumns(pixels(geo), RED, RED, RED, RED, GREEN, GREEN, GREEN, GREEN, BLACK, BLACK, BLUE, BLUE, BLUE,
				BLACK);
	}

	@Test
	public void refusesAMimeTypeOutsideImage() throws IOException {
		try {
			// The type lacks the image/ prefix, so it is refused even when there are no parts to
			// paint.
			new GeoImage(new GeoImage[0], new Extent(0, 0, 1, 1), 1, 1, "png", null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Invalid mime type", e.getMessage());
		}
	}

	@Test
	public void tiffCarriesTiePointsPixelScaleAndEpsgKey() throws IOException {
		Extent dest = new Extent(1000, 2000, 1100.1, 2050);
		// 100.1 x 50 at 2.5 pixels per unit gives 250 x 125 pixels
		GeoImage geo = new GeoImage(new GeoImage[0], dest, 2.5, 2.5, "image/TIF", new SpatialReferenceSystem(31467));
		TextureImage t = geo.getAppearance().getTextureImages()[0];
		// The type is kept as given, only lower-cased, and is not turned into image/tiff.
		assertEquals("image/tif", t.getMimeType());
		assertEquals(250, t.getWidth());
		assertEquals(125, t.getHeight());
		TIFFDirectory dir = tiffDirectory(t.getImage());
		// Raster point (0,0,0) is tied to model point (1000, 2050, 0), which is the extent's
		// minimum x and maximum y, its upper-left corner.
		assertArrayEquals(new double[] { 0, 0, 0, 1000, 2050, 0 }, dir.getTIFFField(33922).getAsDoubles(), 1e-9);
		// Units per pixel follow from the truncated size: 100.1 / 250 = 0.4004 and 50 / 125 = 0.4.
		assertArrayEquals(new double[] { 0.4004, 0.4, 0 }, dir.getTIFFField(33550).getAsDoubles(), 1e-9);
		// GeoKeyDirectory: version 1, revision 1.0, one key; ProjectedCSTypeGeoKey (3072) = 31467
		assertArrayEquals(new char[] { 1, 1, 0, 1, 3072, 0, 1, 31467 }, dir.getTIFFField(34735).getAsChars());

		GeoImage plain = new GeoImage(new GeoImage[0], dest, 1, 1, "image/tiff", null);
		TIFFDirectory plainDir = tiffDirectory(plain.getAppearance().getTextureImages()[0].getImage());
		// At one pixel per unit the y scale is 1, and with no reference system the key directory
		// field is left out.
		assertEquals(1, plainDir.getTIFFField(33550).getAsDoubles()[1], 0);
		assertNull(plainDir.getTIFFField(34735));
		// other formats carry no georeferencing
		GeoImage png = new GeoImage(new GeoImage[0], dest, 1, 1, "image/png", null);
		// 100.1 units at one pixel per unit are truncated to 100 columns, just as 250.25 became
		// 250 above.
		assertEquals(100, ImageIO.read(new ByteArrayInputStream(png.getAppearance().getTextureImages()[0]
				.getImage())).getWidth());
	}

	@Test
	public void boundingBoxComesFromTheExtentAndVisitorsSeeTheImage() {
		GeoImage geo = new GeoImage();
		geo.setExtent(new Extent(1, 2, 3, 4));
		BoundingBox bb = geo.getBoundingBox();
		// A 2D extent gives a box whose z is 0 at both ends.
		assertArrayEquals(new double[] { 1, 2, 0, 3, 4, 0 }, new double[] { bb.getMinX(), bb.getMinY(),
				bb.getMinZ(), bb.getMaxX(), bb.getMaxY(), bb.getMaxZ() }, 0);

		Model model = new Model();
		model.addChild(geo);
		// The model's box takes its extent from the GeoImage child.
		assertEquals(3, model.getBoundingBox().getMaxX(), 0);
		final List<String> calls = new ArrayList<>();
		// Each call is recorded as method name, declared parameter type and the runtime class of
		// the argument, so both the overload hit and the object passed are visible.
		VisitorAfter visitor = (VisitorAfter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { VisitorAfter.class }, (proxy, method, args) -> {
					calls.add(method.getName() + " " + method.getParameterTypes()[0].getSimpleName() + " "
							+ args[0].getClass().getSimpleName());
					return null;
				});
		model.accept(visitor);
		// The model's own Entity visit comes after its child's whole visit, and the visitAfter
		// calls close the visits in reverse order.
		assertEquals(Arrays.asList("visit Model Model", "visit GeoImage GeoImage", "visit Entity GeoImage",
				"visitAfter Entity GeoImage", "visitAfter GeoImage GeoImage", "visit Entity Model",
				"visitAfter Entity Model", "visitAfter Model Model"), calls);
	}
}
