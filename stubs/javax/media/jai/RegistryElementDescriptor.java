// Stand-in, written from this project's calls, for JAI core (javax.media.jai).
package javax.media.jai;

/**
 * Something registered in an {@link OperationRegistry} under its name.
 */
public interface RegistryElementDescriptor {

	String getName();
}
