// Stand-in, written from this project's calls, for libtiff's JAI codec (org.libtiff.jai.operator).
package org.libtiff.jai.operator;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;

import javax.media.jai.RegistryElementDescriptor;

/**
 * The "XTIFF" operation: it reads a TIFF image from the SeekableStream given as parameter 0,
 * through the codec registered as "tiff".
 */
public class XTIFFDescriptor implements RegistryElementDescriptor, RenderedImageFactory, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		return "XTIFF";
	}

	@Override
	public RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
		SeekableStream stream = (SeekableStream) paramBlock.getObjectParameter(0);
		ImageDecoder decoder = ImageCodec.createImageDecoder("tiff", stream, null);
		try {
			return decoder.decodeAsRenderedImage();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
