/*
 * Holds an image file's encoded bytes in memory behind a DataSupplier, together with its MIME
 * type, pixel size, name and uid, and decodes or re-encodes them on demand. Constructors read a
 * URL or stream fully into a byte array through init, which also reads width and height from the
 * header without decoding pixels. Decoding goes through optimizedLoad, which uses ImageIO for PNG
 * and the JAI codecs for the other types, falling back to ImageIO when the JAI classes are
 * missing. Resizing scales with AWT and re-encodes through encodeImage. Methods that read or
 * decode data need imageSupplier and mimeType to be set, which the no-argument constructor leaves
 * to the caller.
 */
package de.calroto.common.metamodel.appearance;

import com.sun.media.imageioimpl.plugins.tiff.TIFFImageReaderSpi;
import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import de.calroto.common.metamodel.Identifiable;
import de.calroto.util.helper.Pair;
import de.calroto.util.helper.supplier.ByteArrayDataSupplier;
import de.calroto.util.helper.supplier.DataSupplier;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Represents JPG, PNG, GIF, BMP, PNM and TIFF image files.
 */
public class TextureImage implements Serializable, Identifiable {

    private static final long serialVersionUID = 6778105569085553821L;
    private String name;
    private long uid;
    private int width;
    private int height;
    /**
     * Encoded file bytes; canonicalCopyOf hands the same supplier reference to copies, and
     * hashCode and equals depend only on it.
     */
    private DataSupplier imageSupplier;
    /**
     * Selects the codec through getCodec when decoding, subsampling or resizing to the same type;
     * stays null after the no-argument constructor until set.
     */
    private String mimeType;

    /**
     * JavaBeans compontent constructor
     */
    public TextureImage() {
    }

    public TextureImage(URL url) throws IOException {
        // The MIME type comes from the URL path's extension, so a path ending in "/Wall.JPG" gives
        // "image/jpeg"; an unknown extension gives null, which the next constructor rejects with
        // an IOException.
        this(url, guessMimeEncoding(url.getFile()));
    }

    public TextureImage(URL url, String mimeType) throws IOException {
        super();
        // Accepts only "image/" types whose subtype is one of the known extensions, so "image/jpg"
        // passes and "image/webp" is rejected before any connection is opened.
        if (mimeType != null && isMimeTypeSupported(mimeType)) {
            this.mimeType = mimeType;
            URLConnection connection = null;
            InputStream inputStream = null;
            try {
                connection = url.openConnection();
                inputStream = connection.getInputStream();
                init(inputStream);
                String file = url.getFile();
                // The name is the last path segment, URL-decoded as UTF-8, so "/tex/my%20wall.png"
                // becomes "my wall.png".
                name = URLDecoder.decode(file.substring(file.lastIndexOf('/')+1), "UTF-8");
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } else {
            throw new IOException("Unsupported file type");
        }
    }

    public TextureImage(InputStream in) throws IOException {
        super();
        try {
            init(in);
        } finally {
            // The stream passed in is closed here even when init fails, so callers must not reuse
            // it.
            in.close();
        }
        // The MIME type comes from the format of the reader that reads the data, so "JPEG" gives
        // "image/jpeg" and "tif" gives "image/tiff".
        ImageInputStream imageInputStream = ImageIO.
                createImageInputStream(imageSupplier.toInputStream());
        // With no codec the reader is chosen by sniffing the buffered bytes, not by any name.
        ImageReader reader = getImageReader(imageInputStream, null);
        // If the reader's format is not one of the six known extensions, guessMimeEncoding returns
        // null and mimeType stays null.
        mimeType = guessMimeEncoding("." + reader.getFormatName());
        reader.dispose();
        imageInputStream.close();
    }

    /**
     * Buffers the whole stream in memory, then records the size; imageSupplier and the dimensions
     * are set together here and nowhere else in the constructors.
     */
    private void init(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int bytesRead;
        int buf_size = 64 * 1024;
        byte[] buf = new byte[buf_size];;
        // Reads in 64 KiB chunks until read reports end of stream with -1; a read of zero bytes
        // just loops again.
        while ((bytesRead = in.read(buf, 0, buf_size)) > -1) {
            baos.write(buf, 0, bytesRead);
        }
        baos.flush();
        baos.close();
        byte[] image = baos.toByteArray();

        imageSupplier = new ByteArrayDataSupplier(image);
        // A separate stream over the same array is used so reading the header does not consume
        // anything the supplier hands out later.
        Pair<Integer, Integer> size = getSizeWithoutLoading(
                new ByteArrayInputStream(image));
        width = size.getFirst();
        height = size.getSecond();
    }

    /**
     * Returns width and height of the first image (index 0) from the header only; throws
     * IOException when no reader, not even the TIFF fallback, accepts the data.
     */
    protected static Pair<Integer, Integer> getSizeWithoutLoading(InputStream is) throws IOException {
        ImageInputStream imageInputStream = ImageIO.
                createImageInputStream(is);
        ImageReader reader = null;
        try {
            reader = getImageReader(imageInputStream, null);

            int imageWidth = reader.getWidth(0);
            int imageHeight = reader.getHeight(0);
            return new Pair(imageWidth, imageHeight);
        } finally {
            if (reader != null) {
                reader.dispose();
            }
            imageInputStream.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getUid() {
        return uid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * get width of texture image
     */
    public int getWidth() {
        return width;
    }

    /**
     * set width of texture image
     */
    public void setWidth(int aWidth) {
        width = aWidth;
    }

    /**
     * get height of texture image
     */
    public int getHeight() {
        return height;
    }

    /**
     * set height of texture image
     */
    public void setHeight(int aHight) {
        height = aHight;
    }

    /**
     * Get image data
     */
    public byte[] getImage() {
        try {
            return imageSupplier.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Could not load image data", e);
        }
    }

    /**
     * Return something that is usable as the codec parameter for ImageEncoder.createImageEncoder
     * @param mimeEncoding
     * @return
     */
    private static String getCodec(String mimeEncoding) throws IOException {
        // The codec is the text after the first '/', lowercased; with no '/' the whole string is
        // used. For example "image/JPG" gives "jpg", which is mapped to "jpeg".
        String codec = mimeEncoding.substring(
                mimeEncoding.indexOf('/') + 1).toLowerCase();
        if (codec.equals("bmp") || codec.equals("png") || codec.equals("jpeg")) {
            // keep
        } else if (codec.equals("jpg")) {
            codec = "jpeg";
        } else if (codec.equals("pnm") || codec.equals("tiff")) {
            // keep
        } else if (codec.equals("tif")) {
            codec = "tiff";
        } else if (codec.equals("gif")) {
            // keep
        } else {
            throw new IOException("Unsupported format");
        }
        return codec;
    }

    private static boolean isMimeTypeSupported(String mimeType) {
        // Lowercasing first makes the check case-insensitive; for example "image/TIF" becomes
        // ".tif", which guessMimeEncoding maps to "image/tiff", so it is supported.
        mimeType = mimeType.toLowerCase();
        if (!mimeType.startsWith("image/")) {
            return false;
        }
        if (guessMimeEncoding("." + mimeType.substring("image/".length())) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Determine MIME type for the provided <code>filename</code>.
     * @param filename
     * @return
     */
    protected static String guessMimeEncoding(String filename) {
        // Matching is by suffix and case-insensitive, so "Photo.TIF" gives "image/tiff" and a name
        // without a known extension gives null.
        filename = filename.toLowerCase();
        if (filename.endsWith(".bmp")) {
            return "image/bmp";
        } else if (filename.endsWith(".png")) {
            return "image/png";
        } else if (filename.endsWith(".jpeg") || filename.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (filename.endsWith(".pnm")) {
            return "image/pnm";
        } else if (filename.endsWith(".tiff") || filename.endsWith(".tif")) {
            return "image/tiff";
        } else if (filename.endsWith(".gif")) {
            return "image/gif";
        } else {
            return null;
        }
    }

    private static RenderedImage optimizedLoad(DataSupplier supplier, String mimeEncoding) throws IOException {
        RenderedImage image = null;
        // PNG always goes through ImageIO; the other types go through JAI with the codec name from
        // getCodec, which throws IOException for unknown types.
        if (mimeEncoding.equalsIgnoreCase("image/png")) {
            // Use ImageIO
            image = ImageIO.read(supplier.toInputStream());
        } else {
            try {
                // The whole encoded file is loaded as a byte array so the JAI decoder gets a
                // seekable stream.
                SeekableStream stream = new ByteArraySeekableStream(supplier.toByteArray());
                String codec = getCodec(mimeEncoding);
                ImageDecoder decoder = ImageCodec.createImageDecoder(codec, stream, null);
                image = decoder.decodeAsRenderedImage();
            } catch (NoClassDefFoundError e) {
                // JAI is not available
                image = ImageIO.read(supplier.toInputStream());
            }
        }
        return image;
    }

    /**
     * With a null codec the reader is picked by content; otherwise by suffix, such as "jpeg" or
     * "tiff". The first match is used, and the TIFF plugin's provider is tried directly only when
     * no reader is registered.
     */
    private static ImageReader getImageReader(ImageInputStream is, String codec) throws IOException {
        Iterator<ImageReader> readers;
        if (codec == null) {
            readers = ImageIO.getImageReaders(is);
        } else {
            readers = ImageIO.getImageReadersBySuffix(codec);
        }
        ImageReader reader;
        if (readers.hasNext()) {
            reader = readers.next();
        } else {
            // Didn't find TIFFImageReader? Load manually!
            TIFFImageReaderSpi tiffSpi = new TIFFImageReaderSpi();
            if (tiffSpi.canDecodeInput(is)) {
                reader = tiffSpi.createReaderInstance();
            } else {
                throw new IOException("No reader available for this image");
            }
        }
        // The reader is bound to the caller's stream; the caller must dispose the reader and close
        // the stream, as the callers do in their finally blocks.
        reader.setInput(is);
        return reader;
    }

    /**
     * Decodes only every n-th pixel when the image exceeds the requested box, which saves memory
     * on large files; otherwise decodes fully.
     */
    public RenderedImage readImageWithSubsambling(int width, int height) throws IOException {
        ImageInputStream imageInputStream = ImageIO.
                createImageInputStream(imageSupplier.toInputStream());

        ImageReader reader = null;
        try {

            // Lookup goes by suffix from the stored MIME type, so an unsupported or null mimeType
            // fails here with an exception.
            reader = getImageReader(imageInputStream, getCodec(mimeType));

            ImageReadParam param = reader.getDefaultReadParam();
            int imageWidth = reader.getWidth(0);
            int imageHeight = reader.getHeight(0);
            // Subsampling happens only when both targets are positive and the image exceeds one of
            // them. For example 4000x3000 into 1000x1000 gives factors 4 and 3 and a 1000x1000
            // result; 2500 wide into 1000 gives factor 2.5, truncated to 2, so the result is 1250
            // wide.
            if (width > 0 && height > 0 && (imageWidth > width || imageHeight > height)) {
                // Math.max keeps a factor at 1 when that dimension already fits, e.g. 500/1000 =
                // 0.5 becomes 1.
                double factorX = Math.max(1, (float) imageWidth / width);
                double factorY = Math.max(1, (float) imageHeight / height);
                param.setSourceSubsampling((int) factorX, (int) factorY, 0, 0);
                return reader.read(0, param);
            } else {
                // The reader opened above is not used on this path; optimizedLoad decodes the full
                // image from the supplier.
                return optimizedLoad(imageSupplier, mimeType);
            }
        } finally {
            if (reader != null) {
                reader.dispose();
            }
            imageInputStream.close();
        }
    }

    /**
     * Return an Image encoded as this texture image.
     * @return
     * @throws IOException
     */
    public RenderedImage toRenderedImage() throws IOException {
        return optimizedLoad(imageSupplier, mimeType);
    }

    /**
     * Return the Raster data encoded as this texture image.
     * @return
     * @throws IOException
     */
    public Raster toRaster() throws IOException {
        RenderedImage rendered = toRenderedImage();
        if (rendered instanceof BufferedImage) {
            // A BufferedImage's raster is returned directly; other RenderedImages, such as those
            // from JAI, give a single Raster through getData.
            return ((BufferedImage) rendered).getRaster();
        } else {
            return rendered.getData();
        }
    }

    public RenderedImage toResizedRenderedImage(int x, int y) throws IOException {
        // Always decodes with ImageIO, whatever the MIME type, so the JAI path in optimizedLoad is
        // not used here.
        BufferedImage bi = ImageIO.read(imageSupplier.toInputStream());

        // Scales to exactly x by y without keeping the aspect ratio, then draws into a 3-byte BGR
        // image, so any alpha channel is dropped.
        Image img = bi.getScaledInstance(x, y, Image.SCALE_SMOOTH);
        bi = new BufferedImage(x, y,
                BufferedImage.TYPE_3BYTE_BGR);

        bi.createGraphics().drawImage(img, 0, 0, null);

        return bi;
    }

    public Raster toResizedRaster(int x, int y) throws IOException {
        RenderedImage rendered = toResizedRenderedImage(x, y);
        if (rendered instanceof BufferedImage) {
            return ((BufferedImage) rendered).getRaster();
        } else {
            return rendered.getData();
        }
    }

    /**
     * Return a TextureImage of this texture in the requested resolution.
     * @param x
     * @param y
     * @return
     */
    public TextureImage toResizedTexture(int x, int y, String mime, ImageEncodeParam encodeParam) {
        // The copy starts out sharing this image's supplier; setImage below gives it a new
        // supplier, so this image's data is left unchanged.
        TextureImage resized = canonicalCopyOf();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            RenderedImage img = toResizedRenderedImage(x, y);
            encodeImage(img, mime, baos, encodeParam);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The sizes are taken from the requested values, not read back from the encoded bytes.
        resized.setWidth(x);
        resized.setHeight(y);
        resized.setImage(baos.toByteArray(), mime);
        return resized;
    }

    public TextureImage toResizedTexture(int x, int y) {
        // Re-encodes in this image's own MIME type with the encoder's default parameters.
        return toResizedTexture(x, y, getMimeType(), null);
    }

    @Override
    public int hashCode() {
        // Uses the supplier's fingerprint so that images with equal content, as compared in
        // equals, get equal hash codes.
        return imageSupplier.getFingerprint();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof TextureImage)) {
            return false;
        }
        TextureImage other = (TextureImage) o;
        if (this == other) {
            return true;
        }
        try {
            return imageSupplier.contentEquals(other.imageSupplier);
        } catch (IOException e) {
            throw new RuntimeException("Could not compare contents", e);
        }
    }

    /**
     * set texture image data
     */
    protected void setImage(byte[] image) {
        // Replaces only the data; width, height and mimeType are left as they were, unlike
        // setImageAuto.
        imageSupplier = new ByteArrayDataSupplier(image);
    }

    public void setImage(byte[] aImage, String mimeType) {
        setImage(aImage);
        this.mimeType = mimeType;
    }

    /**
     * Like setImage, but also determines width and height from the image data.
     * @param aImage
     */
    public void setImageAuto(byte[] aImage, String mimeType) throws IOException {
        setImage(aImage, mimeType);
        // The sizes are read from the new data's header, so bytes no reader accepts raise
        // IOException after the data and type are already replaced.
        Pair<Integer, Integer> size = getSizeWithoutLoading(imageSupplier.
                toInputStream());
        width = size.getFirst();
        height = size.getSecond();
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Makes JAI image encoder from mime encoding string.
     */
    public static void encodeImage(RenderedImage image, String mimeEncoding, OutputStream os, ImageEncodeParam encodeParam) throws IOException {
        String codec = getCodec(mimeEncoding);
        // PNG without parameters is written through ImageIO; all other cases, including PNG with
        // parameters, go through a JAI encoder with the codec name from getCodec.
        if (codec.equalsIgnoreCase("png") && encodeParam == null) {
            ImageIO.write(image, codec, os);
        } else {
            ImageEncoder encoder = ImageCodec.createImageEncoder(codec, os, encodeParam);
            encoder.encode(image);
        }
    }

    public DataSupplier getImageSupplier() {
        return imageSupplier;
    }

    public void setImageSupplier(DataSupplier imageSupplier) {
        this.imageSupplier = imageSupplier;
    }

    /**
     * Create an instance of TextureImge which has the same
     * content as this texture image, but a different {@link #uid}.
     * @return
     */
    public TextureImage canonicalCopyOf() {
        // The new instance keeps the default uid of 0 because canonicalCopyOf does not copy it.
        TextureImage result = new TextureImage();
        canonicalCopyOf(result);
        return result;
    }

    protected void canonicalCopyOf(TextureImage img) {
        img.setName(getName());
        img.setMimeType(getMimeType());
        // The supplier is passed by reference, so the copy and this image read the same data until
        // one of them gets a new supplier.
        img.setImageSupplier(getImageSupplier());
        img.setWidth(getWidth());
        img.setHeight(getHeight());
    }

    public TextureImage resample(int x, int y) throws IOException {
        RenderedImage scaled = toResizedRenderedImage(x, y);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This always encodes JPEG; the result has no name, and its MIME type and sizes come from
        // the data.
        ImageIO.write(scaled, "jpg", baos);
        byte[] resampledData = baos.toByteArray();
        TextureImage result = new TextureImage();
        result.setImageAuto(resampledData, "image/jpeg");
        return result;
    }
}
