/*
 * Tests that GeoTIFFRegistry.registerExtensions puts the "tiff" codec back and installs the
 * GeoTIFF directory factory, and that the _registered flag makes any later call do nothing. The
 * codec registry and the XTIFFDirectory factory are static, process-wide state. So the test first
 * clears both, and the finally block leaves a GeoTIFFFactory installed however the test ends.
 */
package de.calroto.common.imgproc.geotiff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.media.jai.codec.ImageCodec;

import de.calroto.common.metamodel.appearance.TextureImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;

import org.geotiff.image.jai.GeoTIFFDirectory;
import org.geotiff.image.jai.GeoTIFFFactory;
import org.libtiff.jai.codec.XTIFFDirectory;
import org.libtiff.jai.codec.XTIFFEncodeParam;
import org.libtiff.jai.codec.XTIFFFactory;
import org.libtiff.jai.codec.XTIFFField;
import org.junit.Test;

/**
 * Registration of the XTIFF codec and the GeoTIFF directory factory.
 */
public class GeoTIFFRegistryTest {

	@Test
	public void registersTheCodecAndFactoryOnlyOnce() throws IOException {
		// Start from nothing registered: codec removed, plain factory, flag cleared. Without
		// clearing the flag, an earlier registration would make the call below skip its work.
		ImageCodec.unregisterCodec("tiff");
		XTIFFDirectory.setFactory(new XTIFFFactory());
		GeoTIFFRegistry._registered = false;
		try {
			GeoTIFFRegistry.registerExtensions();
			assertTrue(GeoTIFFRegistry._registered);
			XTIFFEncodeParam param = new XTIFFEncodeParam();
			// A new encode param asks the installed factory for its directory, so a
			// GeoTIFFDirectory here proves the factory was set.
			assertTrue(param.getDirectory() instanceof GeoTIFFDirectory);

			// the "tiff" codec is back and writes the directory's fields
			param.getDirectory().addField(33550, XTIFFField.TIFF_DOUBLE, 3, new double[] { 0.5, 2, 0 });
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Encoding as "image/tiff" needs the codec registered again; reading the field back
			// shows the directory's fields reach the written bytes.
			TextureImage.encodeImage(new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_GRAY), "image/tiff", os, param);
			assertArrayEquals(new double[] { 0.5, 2, 0 }, readField(os.toByteArray(), 33550), 0);

			// a later call changes nothing: a factory installed since stays
			XTIFFDirectory.setFactory(new XTIFFFactory());
			// _registered is still true, so this call installs nothing and the plain factory set
			// just before survives.
			GeoTIFFRegistry.registerExtensions();
			assertFalse(new XTIFFEncodeParam().getDirectory() instanceof GeoTIFFDirectory);
		} finally {
			XTIFFDirectory.setFactory(new GeoTIFFFactory());
		}
	}

	/** The field's values, read with the JDK's TIFF reader. */
	private static double[] readField(byte[] tiff, int tag) throws IOException {
		for (Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName("tiff"); it.hasNext();) {
			ImageReader r = it.next();
			// Several TIFF readers may be present; only the one with this native metadata format
			// yields metadata that TIFFDirectory.createFromMetadata reads.
			if ("javax_imageio_tiff_image_1.0".equals(r.getOriginatingProvider().getNativeImageMetadataFormatName())) {
				r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
				return TIFFDirectory.createFromMetadata(r.getImageMetadata(0)).getTIFFField(tag).getAsDoubles();
			}
		}
		throw new AssertionError("no JDK TIFF reader");
	}
}
