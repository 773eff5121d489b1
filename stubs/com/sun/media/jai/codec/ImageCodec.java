// Stand-in, written from this project's calls, for the JAI codec library (com.sun.media.jai.codec).
// The codecs registered by default hand the work on to javax.imageio.
package com.sun.media.jai.codec;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * An image format's encoder and decoder factory, and the registry of codecs by format name
 * (case-insensitive). BMP, GIF, JPEG, PNG, PNM and TIFF are registered from the start.
 */
public abstract class ImageCodec {

	private static final Map<String, ImageCodec> codecs = new ConcurrentHashMap<String, ImageCodec>();

	static {
		for (String name : new String[] { "bmp", "gif", "jpeg", "png", "pnm", "tiff" }) {
			registerCodec(new ImageIOCodec(name));
		}
	}

	/**
	 * The name the codec is registered under, e.g. "tiff".
	 */
	public abstract String getFormatName();

	protected abstract ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param);

	protected abstract ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param);

	/**
	 * Registers the codec under its format name, replacing any codec of that name.
	 */
	public static void registerCodec(ImageCodec codec) {
		codecs.put(codec.getFormatName().toLowerCase(), codec);
	}

	/**
	 * Removes the codec of that name, if any.
	 */
	public static void unregisterCodec(String name) {
		codecs.remove(name.toLowerCase());
	}

	/**
	 * @return an encoder of the codec registered under the name, or null if there is none
	 */
	public static ImageEncoder createImageEncoder(String name, OutputStream dst, ImageEncodeParam param) {
		ImageCodec codec = codecs.get(name.toLowerCase());
		return codec == null ? null : codec.createImageEncoder(dst, param);
	}

	/**
	 * @return a decoder of the codec registered under the name, or null if there is none
	 */
	public static ImageDecoder createImageDecoder(String name, SeekableStream src, ImageDecodeParam param) {
		ImageCodec codec = codecs.get(name.toLowerCase());
		return codec == null ? null : codec.createImageDecoder(src, param);
	}

	/**
	 * A codec that writes with the ImageIO writer of its format name and reads with whichever
	 * ImageIO reader recognises the stream. Encode parameters are ignored.
	 */
	private static class ImageIOCodec extends ImageCodec {

		private final String name;

		ImageIOCodec(String name) {
			this.name = name;
		}

		@Override
		public String getFormatName() {
			return name;
		}

		@Override
		protected ImageEncoder createImageEncoder(final OutputStream dst, ImageEncodeParam param) {
			return image -> {
				if (!ImageIO.write(image, name, dst)) {
					throw new IOException("No " + name + " writer can encode this image");
				}
			};
		}

		@Override
		protected ImageDecoder createImageDecoder(final SeekableStream src, ImageDecodeParam param) {
			return () -> {
				BufferedImage image = ImageIO.read(src);
				if (image == null) {
					throw new IOException("No reader can decode this " + name + " image");
				}
				return image;
			};
		}
	}
}
