package de.calroto.common.algorithm.compression.plaindata;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Helper class for serialization routines
 */
public class SerializeHelper {

	/**
	 * streams a byte buffer into an output stream
	 * @param dos must not be null
	 * @param buffer may be null
	 * @throws IOException
	 */
	protected static void serializeWriteBuffer(DataOutputStream dos, ByteBuffer buffer) throws IOException
	{
		// A null buffer is written as length -1. The reader treats -1 as null and any other
		// negative length as corrupt.
		if(buffer==null)
			dos.writeInt(NULL_BUFFER);
		else
		{
			dos.writeInt(buffer.limit());
			dos.write(buffer.array());
		}
		dos.flush();
	}

	/**
	 * streams a byte buffer out of an input stream
	 * @param dis must not be null
	 * @return may be null
	 * @throws IOException
	 */
	public static ByteBuffer serializeReadBuffer(DataInputStream dis) throws IOException
	{
		int size = dis.readInt();
		if(size==NULL_BUFFER)
			return null;
		if(size<0)
			throw new StreamCorruptedException("invalid buffer size: " + size);
		// the buffer grows with the data actually read, up to the announced size
		byte[] buffer = new byte[Math.min(size, INITIAL_CHUNK)];
		for(int off=0, read=0; off<size; off += read)
		{
			if(off==buffer.length)
				buffer = Arrays.copyOf(buffer, (int)Math.min((long)size, (long)buffer.length * 2));
			read = dis.read(buffer, off, buffer.length - off);
			if(read==-1)
				throw new EOFException();
		}
		return ByteBuffer.wrap(buffer);
	}

	// constants

	private  static final int NULL_BUFFER = -1;

	private  static final int INITIAL_CHUNK = 8192;

}
