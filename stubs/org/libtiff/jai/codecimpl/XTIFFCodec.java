// Stand-in, written from this project's calls, for libtiff's JAI codec (org.libtiff.jai.codecimpl).
// It writes through the JDK's TIFF writer and its javax.imageio.plugins.tiff fields.
package org.libtiff.jai.codecimpl;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

import org.libtiff.jai.codec.XTIFFDirectory;
import org.libtiff.jai.codec.XTIFFEncodeParam;
import org.libtiff.jai.codec.XTIFFField;

/**
 * The codec named "tiff" that writes the fields of an {@link XTIFFEncodeParam}'s directory into
 * the TIFF it encodes, besides the image's own fields. Other parameters, or none, give a plain TIFF.
 */
public class XTIFFCodec extends ImageCodec {

	/** native metadata format of the JDK's TIFF plug-in, the one TIFFDirectory works with */
	private static final String TIFF_METADATA_FORMAT = "javax_imageio_tiff_image_1.0";

	@Override
	public String getFormatName() {
		return "tiff";
	}

	@Override
	protected ImageEncoder createImageEncoder(final OutputStream dst, final ImageEncodeParam param) {
		return image -> encode(image, dst,
				param instanceof XTIFFEncodeParam ? ((XTIFFEncodeParam) param).getDirectory() : null);
	}

	@Override
	protected ImageDecoder createImageDecoder(final SeekableStream src, ImageDecodeParam param) {
		return () -> {
			BufferedImage image = ImageIO.read(src);
			if (image == null) {
				throw new IOException("No reader can decode this tiff image");
			}
			return image;
		};
	}

	private static void encode(RenderedImage image, OutputStream dst, XTIFFDirectory directory)
			throws IOException {
		ImageWriter writer = null;
		for (Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("tiff"); it.hasNext();) {
			ImageWriter w = it.next();
			if (writer == null
					&& TIFF_METADATA_FORMAT.equals(w.getOriginatingProvider().getNativeImageMetadataFormatName())) {
				writer = w;
			} else {
				w.dispose();
			}
		}
		if (writer == null) {
			throw new IOException("No TIFF writer with " + TIFF_METADATA_FORMAT + " metadata");
		}
		try {
			IIOMetadata defaults = writer.getDefaultImageMetadata(
					ImageTypeSpecifier.createFromRenderedImage(image), writer.getDefaultWriteParam());
			TIFFDirectory tiffDir = TIFFDirectory.createFromMetadata(defaults);
			if (directory != null) {
				for (XTIFFField f : directory.getFields()) {
					TIFFTag tag = new TIFFTag("Tag" + f.getTag(), f.getTag(), 1 << f.getType());
					tiffDir.addTIFFField(new TIFFField(tag, f.getType(), f.getCount(), f.getData()));
				}
			}
			ImageOutputStream ios = ImageIO.createImageOutputStream(dst);
			try {
				writer.setOutput(ios);
				writer.write(null, new IIOImage(image, null, tiffDir.getAsMetadata()), null);
			} finally {
				ios.close();
			}
		} finally {
			writer.dispose();
		}
	}
}
