package de.calroto.common.metamodel.geometry;

import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.appearance.Color;
import de.calroto.common.metamodel.primitives.Edge;
import de.calroto.util.helper.BlochHashCode;

import java.util.Set;

/**
 * TexturedVertex represents a point in 3D space with an attached texture
 * coordinate.
 */
public class TexturedVertex extends ColoredVertex {

    private static final long serialVersionUID = 2161271701347498642L;

    /**
     * The texture coordinate of this vertex.
     */
    private TextureCoordinate texcoord;

    /**
     * Default constructor.
     */
    public TexturedVertex() {
        super();
    }

    /**
     * Creates a new TexturedVertex.
     *
     * @param edges
     *          Set of edges that this vertex is part of.
     * @param texcoord
     *          Texture coordinate.
     */
    public TexturedVertex(Set<Edge> edges, TextureCoordinate texcoord) {
        // Only the edges and texture coordinate are set here; no position is passed on to the
        // superclass.
        setEdges(edges);
        this.texcoord = texcoord;
    }

    public TexturedVertex(Point3D p3d) {
        super(p3d);
    }

    public TexturedVertex(Point3D p3d, TextureCoordinate texCoord) {
        super(p3d);
        setTexcoord(texCoord);
    }

    public TexturedVertex(Point3D p3d, Color col, TextureCoordinate texCoord) {
        super(p3d, col);
        setTexcoord(texCoord);
    }

    /**
     * Retrieves the texture coordinate.
     *
     * @return Texture coordinate
     */
    public TextureCoordinate getTexcoord() {
        return texcoord;
    }

    /**
     * Sets the texture coordinate to the specified value.
     *
     * @param texcoord
     *          Texture coordinate
     */
    public void setTexcoord(TextureCoordinate texcoord) {
        this.texcoord = texcoord;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null texture coordinate adds nothing, so the hash stays that of the ColoredVertex
        // part. This matches equals, where two null coordinates compare equal.
        if (texcoord != null)
            result = BlochHashCode.addFieldToHash(result, texcoord.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The inherited fields are compared first. Only then must obj also be a TexturedVertex
        // with an equal texture coordinate.
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof TexturedVertex))
            return false;
        TexturedVertex other = (TexturedVertex) obj;
        if (texcoord == null) {
            if (other.texcoord != null)
                return false;
        } else if (!texcoord.equals(other.texcoord))
            return false;
        return true;
    }
}
