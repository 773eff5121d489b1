// Stand-in, written from this project's calls, for JAI core (javax.media.jai).
package javax.media.jai;

/**
 * Holds the operation registry that descriptors and their factories are registered in.
 */
public final class JAI {

	private static final JAI defaultInstance = new JAI();

	private final OperationRegistry operationRegistry = new OperationRegistry();

	private JAI() {
	}

	public static JAI getDefaultInstance() {
		return defaultInstance;
	}

	public OperationRegistry getOperationRegistry() {
		return operationRegistry;
	}
}
