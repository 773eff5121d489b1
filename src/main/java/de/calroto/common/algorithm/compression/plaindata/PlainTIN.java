/*
 * Holds a triangulated irregular network as a VertexInfo made of vertices, a triangle index and an
 * optional integer offset; PlainDecompression turns it into Triangle faces. Java serialization is
 * replaced by a packed form: three offset longs, then the vertex buffer, then the index buffer.
 */
package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.primitives.Vertex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class PlainTIN extends PlainIndexedGeometry
{
	private static final long serialVersionUID = -45565699L;

	// structure like in FaceSet!
	protected VertexInfo _vertexInfo;

	/**
	 * Starts with an empty VertexInfo, so subclasses begin with a non-null value.
	 */
	protected PlainTIN()
	{
		_vertexInfo = new VertexInfo();
	}
	
	public PlainTIN(List<Vertex> vertices, List<Integer> faceIndex, StableOffset offset)
	{
		_vertexInfo = new VertexInfo(vertices, faceIndex, offset);
	}

	public PlainTIN(ByteBuffer vertexBuffer, ByteBuffer faceIndexBuffer, StableOffset offset)
	{
		_vertexInfo = new VertexInfo(vertexBuffer, faceIndexBuffer, offset);
	}
	
	@Override
	public VertexInfo getVertexInfo() 
	{
		return _vertexInfo;
	}

	@Override
	protected BoundingBox calculateBoundingBox() 
	{
		return _vertexInfo.calculateBoundingBox();
	}
	
	
	protected void serializeWrite(DataOutputStream dos) throws IOException
	{
		// A null offset is written as three zeros and read back as null, so a real (0,0,0) offset
		// also returns as null.
		StableOffset offset = _vertexInfo.getOffset();
		if (offset == null) 
		{
			dos.writeLong(0);
			dos.writeLong(0);
			dos.writeLong(0);
		}
		else 
		{
			dos.writeLong(offset.getX());
			dos.writeLong(offset.getY());
			dos.writeLong(offset.getZ());
		}
		
		SerializeHelper.serializeWriteBuffer(dos, _vertexInfo.getVertexBuffer());
		SerializeHelper.serializeWriteBuffer(dos, _vertexInfo.getIndexBuffer());
	}
	
	/**
	 * Default field writing is skipped, so _vertexInfo is carried only by the packed form.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		DataOutputStream dos = new DataOutputStream(out);
		serializeWrite(dos);
	}

	protected void serializeRead(DataInputStream dis) throws IOException
	{
		long x = dis.readLong();
		long y = dis.readLong();
		long z = dis.readLong();
		StableOffset offset = null;
		if (x != 0 || y != 0 || z != 0) {
			offset = new StableOffset(x, y, z);
		}

		// Read order must match serializeWrite: vertices first, then the index.
		ByteBuffer vertexBuffer = SerializeHelper.serializeReadBuffer(dis);
		ByteBuffer indexBuffer = SerializeHelper.serializeReadBuffer(dis);
		_vertexInfo = new VertexInfo(vertexBuffer, indexBuffer, offset);
	}

	private void readObject(ObjectInputStream in) throws IOException
	{
		DataInputStream dis = new DataInputStream(in);
		serializeRead(dis);
	}
}
