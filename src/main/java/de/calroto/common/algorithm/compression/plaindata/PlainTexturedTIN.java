package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.metamodel.appearance.Color;
import de.calroto.common.metamodel.geometry.TextureCoordinate;
import de.calroto.common.metamodel.primitives.Vertex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Memory compact class for {@link TriangleGeometryElement}s with colors implementation {@link Textured}.
 */
public class PlainTexturedTIN extends PlainColoredTIN implements Textured {

	private static final long serialVersionUID = -568569L;

	/**
	 * for serialization
	 */
	@SuppressWarnings("unused")
	protected PlainTexturedTIN()
	{
		// Gives getVertexInfo a TexturedVertexInfo to cast before serializeRead replaces it.
		_vertexInfo = new TexturedVertexInfo();
	}

	/**
	 * Constructs a new {@link PlainTexturedTIN}
	 * @param vertices must not be null
	 * @param faceIndex must not be null
	 * @param colors must not be null
	 * @param colorIndex must not be null
	 * @param texCoords must not be null
	 * @param texCoordIndex must not be null
	 * @param offset if null, no offset is used
	 */
	public PlainTexturedTIN(List<Vertex> vertices, List<Integer> faceIndex, List<Color> colors, List<Integer> colorIndex, List<TextureCoordinate> texCoords, List<Integer> texCoordIndex, StableOffset offset) {
		this._vertexInfo = new TexturedVertexInfo(vertices, faceIndex, colors, colorIndex, texCoords, texCoordIndex, offset);
	}

	/**
	 * Constructs a new {@link PlainTexturedTIN}
	 * @param vertexBuffer must not be null
	 * @param faceIndexBuffer must not be null
	 * @param colorBuffer must not be null
	 * @param colorIndexBuffer must not be null
	 * @param texCoordBuffer must not be null
	 * @param texCoordIndexBuffer must not be null
	 * @param offset if null, no offset is used and values are stored "as is" (as floats!)
	 */
	public PlainTexturedTIN(ByteBuffer vertexBuffer, ByteBuffer faceIndexBuffer, ByteBuffer colorBuffer, ByteBuffer colorIndexBuffer, ByteBuffer texCoordBuffer, ByteBuffer texCoordIndexBuffer, StableOffset offset) {
		this._vertexInfo = new TexturedVertexInfo(vertexBuffer, faceIndexBuffer, colorBuffer, colorIndexBuffer, texCoordBuffer, texCoordIndexBuffer, offset);
	}

	/**
	 * @return the texture coordinate information
	 */
	@Override
	public TexturedVertexInfo getVertexInfo()
	{
		// Every constructor and serializeRead in this class store a TexturedVertexInfo, which this
		// cast relies on.
		return (TexturedVertexInfo)_vertexInfo;
	}

	/* (non-Javadoc)
	 * @see de.calroto.common.algorithm.compression.plaindata.PlainColoredTIN#serializeWrite(java.io.DataOutputStream)
	 */
	@Override
	protected void serializeWrite(DataOutputStream dos) throws IOException
	{
		// The texture buffers are appended after the parent's data, in the same order
		// serializeRead reads them back.
		super.serializeWrite(dos);
		TexturedVertexInfo vi = getVertexInfo();
		SerializeHelper.serializeWriteBuffer(dos, vi.getTextureCoordinateBuffer());
		SerializeHelper.serializeWriteBuffer(dos, vi.getTextureCoordinateIndexBuffer());
	}

	/**
	 * This class declares no instance fields, so nothing is written here.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// intentionally empty
	}

	/* (non-Javadoc)
	 * @see de.calroto.common.algorithm.compression.plaindata.PlainColoredTIN#serializeRead(java.io.DataInputStream)
	 */
	@Override
	protected void serializeRead(DataInputStream dis) throws IOException
	{
		// The parent's data comes first in the stream, then the texture coordinates, then their
		// indices. This order must match serializeWrite.
		super.serializeRead(dis);
		ByteBuffer texCoordBuffer = SerializeHelper.serializeReadBuffer(dis);
		ByteBuffer texCoordIndexBuffer = SerializeHelper.serializeReadBuffer(dis);
		// Rebuilds the vertex info as a TexturedVertexInfo around the buffers and offset the
		// parent just read, so the cast in getVertexInfo holds. A null texture buffer read back
		// here makes that constructor throw IllegalArgumentException.
		_vertexInfo = new TexturedVertexInfo(_vertexInfo.getVertexBuffer(), _vertexInfo.getIndexBuffer(),
				((ColoredVertexInfo)_vertexInfo).getColorBuffer(), ((ColoredVertexInfo)_vertexInfo).getColorIndexBuffer(),
				texCoordBuffer, texCoordIndexBuffer, _vertexInfo.getOffset());
	}

	/**
	 * Reads nothing, matching writeObject.
	 */
	private void readObject(ObjectInputStream in) throws IOException
	{
		// intentionally empty
	}
}
