/*
 * Extends the colored face set with texture coordinates, so its VertexInfo is a
 * TexturedVertexInfo. The packed serialization appends the texture coordinate buffer and its index
 * buffer after everything the superclass writes. Reading follows the same order, then rebuilds the
 * VertexInfo from the superclass's buffers plus the two new ones.
 */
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

public class PlainTexturedFaceSet extends PlainColoredFaceSet implements Textured
{
	private static final long serialVersionUID = -346437L;
	
	protected PlainTexturedFaceSet()
	{
		_vertexInfo = new TexturedVertexInfo();
	}

	public PlainTexturedFaceSet(List<Vertex> vertices, List<Integer> faceIndex, List<Color> colors, List<Integer> colorIndex, List<TextureCoordinate> texCoords, List<Integer> texCoordIndex, StableOffset offset)
	{
		_vertexInfo = new TexturedVertexInfo(vertices, faceIndex,  colors, colorIndex, texCoords, texCoordIndex, offset);
	}

	public PlainTexturedFaceSet(ByteBuffer vertexBuffer, ByteBuffer faceIndexBuffer, ByteBuffer colorBuffer, ByteBuffer colorIndexBuffer, ByteBuffer texCoordBuffer, ByteBuffer texCoordIndexBuffer, StableOffset offset)
	{
		_vertexInfo = new TexturedVertexInfo(vertexBuffer, faceIndexBuffer, colorBuffer, colorIndexBuffer, texCoordBuffer, texCoordIndexBuffer, offset);
	}
	
	@Override
	public TexturedVertexInfo getVertexInfo()
	{
		// The cast holds as long as every constructor and serializeRead install a
		// TexturedVertexInfo.
		return (TexturedVertexInfo)_vertexInfo;
	}
	
	// packed serialization
	
	@Override
	protected void serializeWrite(DataOutputStream dos) throws IOException
	{
		// The superclass part must come first, because serializeRead reads the texture buffers
		// only after it.
		super.serializeWrite(dos);

		TexturedVertexInfo vi = getVertexInfo();
		SerializeHelper.serializeWriteBuffer(dos, vi.getTextureCoordinateBuffer());
		SerializeHelper.serializeWriteBuffer(dos, vi.getTextureCoordinateIndexBuffer());
	}

	// intentionally writes nothing
	private void writeObject(ObjectOutputStream out) throws IOException
	{
	}

	@Override
	protected void serializeRead(DataInputStream dis) throws IOException
	{
		// The superclass read is expected to leave a ColoredVertexInfo in _vertexInfo, and the
		// casts below rely on that.
		super.serializeRead(dis);

		ByteBuffer texCoordBuffer = SerializeHelper.serializeReadBuffer(dis);
		ByteBuffer texCoordIndexBuffer = SerializeHelper.serializeReadBuffer(dis);
		
		// A new VertexInfo is built because the one left by the superclass has no place for
		// texture data. The vertex, index and color buffers and the offset are carried over
		// unchanged.
		_vertexInfo = new TexturedVertexInfo(_vertexInfo.getVertexBuffer(), _vertexInfo.getIndexBuffer(), 
				((ColoredVertexInfo)_vertexInfo).getColorBuffer(), ((ColoredVertexInfo)_vertexInfo).getColorIndexBuffer(), 
				texCoordBuffer, texCoordIndexBuffer, 
				_vertexInfo.getOffset());
	}

	// intentionally reads nothing
	private void readObject(ObjectInputStream in) throws IOException
	{
	}
}
