package de.calroto.util.helper.supplier;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Supplies a block of binary data, e.g. the encoded bytes of an image. Suppliers are immutable, so
 * one instance may be shared between several holders.
 */
public interface DataSupplier extends Serializable
{
	/**
	 * @return the whole content as a byte array
	 */
	byte[] toByteArray() throws IOException;

	/**
	 * @return a new stream over the content, positioned at its start
	 */
	InputStream toInputStream() throws IOException;

	/**
	 * A hash of the content. Suppliers of equal content give the same fingerprint, whatever their
	 * class, namely Arrays.hashCode of the content bytes.
	 */
	int getFingerprint();

	/**
	 * @return true if other supplies exactly the same bytes
	 */
	boolean contentEquals(DataSupplier other) throws IOException;
}
