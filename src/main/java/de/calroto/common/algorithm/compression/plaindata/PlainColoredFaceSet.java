/*
 * A face set whose vertex info is a ColoredVertexInfo, so color tables travel with the vertices.
 * Its stream format appends the color buffer and then the color index buffer after the parent's
 * data. serializeRead reads them in that order, then rebuilds the vertex info from the parent-read
 * buffers plus the colors.
 */
package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.metamodel.appearance.Color;
import de.calroto.common.metamodel.primitives.Vertex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class PlainColoredFaceSet extends PlainFaceSet 
										implements Colored {

	private static final long serialVersionUID = -568659L;
		

	/**
	 * default constructor for reflection (do not use!)
	 */
	protected PlainColoredFaceSet() {
		super();
		// Replaced with an empty ColoredVertexInfo so the cast in getVertexInfo holds until
		// serializeRead fills in real data.
		_vertexInfo = new ColoredVertexInfo();
	}
	
	
	public PlainColoredFaceSet(List<Vertex> vertices, List<Integer> faceIndex, List<Color> colors, List<Integer> colorIndex, StableOffset offset) {
		super();
		_vertexInfo = new ColoredVertexInfo(vertices, faceIndex, colors, colorIndex, offset);
	}	

	public PlainColoredFaceSet(ByteBuffer vertexBuffer, ByteBuffer faceIndexBuffer, ByteBuffer colorBuffer, ByteBuffer colorIndexBuffer, StableOffset offset) {
		super();
		_vertexInfo = new ColoredVertexInfo(vertexBuffer, faceIndexBuffer, colorBuffer, colorIndexBuffer, offset);
	}

	
	@Override
	public ColoredVertexInfo getVertexInfo() {
		return (ColoredVertexInfo)_vertexInfo;
	}
	
	
	@Override
	protected void serializeWrite(DataOutputStream dos) throws IOException {
		super.serializeWrite(dos);
		ColoredVertexInfo vi = getVertexInfo();
		// Order matters: serializeRead expects the color buffer before the color index buffer.
		SerializeHelper.serializeWriteBuffer(dos, vi.getColorBuffer());
		SerializeHelper.serializeWriteBuffer(dos, vi.getColorIndexBuffer());
	}
	
	
	private void writeObject(ObjectOutputStream out) throws IOException {
	}
	
	@Override
	protected void serializeRead(DataInputStream dis) throws IOException {
		super.serializeRead(dis);
		ByteBuffer colorBuffer = SerializeHelper.serializeReadBuffer(dis);
		ByteBuffer colorIndexBuffer = SerializeHelper.serializeReadBuffer(dis);

		// Rebuilt so the vertex info holds the color buffers just read, taking the vertex buffer,
		// index buffer and offset from the current one.
		_vertexInfo = new ColoredVertexInfo(_vertexInfo.getVertexBuffer(), _vertexInfo.getIndexBuffer(), colorBuffer, colorIndexBuffer, _vertexInfo.getOffset());
	}
	
	
	private void readObject(ObjectInputStream in) throws IOException {
	}

	
}
