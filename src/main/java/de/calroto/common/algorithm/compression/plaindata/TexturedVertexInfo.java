package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.metamodel.appearance.Color;
import de.calroto.common.metamodel.geometry.TextureCoordinate;
import de.calroto.common.metamodel.primitives.Vertex;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Additionally contains information about textures. For binary representation, have a
 * look at {@link ColoredVertexInfo} for further reading.
 * <br>
 * While accessing the texture coordinates and texture coordinate index, on first issue,
 * the data is returned and internally cached to suppress further parsing of the
 * buffers with the drawbacks as follows:
 * <br> - increased memory consumption
 */
public class TexturedVertexInfo extends ColoredVertexInfo {

	private static final int floatSize = 4;

	/**
	 * Constructs a new {@link TexturedVertexInfo}.
	 * **attention: does no initialization**
	 */
	public TexturedVertexInfo() {
		super();
	}

	/**
	 * Constructs a new {@link TexturedVertexInfo}
	 * @param vertices
	 * @param index
	 * @param colors
	 * @param colorIndex
	 * @param texCoords
	 * @param texCoordIndex
	 * @param offset may be null, but at own risk
	 */
	public TexturedVertexInfo(List<Vertex> vertices, List<Integer> index, 
			List<Color> colors, List<Integer> colorIndex,
			List<TextureCoordinate> texCoords, List<Integer> texCoordIndex, StableOffset offset) {
		super(vertices, index, colors, colorIndex, offset);

		if(texCoords==null)
			throw new IllegalArgumentException("texCoords must not be null");
		if(texCoordIndex==null)
			throw new IllegalArgumentException("texCoordIndex must not be null");

		// The given lists become the caches unchanged, so the getters return these same list
		// objects.
		_cachedTexCoords = texCoords;
		_cachedTexCoordIndex = texCoordIndex;

		// Two floats per coordinate, written big endian in x, y order. Three coordinates take 3 *
		// 4 * 2 = 24 bytes.
		int texCoordBufferSize = texCoords.size() * floatSize * 2;
		_texCoordBuffer = ByteBuffer.allocate(texCoordBufferSize);
		for(TextureCoordinate tc : texCoords) {
			_texCoordBuffer.putFloat(tc.getX());
			_texCoordBuffer.putFloat(tc.getY());
		}

		// Indices are ints, which also take 4 bytes each. Six indices need 24 bytes.
		int texCoordIndexBufferSize = texCoordIndex.size() * floatSize;
		_texCoordIndexBuffer = ByteBuffer.allocate(texCoordIndexBufferSize);
		for(int i : texCoordIndex)
			_texCoordIndexBuffer.putInt(i);
	}

	/**
	 * Constructs a new {@link TexturedVertexInfo}
	 * @param vertexBuffer
	 * @param indexBuffer
	 * @param colorBuffer
	 * @param colorIndexBuffer
	 * @param texCoordBuffer
	 * @param texCoordIndexBuffer
	 * @param offset may be null, but at own risk
	 */
	public TexturedVertexInfo(
			ByteBuffer vertexBuffer, ByteBuffer indexBuffer,
			ByteBuffer colorBuffer, ByteBuffer colorIndexBuffer,
			ByteBuffer texCoordBuffer, ByteBuffer texCoordIndexBuffer,
			StableOffset offset)
	{
		super(vertexBuffer, indexBuffer, colorBuffer, colorIndexBuffer, offset);

		if(texCoordBuffer==null)
			throw new IllegalArgumentException("texCoordBuffer must not be null");
		if(texCoordIndexBuffer==null)
			throw new IllegalArgumentException("texCoordIndexBuffer must not be null");

		// The caches stay null here and are filled from these buffers on first access.
		this._texCoordBuffer = texCoordBuffer;
		this._texCoordIndexBuffer = texCoordIndexBuffer;
	}

	/**
	 * @return must not be null
	 */
	public ByteBuffer getTextureCoordinateBuffer()
	{
		return _texCoordBuffer;
	}

	/**
	 * @return must not be null
	 */
	public ByteBuffer getTextureCoordinateIndexBuffer()
	{
		return _texCoordIndexBuffer;
	}

	/**
	 * @return may use cached coordinates
	 */
	public List<TextureCoordinate> getTextureCoordinates()
	{
		if(_cachedTexCoords==null)
		{
			if(_texCoordBuffer!=null) {
				// Absolute reads leave the buffer position untouched. Trailing bytes short of a
				// full 8-byte pair are ignored.
				int size = (_texCoordBuffer.limit() / floatSize) / 2;
				List<TextureCoordinate> result = new ArrayList<TextureCoordinate>(size);
				for(int i=0; i<size; i++)
				{
					float x = _texCoordBuffer.getFloat((2*i + 0)*floatSize);
					float y = _texCoordBuffer.getFloat((2*i + 1)*floatSize);
					result.add(new TextureCoordinate(x, y));
				}
				_cachedTexCoords = result;
			}
			else {
				// A missing buffer yields an empty, cached list rather than null.
				_cachedTexCoords = new ArrayList<TextureCoordinate>(0);
			}
		}
		return _cachedTexCoords;
	}

	/**
	 * @return may use cached indices
	 */
	public List<Integer> getTextureCoordinateIndex()
	{
		if(_cachedTexCoordIndex==null)
		{
			// Needs a non-null index buffer, since VertexInfo.getIndex reads it without a check.
			_cachedTexCoordIndex = VertexInfo.getIndex(_texCoordIndexBuffer); 
		}
		return _cachedTexCoordIndex;
	}

	// members

	// binary stored texture coordinates, may be null. see getTextureCoordinates()
	protected ByteBuffer _texCoordBuffer = null;

	// binary stored texture coordinate indices, may be null
	protected ByteBuffer _texCoordIndexBuffer = null;

	// cached texture coordinates and indices for fast direct access
	protected transient List<TextureCoordinate> _cachedTexCoords = null;
	protected transient List<Integer> _cachedTexCoordIndex = null;
}
