/*
 * Keeps a color table and a per-corner color index as byte buffers next to the inherited vertex
 * data, either encoded from lists or adopted from existing buffers. Each color takes four floats
 * (red, green, blue, opacity), 16 bytes, and each index entry a 4-byte int. getColors and
 * getColorIndex decode the buffers lazily and cache the resulting lists in transient fields.
 */
package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.metamodel.appearance.Color;
import de.calroto.common.metamodel.primitives.Vertex;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * plain vertex information with colors
 *
 */
public class ColoredVertexInfo extends VertexInfo {

	//FIXME support other types than float
	private static final int floatSize = 4;

	protected ByteBuffer _colorBuffer = null;
	protected ByteBuffer _colorIndexBuffer = null;
	
	
	// caching (transient values)
	protected transient List<Color> _cachedColors = null;
	protected transient List<Integer> _cachedColorIndex = null;
	
	public ColoredVertexInfo() {
		super();
	}
	
	/**
	 * Keeps the given lists themselves as the cache, so later changes to them show in getColors
	 * but not in the buffers already written here.
	 */
	public ColoredVertexInfo(
				List<Vertex> vertices,
				List<Integer> index,
				List<Color> colors,
				List<Integer> colorIndex,
				StableOffset offset) {
		super(vertices, index, offset);
		if (colors == null)
			throw new IllegalArgumentException("colors must not be null");
		if (colorIndex == null)
			throw new IllegalArgumentException("colorIndex must not be null");
		
		_cachedColors = colors;
		_cachedColorIndex = colorIndex;
		
		// write color buffer
		int colorBufferSize = colors.size()*4*floatSize; // 4=components
		// Example: 3 colors need 3*4*4 = 48 bytes. The buffer is filled by relative puts and not
		// flipped, which does not matter to the absolute reads in getColors.
		_colorBuffer = ByteBuffer.allocate(colorBufferSize);
		for (Color c : colors) {
			_colorBuffer.putFloat(c.getRealR()); 
			_colorBuffer.putFloat(c.getRealG());
			_colorBuffer.putFloat(c.getRealB());
			_colorBuffer.putFloat(c.getRealOpacity());
		}
		
		// write color index buffer
		int colorIndexBufferSize = colorIndex.size()*4; // index as integer
		_colorIndexBuffer = ByteBuffer.allocate(colorIndexBufferSize);
		for (int i : colorIndex)
			_colorIndexBuffer.putInt(i);
	}
	
	
	/**
	 * Adopts the buffers as given; the cached lists stay null until the getters decode them.
	 */
	public ColoredVertexInfo(ByteBuffer vertexBuffer, ByteBuffer indexBuffer, ByteBuffer colorBuffer, ByteBuffer colorIndexBuffer, StableOffset offset) {
		super(vertexBuffer, indexBuffer, offset);
		if (colorBuffer == null)
			throw new IllegalArgumentException("colorBuffer must not be null");
		if (colorIndexBuffer == null)
			throw new IllegalArgumentException("colorIndexBuffer must not be null");
		
		_colorBuffer = colorBuffer;
		_colorIndexBuffer = colorIndexBuffer;
	}
	
	
	public ByteBuffer getColorBuffer() {
		return _colorBuffer;
	}
	public ByteBuffer getColorIndexBuffer() {
		return _colorIndexBuffer;
	}	
	
	public List<Color> getColors() {
		if (_cachedColors == null) {
			// get colors from buffer
			if (_colorBuffer != null) {
				// rgba-4-float
				int size = _colorBuffer.limit() / floatSize / 4; // number of colors
				List<Color> result = new ArrayList<Color>(size);
				
				for (int i = 0; i < size; ++i) {
					// get color data
					float r = _colorBuffer.getFloat((0+4*i)*floatSize);
					float g = _colorBuffer.getFloat((1+4*i)*floatSize);
					float b = _colorBuffer.getFloat((2+4*i)*floatSize);
					float a = _colorBuffer.getFloat((3+4*i)*floatSize);
					result.add(new Color(r,g,b,a)); 
				}
				_cachedColors = result;
			}
			else {
				// Without a buffer an empty list is cached, so later calls return it directly.
				_cachedColors = new ArrayList<Color>(0);
			}
		}
		return _cachedColors;
	}
	
	public List<Integer> getColorIndex() {
		if (_cachedColorIndex == null)
			_cachedColorIndex = getIndex(_colorIndexBuffer);
		return _cachedColorIndex;
	}	

}
