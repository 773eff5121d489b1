/*
 * Turns plain compressed geometry back into model geometry. decompress(CompressedGeometry) picks
 * the target type from the concrete class: face set, TIN or multipoint DGM. The indexed kinds go
 * through the private decompress overload, which picks a toFaceList variant by testing for
 * texture, then color, then neither. Each toFaceList walks the flat vertex index, collecting
 * vertices until an INDEX_MARKER closes a face, and newFace turns them into a Face or a Triangle.
 * The colored and textured variants fall back to the simpler variant when their extra buffer is
 * null, and they read per-position color and texture indices in step with the vertex index.
 */
package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.algorithm.compression.CompressedGeometry;
import de.calroto.common.algorithm.compression.Decompression;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.appearance.Color;
import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.geometry.Geometry;
import de.calroto.common.metamodel.geometry.MultipointDGM;
import de.calroto.common.metamodel.geometry.TIN;
import de.calroto.common.metamodel.geometry.TextureCoordinate;
import de.calroto.common.metamodel.pool.ColoredVertexPool;
import de.calroto.common.metamodel.pool.TexturedVertexPool;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Triangle;
import de.calroto.common.metamodel.primitives.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Decompressor for Plain data
 *
 */
public class PlainDecompression extends Decompression
{
	/**
	 * Builds faces from the vertex index alone. Each non-marker entry is a position in the vertex
	 * list and is appended to the current face, and INDEX_MARKER closes that face. Example: index
	 * [0,1,2,M,2,3,0,M] yields two faces, (v0,v1,v2) and (v2,v3,v0). Entries after the last marker
	 * never reach the result, and two markers in a row produce a face from an empty array.
	 */
	private static <F extends Face> List<F> toFaceList(PlainIndexedGeometry pfs, Class<F> faceClass)
	{
		VertexInfo vi = pfs.getVertexInfo();

		List<F> result = new ArrayList<F>();
		
		List<Integer> index = vi.getIndex();
		List<Vertex> vertices = vi.getVertices();
		List<Vertex> currentElement = new Vector<Vertex>(10);
		for (int i : index) 
		{
			if (i != Markers.INDEX_MARKER) {
				currentElement.add(vertices.get(i));
			}
			else 
			{
				Vertex currentVertices[] = new Vertex[currentElement.size()]; 
				int j = 0;
				for (Vertex v : currentElement) {
					currentVertices[j++] = v;
				}
				result.add(newFace(faceClass, currentVertices));
				// The face was given its own array, so this list can be reused for the next face.
				currentElement.clear();
			}
		}
		
		return result;
	}

	/**
	 * Same walk as the plain variant, but each vertex can be replaced by a colored vertex. c
	 * counts every index position, markers included, so the color index runs parallel to the face
	 * index: colorIndex.get(c) belongs to index entry c. Example: index [4,5,6,M,7] reads color
	 * entries 0, 1 and 2, then entry 4 for vertex 7; entry 3 is never read.
	 */
	private static <F extends Face> List<F> toFaceList(Colored pfs, Class<F> faceClass)
	{
		ColoredVertexInfo cvi = pfs.getVertexInfo();

		// Without a color buffer the geometry is handled as plain. The cast selects the plain
		// overload rather than calling this method again.
		if (cvi.getColorBuffer() == null)
		{
			return toFaceList((PlainIndexedGeometry)pfs, faceClass);
		}
		
		List<F> result = new ArrayList<F>();
		
		List<Integer> index = cvi.getIndex();
		List<Vertex> vertices = cvi.getVertices();
		List<Integer> colorIndex = cvi.getColorIndex();
		List<Color> colors = cvi.getColors();
		
		List<Vertex> currentElement = new Vector<Vertex>(10);
		// The pool is created fresh for each call, so whatever it holds is scoped to this one
		// conversion.
		ColoredVertexPool cvpool = new ColoredVertexPool();
		int c = 0;
		for (int i : index) 
		{
			if (i == Markers.INDEX_MARKER) 
			{
				Vertex currentVertices[] = new Vertex[currentElement.size()]; 
				int j = 0;
				for (Vertex v : currentElement) {
					currentVertices[j++] = v;
				}
				result.add(newFace(faceClass, currentVertices));
				currentElement.clear();
			}
			else
			{
				{
					int cindex = colorIndex.get(c);
					if (cindex == Markers.NOCOLOR_MARKER) { // no color
						currentElement.add(vertices.get(i));
					}
					else {
						Vertex src = vertices.get(i);
						Color col = colors.get(cindex);
						Point3D srcp = src.getPoint();
						
						// Only the point coordinates of src and the color go into the pool key.
						currentElement.add(cvpool.get(new Object[]{srcp.getX(), srcp.getY(), srcp.getZ(), col}));
					}
				}
			}
			
			// Incremented for markers too, which keeps c aligned with the position in index.
			c++;
		}		
		
		return result;
	}

	/**
	 * Extends the colored walk with texture coordinates, using the same per-position counter c for
	 * both the color index and the texture coordinate index. A vertex with neither a color nor a
	 * texture coordinate keeps the source vertex. One with only a color becomes a pooled colored
	 * vertex. One with any texture coordinate becomes a pooled textured vertex whose color may be
	 * null.
	 */
	private static <F extends Face> List<F> toFaceList(Textured pfs, Class<F> faceClass)
	{
		TexturedVertexInfo tvi = pfs.getVertexInfo();

		// Without texture coordinates the colored variant takes over. The cast picks that overload
		// and requires the geometry to be Colored as well.
		if (tvi.getTextureCoordinateBuffer() == null) {
			return toFaceList((Colored)pfs, faceClass);
		}
		
		List<F> result = new ArrayList<F>();
		
		List<Integer> index = tvi.getIndex();

		List<Vertex> vertices = tvi.getVertices();

		List<Integer> colorIndex = tvi.getColorIndex();
		List<Color> colors = tvi.getColors();

		List<Integer> texCoordIndex = tvi.getTextureCoordinateIndex();
		List<TextureCoordinate> texCoords = tvi.getTextureCoordinates();
		
		List<Vertex> currentFace = new Vector<Vertex>(10);
		ColoredVertexPool cvpool = new ColoredVertexPool();
		TexturedVertexPool tvpool = new TexturedVertexPool();

		
		int c = 0;
		for (int i : index) 
		{
			if (i == Markers.INDEX_MARKER) 
			{
				Vertex currentVertices[] = new Vertex[currentFace.size()]; 
				int j = 0;
				for (Vertex v : currentFace) {
					currentVertices[j++] = v;
				}
				result.add(newFace(faceClass, currentVertices));
				currentFace.clear();
			}
			else
			{
				int cindex;
				// A null or empty color index means no vertex is colored, so colors is never read
				// in that case.
				if (colorIndex != null && !colorIndex.isEmpty()) {
					cindex = colorIndex.get(c);
				} else {
					cindex = Markers.NOCOLOR_MARKER;
				}
				
				// Unlike the color index, the texture coordinate index is required and must have
				// an entry for position c.
				int tindex = texCoordIndex.get(c);
				if (cindex == Markers.NOCOLOR_MARKER && tindex == Markers.NOTEXTURECOORD_MARKER) { // no color or texCoord
					currentFace.add(vertices.get(i));
				}
				else if (tindex == Markers.NOTEXTURECOORD_MARKER) { // no texture, but color
					Vertex src = vertices.get(i);
					Color col = colors.get(cindex);
					Point3D srcp = src.getPoint();
					
					currentFace.add(cvpool.get(new Object[]{srcp.getX(), srcp.getY(), srcp.getZ(), col}));
				}
				else { // texture
					Vertex src = vertices.get(i);
					Color col = null;
					if (cindex != Markers.NOCOLOR_MARKER) {
						col = colors.get(cindex);
					}
					TextureCoordinate tc = texCoords.get(tindex);
					Point3D srcp = src.getPoint();
					
					currentFace.add(tvpool.get(new Object[]{srcp.getX(), srcp.getY(), srcp.getZ(), col, tc}));
				}
			}
			
			c++;
		}		
		
		return result;
	}


	/**
	 * Returns a Triangle when cls is Triangle or a subclass of it, and a plain Face for any other
	 * class; both get the same vertex array.
	 */
	@SuppressWarnings("unchecked")
	private static <F extends Face> F newFace(Class<F> cls, Vertex[] vertices)
	{
		// check for Triangle class
		if (Triangle.class.isAssignableFrom(cls))
		{
			return (F)new Triangle(vertices);
		}
		else
		{
			return (F)new Face(vertices);
		}
	}
	
	// F must be a subclass of Face. Used to support triangulated faces
	private <F extends Face> List<F> decompress(PlainIndexedGeometry pgeom, Class<F> faceClass)
	{
		List<F> faces; // result
		
		// Textured is tested before Colored because the textured path expects the geometry to be
		// Colored too. Testing Colored first would drop the texture coordinates.
		if (pgeom instanceof Textured) {
			faces = toFaceList((Textured)pgeom, faceClass);
		}
		else if (pgeom instanceof Colored) {
			faces = toFaceList((Colored)pgeom, faceClass);
		}
		else {
			faces = toFaceList(pgeom, faceClass);
		}

		return faces;
	}
	
	/* (non-Javadoc)
	 * @see de.calroto.common.algorithm.compression.Decompression#decompress(de.calroto.common.algorithm.compression.CompressedGeometry)
	 */
	@Override
	public Geometry decompress(CompressedGeometry compressedGeometry) 
	{
		// Only plain geometries are accepted; other compressed kinds fail fast with
		// IllegalArgumentException.
		if (!(compressedGeometry instanceof PlainGeometry)) {
			throw new IllegalArgumentException("compressedGeometry must be a PlainGeometry");
		}
		
		PlainGeometry pgeom = (PlainGeometry)compressedGeometry;
		
		Geometry result;
		
		if (pgeom instanceof PlainFaceSet) {
			PlainFaceSet plainFaceSet = (PlainFaceSet)pgeom;

			FaceSet faceSet = new FaceSet();
			faceSet.setFaces(decompress(plainFaceSet, Face.class));
			result = faceSet;
		}
		else if (pgeom instanceof PlainTIN) 
		{
			PlainTIN plainTIN = (PlainTIN)pgeom;
			TIN tin = new TIN();
			// The TIN takes an array, so the triangle list is copied into one of exactly its size.
			List<Triangle> triangles = decompress(plainTIN, Triangle.class);
			Triangle trianglesArr[] = new Triangle[triangles.size()];
			tin.setTriangles(triangles.toArray(trianglesArr));
			result = tin;
		}
		else if (pgeom instanceof PlainMultipointDGM)
		{
			PlainMultipointDGM dgm = (PlainMultipointDGM)pgeom;
			MultipointDGM multipointDGM = new MultipointDGM();
			// Multipoint DGMs carry no index, so their points are handed over as getPoints returns
			// them.
			multipointDGM.setPoints(dgm.getPoints());
			result = multipointDGM;
		}
		else {
			// Any PlainGeometry subclass not listed above ends here.
			throw new RuntimeException("Unknown compressed geometry: " + pgeom.getClass());
		}

		// The uid and appearance are copied for every kind of result.
		result.setUid(pgeom.getUid());
		result.setAppearance(pgeom.getAppearance());
		
		return result;
	}

}
