package de.calroto.common.metamodel.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Internationalizable and Locatable messages
 */
public class Messages {

	private Messages() {
	}

	private static final String BUNDLE_NAME = "de.calroto.common.metamodel.internal.messages"; //$NON-NLS-1$
	/**
	 * Loaded once when the class initializes; if the bundle is missing, class initialization fails
	 * and every later use of Messages throws.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * Lookups a key.
	 * @param key the key 
	 * @return If found, the string associated with the key, '!key!' otherwise
	 */
	public static String getString(final String key) {
		try {
			return getStringStrictly(key);
		} catch (final MissingResourceException e) {
			// A missing key shows up visibly instead of failing. For example, the key title.label
			// yields !title.label!.
			return '!' + key + '!';
		}
	}

	/**
	 * Like getString(), but throws a <code>MissingResourceException</code> if key could
	 * not be found.
	 */
	public static String getStringStrictly(final String key)
			throws MissingResourceException {
		return RESOURCE_BUNDLE.getString(key);
	}
}
