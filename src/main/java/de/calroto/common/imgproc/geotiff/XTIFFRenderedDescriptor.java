/*
 * Makes an XTIFF operation descriptor answer to the name "tiff" and installs it in JAI's default
 * operation registry along with an XTIFF codec. The static register(descriptor) takes the instance
 * to install, so a subclass can pass its own object and reuse the same steps.
 */
package de.calroto.common.imgproc.geotiff;

import com.sun.media.jai.codec.ImageCodec;

import javax.media.jai.JAI;
import javax.media.jai.OperationRegistry;
import javax.media.jai.registry.RIFRegistry;

import org.libtiff.jai.codecimpl.XTIFFCodec;
import org.libtiff.jai.operator.XTIFFDescriptor;

/**
 * XTIFF descriptor registered under the operation name "tiff", replacing
 * the default TIFF codec with the XTIFF codec.
 */
public class XTIFFRenderedDescriptor extends XTIFFDescriptor {
	private static final long serialVersionUID = 4857208113964368588L;

	public static void register() {
		register(new XTIFFRenderedDescriptor());
	}

	public String getName() {
		return "tiff";
	}

	
	public static void register(XTIFFRenderedDescriptor descriptor) {
		final OperationRegistry reg = JAI.getDefaultInstance()
				.getOperationRegistry();
		// The descriptor is removed before it is registered, so registerDescriptor does not meet
		// an entry already held under the same name.
		reg.unregisterDescriptor(descriptor);
		reg.registerDescriptor(descriptor);
		RIFRegistry.register(reg, descriptor.getName(), "org.libtiff.jai", descriptor);
		// The codec registered under "tiff" is dropped and an XTIFF codec registered in its place.
		ImageCodec.unregisterCodec(descriptor.getName());
		ImageCodec.registerCodec(new XTIFFCodec());

	}
}
