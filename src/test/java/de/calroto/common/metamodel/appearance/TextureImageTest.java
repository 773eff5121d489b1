/*
 * Tests TextureImage: reading bytes from streams and URLs, with the MIME type taken from the data
 * or the file extension, decoding them into images and rasters, and encoding by MIME type through
 * the static encodeImage. Other tests cover resized and resampled copies, equality by image bytes
 * alone, and reading with subsampling. Helpers build small images with a different colour in each
 * pixel and encode them with ImageIO. Lossless formats are then compared pixel by pixel, while
 * JPEG is checked only by size and leading bytes.
 */
package de.calroto.common.metamodel.appearance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.media.jai.codec.ImageEncodeParam;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Texture images: reading from streams and URLs, decoding, encoding, resizing, resampling and
 * equality by content.
 */
public class TextureImageTest {

	/**
	 * Gives each test a fresh folder for the files read through URLs.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A w x h image with a distinct colour per pixel (fewer than 256 colours, so GIF keeps them). */
	private static BufferedImage sample(int w, int h, int type) {
		BufferedImage img = new BufferedImage(w, h, type);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Red rises by 30 per column and green by 40 per row, so the sizes used here stay
				// within a byte: x 7 gives red 210 and y 5 gives green 200.
				img.setRGB(x, y, 0xff000000 | (x * 30) << 16 | (y * 40) << 8 | 0x80);
			}
		}
		return img;
	}

	private static byte[] write(RenderedImage img, String format) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// ImageIO.write returns false when it finds no writer for the format, which would leave
		// the array empty; the message names the format.
		assertTrue(format, ImageIO.write(img, format, os));
		return os.toByteArray();
	}

	private static byte[] png(int w, int h) throws IOException {
		return write(sample(w, h, BufferedImage.TYPE_3BYTE_BGR), "png");
	}

	private static TextureImage texture(byte[] data, String mime) throws IOException {
		TextureImage t = new TextureImage();
		t.setImageAuto(data, mime);
		return t;
	}

	private static void assertSamePixels(String what, BufferedImage expected, RenderedImage actual) {
		// The cast relies on the decoded image being a BufferedImage.
		BufferedImage a = (BufferedImage) actual;
		assertEquals(what, expected.getWidth(), actual.getWidth());
		assertEquals(what, expected.getHeight(), actual.getHeight());
		for (int y = 0; y < expected.getHeight(); y++) {
			for (int x = 0; x < expected.getWidth(); x++) {
				assertEquals(what + " " + x + "," + y, expected.getRGB(x, y), a.getRGB(x, y));
			}
		}
	}

	private static void assertMagic(String what, byte[] data, int... magic) {
		for (int i = 0; i < magic.length; i++) {
			// Masking turns the signed byte into 0..255, so 0x89 compares as 137 rather than -119.
			assertEquals(what, magic[i], data[i] & 0xff);
		}
	}

	@Test
	public void readsAndDecodesEveryFormatFromAStream() throws IOException {
		BufferedImage img = sample(7, 5, BufferedImage.TYPE_3BYTE_BGR);
		// the MIME forms are those getCodec maps: JPG to jpeg, tif to tiff
		String[][] cases = { { "png", "image/png" }, { "jpeg", "image/JPG" }, { "bmp", "image/bmp" },
				{ "gif", "image/gif" }, { "pnm", "image/pnm" }, { "tiff", "image/tif" } };
		for (String[] c : cases) {
			byte[] data = write(img, c[0]);
			TextureImage t = new TextureImage(new ByteArrayInputStream(data));
			assertEquals(c[0], 7, t.getWidth());
			assertEquals(c[0], 5, t.getHeight());
			// The bytes are kept as read, not re-encoded.
			assertArrayEquals(c[0], data, t.getImage());
			// The type is read from the data; other spellings of it decode too.
			assertEquals("image/" + c[0], t.getMimeType());
			assertEquals(c[0], 7, t.toRenderedImage().getWidth());
			t.setMimeType(c[1]);
			RenderedImage r = t.toRenderedImage();
			// JPEG is lossy, so only its size is checked.
			if (c[0].equals("jpeg")) {
				assertEquals(7, r.getWidth());
				assertEquals(5, r.getHeight());
			} else {
				assertSamePixels(c[0], img, r);
			}
			Raster raster = t.toRaster();
			assertEquals(c[0], 7, raster.getWidth());
			assertEquals(c[0], 5, raster.getHeight());
		}
	}

	@Test
	public void keepsAStreamOfManyShortReadsWhole() throws IOException {
		BufferedImage noise = new BufferedImage(200, 150, BufferedImage.TYPE_3BYTE_BGR);
		// A fixed seed makes the noise, and so the data length, the same on every run.
		Random random = new Random(1);
		for (int y = 0; y < 150; y++) {
			for (int x = 0; x < 200; x++) {
				noise.setRGB(x, y, random.nextInt());
			}
		}
		byte[] data = write(noise, "png");
		// Random pixels barely compress, so the PNG is larger than 64 KiB and reading it takes
		// many calls.
		assertTrue(data.length > 64 * 1024);
		// a stream that hands out at most 1000 bytes per read
		InputStream in = new FilterInputStream(new ByteArrayInputStream(data)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Each read is capped at 1000 bytes, so a reader that stopped after one short read
				// would keep only part of the data.
				return super.read(b, off, Math.min(len, 1000));
			}
		};
		TextureImage t = new TextureImage(in);
		assertArrayEquals(data, t.getImage());
		assertEquals(200, t.getWidth());
		assertEquals(150, t.getHeight());
	}

	@Test
	public void readsFromAUrlAndTakesTheTypeFromTheExtension() throws IOException {
		byte[] data = png(7, 5);
		// The space and the upper-case extension check that the name is kept whole and that the
		// extension is matched without regard to case.
		File file = tmp.newFile("tex a.PNG");
		Files.write(file.toPath(), data);
		URL url = file.toURI().toURL();
		TextureImage t = new TextureImage(url);
		assertEquals("tex a.PNG", t.getName());
		// The type comes from the .PNG extension, lower-cased.
		assertEquals("image/png", t.getMimeType());
		assertEquals(7, t.getWidth());
		assertEquals(5, t.getHeight());
		assertArrayEquals(data, t.getImage());
		assertEquals(7, t.toRenderedImage().getWidth());

		File jpg = tmp.newFile("b.JPG");
		Files.write(jpg.toPath(), write(sample(3, 2, BufferedImage.TYPE_3BYTE_BGR), "jpeg"));
		// The .JPG extension maps to image/jpeg.
		assertEquals("image/jpeg", new TextureImage(jpg.toURI().toURL()).getMimeType());
		// "image/jpg" is accepted as the extension ".jpg" is, and kept as given
		TextureImage given = new TextureImage(jpg.toURI().toURL(), "image/jpg");
		assertEquals("image/jpg", given.getMimeType());
		assertEquals(3, given.toRenderedImage().getWidth());

		File unknown = tmp.newFile("c.xyz");
		Files.write(unknown.toPath(), data);
		// An unknown extension and two unsupported given types all fail with the same message.
		for (Object[] c : new Object[][] { { unknown, null }, { file, "image/x-png" }, { file, "text/png" } }) {
			try {
				URL u = ((File) c[0]).toURI().toURL();
				if (c[1] == null) {
					new TextureImage(u);
				} else {
					new TextureImage(u, (String) c[1]);
				}
				fail("accepted " + c[0] + " " + c[1]);
			} catch (IOException e) {
				assertEquals("Unsupported file type", e.getMessage());
			}
		}
	}

	@Test
	public void encodesEveryFormatByMimeType() throws IOException {
		BufferedImage img = sample(6, 4, BufferedImage.TYPE_3BYTE_BGR);
		// An empty anonymous implementation, used only to pass a non-null parameter object.
		ImageEncodeParam param = new ImageEncodeParam() {
			private static final long serialVersionUID = 1L;
		};
		// Each case gives a MIME type, an optional parameter and the expected leading bytes;
		// image/PNG and png show that case and the missing image/ prefix are accepted, and TIFF
		// lists both byte-order headers.
		Object[][] cases = { { "image/png", null, new int[] { 0x89, 'P', 'N', 'G' } },
				{ "image/PNG", param, new int[] { 0x89, 'P', 'N', 'G' } },
				{ "png", null, new int[] { 0x89, 'P', 'N', 'G' } },
				{ "image/jpg", null, new int[] { 0xff, 0xd8 } },
				{ "image/tiff", null, new int[] { 'I', 'I', 42, 0 }, new int[] { 'M', 'M', 0, 42 } },
				{ "image/bmp", null, new int[] { 'B', 'M' } },
				{ "image/pnm", null, new int[] { 'P', '6' } } };
		for (Object[] c : cases) {
			String mime = (String) c[0];
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			TextureImage.encodeImage(img, mime, os, (ImageEncodeParam) c[1]);
			byte[] data = os.toByteArray();
			// TIFF data starting with M is big-endian, so it is checked against the second header.
			if (c.length > 3 && data[0] == 'M') {
				assertMagic(mime, data, (int[]) c[3]);
			} else {
				assertMagic(mime, data, (int[]) c[2]);
			}
			BufferedImage back = ImageIO.read(new ByteArrayInputStream(data));
			// image/jpg is lossy, so only its size is checked.
			if (mime.endsWith("jpg")) {
				assertEquals(6, back.getWidth());
				assertEquals(4, back.getHeight());
			} else {
				assertSamePixels(mime, img, back);
			}
		}
		try {
			// WebP is not among the handled types, so encoding fails with an IOException.
			TextureImage.encodeImage(img, "image/webp", new ByteArrayOutputStream(), null);
			fail();
		} catch (IOException e) {
			assertEquals("Unsupported format", e.getMessage());
		}
	}

	@Test
	public void resizesIntoANewTextureWithoutAlpha() throws IOException {
		// The ARGB source has an alpha channel, which the resized copy drops.
		byte[] data = write(sample(8, 6, BufferedImage.TYPE_INT_ARGB), "png");
		TextureImage t = texture(data, "image/png");
		t.setName("t");
		t.setUid(5);

		TextureImage resized = t.toResizedTexture(4, 3);
		assertEquals("t", resized.getName());
		assertEquals("image/png", resized.getMimeType());
		// The name and type carry over; the uid does not and is 0.
		assertEquals(0, resized.getUid());
		assertEquals(4, resized.getWidth());
		assertEquals(3, resized.getHeight());
		RenderedImage r = resized.toRenderedImage();
		assertEquals(4, r.getWidth());
		assertEquals(3, r.getHeight());
		// Three bands show that the alpha channel was dropped.
		assertEquals(3, resized.toRaster().getNumBands());
		// the original keeps its own data and size
		assertSame(data, t.getImage());
		assertEquals(8, t.getWidth());

		// This overload also changes the encoding, here to JPEG with no parameter.
		TextureImage jpeg = t.toResizedTexture(2, 5, "image/jpeg", null);
		assertEquals("image/jpeg", jpeg.getMimeType());
		assertMagic("jpeg", jpeg.getImage(), 0xff, 0xd8);
		assertEquals(5, jpeg.toRenderedImage().getHeight());

		Raster raster = t.toResizedRaster(3, 2);
		assertEquals(3, raster.getWidth());
		assertEquals(2, raster.getHeight());
		// The resized raster drops alpha too.
		assertEquals(3, raster.getNumBands());
	}

	@Test
	public void resamplesToAJpegWithItsTypeAndSize() throws IOException {
		TextureImage t = texture(png(8, 6), "image/png");
		t.setName("t");
		TextureImage r = t.resample(4, 3);
		// Unlike toResizedTexture, resample does not carry over the name, and it encodes as JPEG
		// even from a PNG.
		assertNull(r.getName());
		assertEquals("image/jpeg", r.getMimeType());
		assertEquals(4, r.getWidth());
		assertEquals(3, r.getHeight());
		assertMagic("jpeg", r.getImage(), 0xff, 0xd8);
		RenderedImage back = r.toRenderedImage();
		assertEquals(4, back.getWidth());
		assertEquals(3, back.getHeight());
	}

	@Test
	public void equalsAndHashesByContentOnly() throws IOException {
		byte[] data = png(3, 3);
		TextureImage a = texture(data, "image/png");
		a.setName("a");
		a.setUid(1);
		// The same bytes in a separate array, with a different type, name and uid.
		TextureImage b = texture(data.clone(), "image/gif");
		b.setName("b");
		b.setUid(2);
		// Equality and hash depend on the bytes only.
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		// A different height gives different bytes.
		assertNotEquals(a, texture(png(3, 4), "image/png"));
		assertFalse(a.equals(null));
		assertFalse(a.equals("a"));
	}

	@Test
	public void setImageKeepsTheSizeAndSetImageAutoReadsIt() throws IOException {
		TextureImage t = texture(png(3, 2), "image/png");
		t.setImage(png(5, 4), "image/png");
		// setImage stores the new bytes but keeps the old width and height.
		assertEquals(3, t.getWidth());
		assertEquals(2, t.getHeight());
		// setImageAuto reads the size from the data.
		t.setImageAuto(png(5, 4), "image/png");
		assertEquals(5, t.getWidth());
		assertEquals(4, t.getHeight());
	}

	@Test
	public void subsamplesByTruncatedFactors() throws IOException {
		TextureImage t = texture(write(new BufferedImage(1000, 600, BufferedImage.TYPE_BYTE_GRAY), "png"),
				"image/png");
		// The factors are the truncated ratios 1000 / 300 = 3 and 600 / 300 = 2; taking every
		// third of 1000 columns gives 334, and every second of 600 rows gives 300.
		RenderedImage sub = t.readImageWithSubsambling(300, 300);
		assertEquals(334, sub.getWidth());
		assertEquals(300, sub.getHeight());
		// A target larger than the image, or a width of 0, reads it at full size.
		for (int[] target : new int[][] { { 2000, 2000 }, { 0, 300 } }) {
			RenderedImage whole = t.readImageWithSubsambling(target[0], target[1]);
			assertEquals(1000, whole.getWidth());
			assertEquals(600, whole.getHeight());
		}
	}
}
