/*
 * Flattens a list of faces into shared tables for plain geometry output. Each distinct vertex
 * point, and, depending on the Method, each distinct color and texture coordinate, is stored once,
 * and per-corner index lists point into those tables with -1 closing every face. The factory
 * subclasses call createGeometry, then read the IntermediateResult flags to pick the plain,
 * colored or textured result class. The Method is fixed at construction and decides which tables
 * are built, and a rounded bounding box center comes back as the offset.
 */
package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.algorithm.compression.plaindata.PlainCompression.Method;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.appearance.Color;
import de.calroto.common.metamodel.geometry.ColoredVertex;
import de.calroto.common.metamodel.geometry.TextureCoordinate;
import de.calroto.common.metamodel.geometry.TexturedVertex;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Vertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class AbstractPlainGeometryFactory {

	private Method _method = Method.VERTICES;

	public AbstractPlainGeometryFactory(Method method) {
		_method = method;
	}

	public Method getMethod() {
		return _method;
	}

	
	/**
	 * Lists filled by createGeometry. faceIndex, colorIndex and texCoordIndex run in step, with
	 * one entry per face corner plus one INDEX_MARKER per face, while the color and texture lists
	 * stay null when the Method does not request them.
	 */
	protected static class IntermediateResult {
		boolean colorsUsed = false;
		boolean texCoordsUsed = false;
		List<Vertex> vertices;
		List<Integer> faceIndex;
		List<Color> colors;
		List<Integer> colorIndex;
		List<TextureCoordinate> texCoords;
		List<Integer> texCoordIndex;
		StableOffset offset;
	}

	protected IntermediateResult createGeometry(List<? extends Face> faces, BoundingBox bbox) {
		
		// TEXTURED also turns on colors, so every textured run builds color tables as well, even
		// if they end up empty.
		boolean useColors = (_method == Method.COLORED || _method == Method.TEXTURED);
		boolean useTextures = (_method == Method.TEXTURED);
		boolean reallyColored = false;
		boolean reallyTextured = false;
		
		// Deduplication is keyed on the vertex point only: the first Vertex object seen for a
		// point is the one stored, and later vertices at the same point reuse its index even if
		// their color differs, since colors are indexed separately per corner.
		Map<Point3D,Integer> uniqueVertices = new HashMap<Point3D,Integer>();
		List<Vertex> vertices = new ArrayList<Vertex>();
		List<Integer> faceIndex = new ArrayList<Integer>();
		
		Map<Color,Integer>uniqueColors = null;
		List<Color> colors = null;
		List<Integer> colorIndex = null;
		if (useColors) {
			uniqueColors = new HashMap<Color,Integer>();
			colors = new ArrayList<Color>();
			colorIndex = new ArrayList<Integer>();
		}
		
		Map<TextureCoordinate,Integer>uniqueTexCoords = null;
		List<TextureCoordinate> texCoords = null;
		List<Integer> texCoordIndex = null;
		if (useTextures) {
			uniqueTexCoords = new HashMap<TextureCoordinate,Integer>();
			texCoords = new ArrayList<TextureCoordinate>();
			texCoordIndex = new ArrayList<Integer>();
		}
		
		// Example: faces (A,B,C) and (C,B,D) give vertices [A,B,C,D] and faceIndex
		// [0,1,2,-1,2,1,3,-1]. Faces whose vertex list is null are skipped and add no marker.
		if(faces != null) {
			for(Face face : faces) {
				if(face.getVertices() != null) {
					for(Vertex v : face.getVertices()) {
						//find/add vertex
						Integer index = uniqueVertices.get(v.getPoint());
						if(index != null) {
							faceIndex.add(index);
						}
						else {
							index = vertices.size();
							uniqueVertices.put(v.getPoint(), index);
							faceIndex.add(index);
							vertices.add(v);
						}
						//find/add colors
						if (useColors) {
							assert uniqueColors != null;
							assert colorIndex != null;
							assert colors != null;
							// Corners without a color get NOCOLOR_MARKER (-2) so colorIndex stays
							// aligned with faceIndex; reallyColored records whether any real color
							// was found.
							if (v instanceof ColoredVertex && ((ColoredVertex)v).getColor() != null) {
								reallyColored = true;
								Color col = ((ColoredVertex)v).getColor();
								Integer cindex = uniqueColors.get(col);
								if (cindex != null) {
									colorIndex.add(cindex);
								}
								else {
									cindex = colors.size();
									uniqueColors.put(col, cindex);
									colorIndex.add(cindex);
									colors.add(col);
								}
							}
							else {
								// add marker for "no color"
								colorIndex.add(Markers.NOCOLOR_MARKER);
							}
						}
						if (useTextures) {
							assert uniqueTexCoords != null;
							assert texCoordIndex != null;
							assert texCoords != null;
							if (v instanceof TexturedVertex && ((TexturedVertex)v).getTexcoord() != null) {
								reallyTextured = true;
								TextureCoordinate tc = ((TexturedVertex)v).getTexcoord();
								Integer tcindex = uniqueTexCoords.get(tc);
								if (tcindex != null) {
									texCoordIndex.add(tcindex);
								}
								else {
									tcindex = texCoords.size();
									uniqueTexCoords.put(tc, tcindex);
									texCoordIndex.add(tcindex);
									texCoords.add(tc);
								}
							}
							else {
								// add marker for "no texture coord"
								texCoordIndex.add(Markers.NOTEXTURECOORD_MARKER);
							}
						}
					}
					faceIndex.add(Markers.INDEX_MARKER);
					if (useColors) {
						assert colorIndex != null;
						colorIndex.add(Markers.INDEX_MARKER);
					}
					if (useTextures) {
						assert texCoordIndex != null;
						texCoordIndex.add(Markers.INDEX_MARKER);
					}
				}
			}
		}
		StableOffset offset = null;
		// The offset stays null without a usable box; otherwise each center coordinate is rounded
		// with Math.round, e.g. center (10.4, -2.5, 7.6) becomes (10, -2, 8).
		if(bbox != null && bbox.checkIntegrity()) {
			Point3D center = bbox.getCenter();
			offset = new StableOffset(
					Math.round(center.getX()),
					Math.round(center.getY()),
					Math.round(center.getZ()));
		}
		IntermediateResult r = new IntermediateResult();
		// A Method asking for colors still yields colorsUsed false when no corner had one, so
		// callers fall back to the simpler result type.
		r.colorsUsed = useColors && reallyColored;
		r.texCoordsUsed = useTextures && reallyTextured;
		r.vertices = vertices;
		r.faceIndex = faceIndex;
		r.colors = colors;
		r.colorIndex = colorIndex;
		r.texCoords = texCoords;
		r.texCoordIndex = texCoordIndex;
		r.offset = offset;
		return r;
	}
	
}
