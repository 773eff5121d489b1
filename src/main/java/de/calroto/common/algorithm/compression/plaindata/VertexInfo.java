package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.primitives.Vertex;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The {@link VertexInfo} holds all relevant vertex information for a {@link PlainTriangleGeometryElement}.
 * <br>
 * There are two kind of representations of the gathered data.
 * <br>
 * Binary Representation: the three values for the vertex coordinates (double values)
 * are stored one after another as float values (4 bytes) in a ByteBuffer (big endian)
 * without any tags. Indices are stored as 4 bytes a a Integer value.
 * <br>
 * Java Representation: if the class interfaces to parts of the document object model, the
 * given geometric information is stored as java objects {@link Vertex},
 * {@link Point3D} or int. This requires a lot of overhead.
 * <br>
 * While accessing the vertex coordinate and index information, on first issue,
 * the data is returned and internally cached to suppress further parsing of the
 * buffers with the drawbacks as follows:
 * <br> - increased memory consumption
 */
public class VertexInfo implements Cloneable {

	private static final int floatSize = 4;

	/**
	 * Constructs a new {@link VertexInfo}.
	 * **attention: does no initialization**
	 */
	public VertexInfo() { }

	/**
	 * Constructs a new {@link VertexInfo}
	 * @param vertices must not be null
	 * @param index must not be null
	 * @param offset may be null, but at own risk
	 */
	public VertexInfo(List<Vertex> vertices, List<Integer> index, StableOffset offset) {
		if(vertices==null)
			throw new IllegalArgumentException("vertices must not be null");
		if(index==null)
			throw new IllegalArgumentException("index must not be null");

		this._offset = offset;
		// The given index list becomes the cache, so getIndex returns this same object. The
		// vertices are not cached: getVertices decodes them from the buffer, as after
		// deserialization.
		this._cachedIndex = index;

		// Three floats per vertex, 12 bytes each, written big endian by the buffer from
		// ByteBuffer.allocate. 100 vertices need 1200 bytes.
		int vertexBufferSize = vertices.size() * floatSize * 3;
		_vertexBuffer = ByteBuffer.allocate(vertexBufferSize);
		for(Vertex v : vertices) {
			Point3D p = v.getPoint();
			float fx, fy, fz;
			if(offset==null) {
				fx = (float)p.getX();
				fy = (float)p.getY();
				fz = (float)p.getZ();
			}
			else {
				// Subtracting the offset in double precision before narrowing keeps large
				// coordinates accurate. On its own, x = 5000000.3 becomes the float 5000000.5, but
				// with an offset x of 5000000 the stored 0.3 stays close.
				fx = (float)(p.getX() - _offset.getX());
				fy = (float)(p.getY() - _offset.getY());
				fz = (float)(p.getZ() - _offset.getZ());
			}
			_vertexBuffer.putFloat(fx);
			_vertexBuffer.putFloat(fy);
			_vertexBuffer.putFloat(fz);
		}

		// Indices are ints of 4 bytes each, so they share the float size constant.
		int indexBufferSize = index.size() * floatSize;
		_indexBuffer = ByteBuffer.allocate(indexBufferSize);
		for(int i : index)
			_indexBuffer.putInt(i);
	}

	/**
	 * Constructs a new {@link VertexInfo}
	 * @param vertexBuffer must not be null
	 * @param indexBuffer must not be null
	 * @param offset may be null, but at own risk
	 */
	public VertexInfo(ByteBuffer vertexBuffer, ByteBuffer indexBuffer, StableOffset offset) {
		if(vertexBuffer==null)
			throw new IllegalArgumentException("vertexBuffer must not be null");
		if(indexBuffer==null)
			throw new IllegalArgumentException("indexBuffer must not be null");
		// The caches stay null until first access, which parses these buffers.
		this._offset = offset;
		this._vertexBuffer = vertexBuffer;
		this._indexBuffer = indexBuffer;
	}

	/**
	 * @return must not be null
	 */
	public ByteBuffer getVertexBuffer()
	{
		return _vertexBuffer;
	}

	/**
	 * @return must not be null
	 */
	public ByteBuffer getIndexBuffer()
	{
		return _indexBuffer;
	}

	/**
	 * @return may be null
	 */
	public StableOffset getOffset()
	{
		return _offset;
	}

	/**
	 * @return must not be null
	 */
	public List<Vertex> getVertices()
	{
		if(_cachedVertices==null)
		{
			int size = (_vertexBuffer.limit() / floatSize) / 3;
			List<Vertex> result = new ArrayList<Vertex>(size);
			for(int i=0; i<size; i++)
			{
				double x = _vertexBuffer.getFloat((3*i + 0)*floatSize);
				double y = _vertexBuffer.getFloat((3*i + 1)*floatSize);
				double z = _vertexBuffer.getFloat((3*i + 2)*floatSize);

				// Adds back the offset subtracted on construction, in double precision, which
				// restores the original coordinate range.
				if(_offset!=null) {
					x += _offset.getX();
					y += _offset.getY();
					z += _offset.getZ();
				}

				result.add(new Vertex(x, y, z));
			}
			_cachedVertices = result;
		}
		return _cachedVertices;
	}

	/**
	 * Does not use any caches.
	 * @param buffer must not be null
	 * @return may not be null
	 */
	protected static List<Integer> getIndex(ByteBuffer buffer)
	{		
		// Trailing bytes short of a full int are ignored, and absolute reads leave the buffer
		// position unchanged.
		int size = buffer.limit() / floatSize;
		List<Integer> result = new ArrayList<Integer>(size);		
		for(int i=0; i<size; i++)
		{
			result.add(buffer.getInt(i*floatSize));
		}
		return result;
	}

	/**
	 * @return may use cached indices
	 */
	public List<Integer> getIndex()
	{
		if(_cachedIndex==null)
		{
			_cachedIndex = getIndex(_indexBuffer);
		}
		return _cachedIndex;
	}

	/**
	 * @return must not return null
	 */
	public BoundingBox calculateBoundingBox()
	{
		if(_cachedBoundingBox==null)
		{
			// The box is found in offset-relative float values and only then shifted, so it
			// matches the coordinates getVertices returns.
			BoundingBox bbox = calculateBoundingBox(_vertexBuffer);
			if(_offset != null) {
				bbox.setMinX(bbox.getMinX() + _offset.getX());
				bbox.setMinY(bbox.getMinY() + _offset.getY());
				bbox.setMinZ(bbox.getMinZ() + _offset.getZ());
				bbox.setMaxX(bbox.getMaxX() + _offset.getX());
				bbox.setMaxY(bbox.getMaxY() + _offset.getY());
				bbox.setMaxZ(bbox.getMaxZ() + _offset.getZ());
			}
			// Computed once, so later calls return this same object.
			_cachedBoundingBox = bbox;
		}
		return _cachedBoundingBox;
	}

	/**
	 * Calculates the boundings of an vertexBuffer using float data.
	 * @param vertexBuffer must not be null
	 * @return the bounding box of the stored float values
	 */
	public static BoundingBox calculateBoundingBox(ByteBuffer vertexBuffer)
	{
		// With an empty buffer the box keeps these start values, each minimum above its maximum.
		double xmax = Double.NEGATIVE_INFINITY,
				xmin = Double.POSITIVE_INFINITY,
				ymax = Double.NEGATIVE_INFINITY,
				ymin = Double.POSITIVE_INFINITY,
				zmax = Double.NEGATIVE_INFINITY,
				zmin = Double.POSITIVE_INFINITY;
		// Counts whole vertices only: a 1200-byte buffer holds 100.
		int size = (vertexBuffer.limit() / floatSize)/3;
		for(int i = 0; i < size; i++) {
			float x = vertexBuffer.getFloat((i*3 + 0)*floatSize);
			float y = vertexBuffer.getFloat((i*3 + 1)*floatSize);
			float z = vertexBuffer.getFloat((i*3 + 2)*floatSize);
			if( x > xmax)
				xmax = x; 
			if( x < xmin)
				xmin = x;
			if( y > ymax)
				ymax = y; 
			if( y < ymin)
				ymin = y;
			if( z > zmax)
				zmax = z; 
			if( z < zmin)
				zmin = z;
		}
		return new BoundingBox(xmin, ymin, zmin, xmax, ymax, zmax);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public VertexInfo clone() throws CloneNotSupportedException
	{
		// Object.clone copies field references only, so the buffers and caches are shared with the
		// clone.
		return (VertexInfo)super.clone();
	}

	// members

	// binary stored vertices.
	protected ByteBuffer _vertexBuffer = null;

	// binary stored indices.
	protected ByteBuffer _indexBuffer = null;

	// offset, may be null.
	protected StableOffset _offset;

	// cached vertices for fast direct access
	protected transient List<Vertex> _cachedVertices = null;

	// cached indices for fast direct access
	protected transient List<Integer> _cachedIndex = null;

	// cached boundings
	protected transient BoundingBox _cachedBoundingBox = null;
}
