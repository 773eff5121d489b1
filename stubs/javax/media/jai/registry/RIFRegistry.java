// Stand-in, written from this project's calls, for JAI core (javax.media.jai.registry).
package javax.media.jai.registry;

import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.OperationRegistry;

/**
 * Registers rendered image factories ("rendered" mode) with an operation registry.
 */
public final class RIFRegistry {

	private RIFRegistry() {
	}

	public static void register(OperationRegistry registry, String operationName, String productName,
			RenderedImageFactory rif) {
		registry.registerFactory("rendered", operationName, productName, rif);
	}
}
