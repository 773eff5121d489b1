/*
 * Stores a point cloud as one ByteBuffer of big-endian floats, three per point, and rebuilds
 * Point3D objects from it only when asked. The point list and the bounding box are cached in
 * transient fields. After deserialization both are null and are recomputed lazily from the buffer,
 * which is the only thing serializeWrite and serializeRead move.
 */
package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A DGM with floating point 3D points.
 * The bounding box is not preserved in serialization. 
 *
 */
public class PlainMultipointDGM extends PlainGeometry
{
	private static final long serialVersionUID = -45565638L;

	/**
	 * Bytes per float; one point takes 3 * 4 = 12 bytes.
	 */
	private static final int floatSize = 4;

	protected ByteBuffer _pointBuffer = null; // holds all points in 3 dim
	protected transient Collection<Point3D> _cachedPoints = null;
	protected transient BoundingBox _cachedBoundingBox = null;

	protected PlainMultipointDGM()
	{
	}
	
	public PlainMultipointDGM(Collection<Point3D> points)
	{
		if (points == null) {
			throw new IllegalArgumentException("points must not be null");
		}

		// The given collection itself becomes the cache, so getPoints returns it rather than
		// values read back from the buffer.
		_cachedPoints = points;

		// Example: 100 points need 100 * 4 * 3 = 1200 bytes.
		int pointBufferSize = points.size() * floatSize * 3;
		_pointBuffer = ByteBuffer.allocate(pointBufferSize);
		for (Point3D p : points) 
		{
			// Coordinates are narrowed to float here, so values read back from the buffer can
			// differ from the originals.
			_pointBuffer.putFloat((float)p.getX());
			_pointBuffer.putFloat((float)p.getY());
			_pointBuffer.putFloat((float)p.getZ());
		}
	}

	public PlainMultipointDGM(ByteBuffer pointBuffer)
	{
		if (pointBuffer == null) {
			throw new IllegalArgumentException("pointBuffer must not be null");
		}

		_pointBuffer = pointBuffer;
	}
	
	public Collection<Point3D> getPoints()
	{
		if (this._cachedPoints == null) 
		{
			// The point count comes from the limit, not the position, and trailing bytes short of
			// a full point are dropped. Example: a limit of 30 gives 30 / 4 / 3 = 2 points.
			int size = _pointBuffer.limit() / floatSize / 3;
			List<Point3D> result = new ArrayList<Point3D>(size);

			for (int i = 0; i < size; i++) {
				// Absolute reads leave the buffer position untouched, so the position left by the
				// constructor's puts does not matter.
				float x = _pointBuffer.getFloat((i * 3 + 0) * floatSize);
				float y = _pointBuffer.getFloat((i * 3 + 1) * floatSize);
				float z = _pointBuffer.getFloat((i * 3 + 2) * floatSize);
				result.add(new Point3D(x, y, z));
			}
			
			this._cachedPoints = result;
		}
		
		return this._cachedPoints;
	}

	@Override
	protected BoundingBox calculateBoundingBox() 
	{
		if (_cachedBoundingBox == null) 
		{
			_cachedBoundingBox = VertexInfo.calculateBoundingBox(_pointBuffer);
		}
		
		return _cachedBoundingBox;
	}

	protected void serializeWrite(DataOutputStream dos) throws IOException
	{
		SerializeHelper.serializeWriteBuffer(dos, _pointBuffer);
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		DataOutputStream dos = new DataOutputStream(out);
		serializeWrite(dos);
	}

	protected void serializeRead(DataInputStream dis) throws IOException
	{
		_pointBuffer = SerializeHelper.serializeReadBuffer(dis);
	}

	private void readObject(ObjectInputStream in) throws IOException
	{
		DataInputStream dis = new DataInputStream(in);
		serializeRead(dis);
	}

}
