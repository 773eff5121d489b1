// Stand-in, written from this project's calls, for JAI core (javax.media.jai).
package javax.media.jai;

import java.util.HashMap;
import java.util.Map;

/**
 * Descriptors by name (case-insensitive), and the factories registered for each descriptor name,
 * by mode and product.
 */
public class OperationRegistry {

	private final Map<String, RegistryElementDescriptor> descriptors = new HashMap<String, RegistryElementDescriptor>();

	/** descriptor name -&gt; "mode/product" -&gt; factory */
	private final Map<String, Map<String, Object>> factories = new HashMap<String, Map<String, Object>>();

	/**
	 * Registers the descriptor under its name, replacing one of the same name.
	 */
	public synchronized void registerDescriptor(RegistryElementDescriptor descriptor) {
		descriptors.put(descriptor.getName().toLowerCase(), descriptor);
	}

	/**
	 * Removes the descriptor registered under this descriptor's name, with its factories; nothing
	 * happens if none is registered.
	 */
	public synchronized void unregisterDescriptor(RegistryElementDescriptor descriptor) {
		String key = descriptor.getName().toLowerCase();
		descriptors.remove(key);
		factories.remove(key);
	}

	/**
	 * Registers a factory for the named descriptor under a mode (e.g. "rendered") and product.
	 */
	public synchronized void registerFactory(String modeName, String descriptorName, String productName,
			Object factory) {
		String key = descriptorName.toLowerCase();
		Map<String, Object> byProduct = factories.get(key);
		if (byProduct == null) {
			byProduct = new HashMap<String, Object>();
			factories.put(key, byProduct);
		}
		byProduct.put(modeName + "/" + productName, factory);
	}
}
