package de.calroto.common.metamodel.geometry;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.calroto.common.metamodel.Point2D;
import de.calroto.common.metamodel.Point3D;
import de.calroto.common.metamodel.Triangulatable;
import de.calroto.common.metamodel.Visitor;
import de.calroto.common.metamodel.VisitorAfter;
import de.calroto.common.metamodel.collections.indices.SpatialIndex;
import de.calroto.common.metamodel.collections.indices.Verifier;
import de.calroto.common.metamodel.collections.indices.quadtree.QuadTreeIndex;
import de.calroto.common.metamodel.collections.indices.verifiers.PointDistanceVerifier;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.helperGeometry.Extent;
import de.calroto.common.metamodel.pool.Point3DPool;
import de.calroto.common.metamodel.pool.VertexPool;
import de.calroto.common.metamodel.primitives.Face;
import de.calroto.common.metamodel.primitives.Triangle;
import de.calroto.common.metamodel.primitives.Vertex;
import de.calroto.common.metamodel.shape.Surface;
import de.calroto.common.modifier.DGMFaceSetModifier;
import de.calroto.common.modifier.FaceSetFilter;
import de.calroto.util.helper.MathHelper;
import de.calroto.util.helper.Procedure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class TerrainGrid extends Geometry implements Triangulatable
{
	private static final long serialVersionUID = -7134295986341807230L;
	private static final Logger log = Logger.getLogger(TerrainGrid.class);
	
	private String name;
	private String description;
	private int x_count;
	private int y_count;
	private double x_spacing = 1.0;
	private double y_spacing = 1.0;
	private Point3D offset;
	/**
	 * Heights are row-major: the sample at column x and row y is at index y * x_count + x, so the
	 * array must hold x_count * y_count values.
	 */
	private float[] z_coordinates;
	/**
	 * When true, each sample owns a whole cell reaching one spacing past it in x and y, so the
	 * grid spans count times spacing; when false, samples sit on cell corners and the grid spans
	 * one spacing fewer.
	 */
	private boolean overlapBoundingBox =  true;

	public TerrainGrid() { }

	public TerrainGrid( final int x_count, final int y_count,
			final boolean overlap, final float[] z_coords )
	{
		// Checks run in this order: array length, then the 2x2 minimum for corner-sampled grids,
		// then non-empty counts; a 3 x 2 grid needs exactly 6 heights.
		if( x_count >= 0 && ( x_count * y_count ) != z_coords.length )
			throw new IllegalArgumentException(
					"z_coords lenght does not match counts" );
		else if( !overlap && ( x_count <= 1 || y_count <= 1 ) )
			throw new IllegalArgumentException(
					"non-overlapping TG's mus at least be 2x2" );
		else if( x_count < 1 || y_count < 1 )
			throw new IllegalArgumentException(
					"empty TG cannot be constructed with this ctor" );

		this.x_count = x_count;
		this.y_count = y_count;
		// The array is kept by reference, so later writes to the caller's array change this grid.
		this.z_coordinates = z_coords;
		setOverlapBoundingBox( overlap );
		setOffset ( new Point3D( 0.0, 0.0, 0.0 ) );
	}
	
	@Override
	public void accept( final Visitor visitor )
	{
		// The visitor sees this grid before the superclass parts, and visitAfter comes last.
		visitor.visit( this );
		super .accept( visitor );
		if( visitor instanceof VisitorAfter )
			((VisitorAfter) visitor) .visitAfter( this ); 
	}
	
	public boolean isOverlapBoundingBox() {
		return overlapBoundingBox;
	}
	
	/**
	 * Invalidates the bounding box if the overlap mode does not match its current state.
	 * @param overlap	New state for bounding box overlap
	 */
	public void setOverlapBoundingBox( final boolean overlap ) {
		// Width and height depend on the mode, so the cached box is dropped when the mode changes.
		final boolean old = overlapBoundingBox;
		overlapBoundingBox = overlap;
		if( old != overlap )
			setBoundingBox( null );
	}
	
	/**
	 * Creates a new TerrainGrid containing the joined grids given.
	 * @param grids Grids to join
	 * @return Joined grid, or null if no grids are given
	 */
	public static TerrainGrid joinGrids( final Collection<TerrainGrid> grids ) {
		
		// An empty collection gives null, and a single grid is returned itself rather than copied.
		if( grids.size() == 0 )
			return null;
		
		final TerrainGrid firstGrid = grids.iterator().next();
		if( grids.size() == 1 )
			return firstGrid;
		
		// Check preconditions
		final double first_x_spacing = firstGrid.getX_spacing();
		final double first_y_spacing = firstGrid.getY_spacing();
		for( final TerrainGrid tg: grids ) {
			
			// Spacings are compared relative to the first grid; 1.0 against 1.000005 differs by
			// 5e-6 and passes the 1e-5 limit.
			final double normalized_x_diff = Math.abs( 1 - tg.getX_spacing() / first_x_spacing );
			final double normalized_y_diff = Math.abs( 1 - tg.getY_spacing() / first_y_spacing );
			
			if( normalized_x_diff > 1e-05 || normalized_y_diff > 1e-05 )
				throw new IllegalStateException( "The spacing of two grids to join was not within error margins tolerated " +
						"(normalized_x_diff: " + normalized_x_diff + ", normalized_y_diff: " + normalized_y_diff );
		}
		
		// Create new TerrainGrid
		final BoundingBox all_bb = new BoundingBox();
		for( final TerrainGrid tg: grids ) {
			final BoundingBox bb = new BoundingBox( tg.getBoundingBox() );
			// Corner-sampled boxes are widened by one spacing so every grid covers its cells the
			// way an overlapping grid does before the union is taken.
			if( !tg.isOverlapBoundingBox() ) {
				bb.setMaxX( bb.getMaxX() + first_x_spacing );
				bb.setMaxY( bb.getMaxY() + first_y_spacing );
			}
			all_bb.add( bb );
		}
				
		// Sample counts follow from the union box; two overlapping 100-sample grids at x = 0 and x
		// = 100 with spacing 1 give a width of 200.
		final int newWidth = (int) Math.round( all_bb.getWidth() / first_x_spacing );
		final int newHeight = (int) Math.round( all_bb.getHeight() / first_y_spacing );
		final int newSize = newWidth * newHeight;
		
		log.debug( "Joined grid size: " + newWidth + " x " + newHeight );
		
		final float[] joined_ordinates = new float [newSize];
		// Samples no input grid covers stay NaN.
		Arrays.fill( joined_ordinates, Float.NaN );
		
		TerrainGrid result = new TerrainGrid();
		// The result keeps the default overlapping mode and a zero offset z; heights are copied
		// without the inputs' offset z.
		result.setOffset( new Point3D( all_bb.getMinX(), all_bb.getMinY(), 0 ) );
		result.setX_count( newWidth );
		result.setX_spacing( first_x_spacing );
		result.setY_count( newHeight );
		result.setY_spacing( first_y_spacing );

		//Bring each tile into the new format
		for( final TerrainGrid tg: grids ) {
			final int target_start_col = getColumn( result, tg.getOffset().getX() );
			final int target_start_row = getRow( result, tg.getOffset().getY() );
			for( int current_row=0; current_row < tg.y_count; ++current_row ) {				
				
				// Ensure target coordinates are sane
				if( target_start_row + current_row < 0 || 
						target_start_row + current_row >= result.y_count ) 
					continue;
				
				System.arraycopy(
						tg.getZ_coordinates(), // source array
						current_row*tg.x_count, // begin of row offset
						joined_ordinates,
						( ( target_start_row + current_row ) * newWidth + target_start_col ),
						tg.x_count );
			}
		}

		result.setZ_coordinates( joined_ordinates );
		
		return result;
	}
	
	/**
	 * Get the column to the left of or at the x position given (offcutless)
	 */
	private int getColumnLeftOf( final double coordinate )
	{
		// In corner-sampled mode the last column has no cell to its right, so the start is moved
		// one column left to keep a whole cell.
		final int column = getColumn( coordinate );
		if( !isOverlapBoundingBox() && column == x_count-1 )
			return x_count-2;
		else
			return column;
	}
	
	/**
	 * Get the column to the right of or at the x position given, if equal
	 * @param coordinate
	 */
	private int getColumnRightOf( final double coordinate )
	{
		// Like getColumn but rounding up: at offset 10 and spacing 2, x = 15 gives column 3 where
		// getColumn gives 2; an exact sample position gives the same column in both.
		final double relative_x_pos = coordinate - this.getOffset().getX();
		
		if( relative_x_pos < 0 )
			return 0;
		
		int col_nr = (int)Math.ceil( relative_x_pos / this.x_spacing );
		if( col_nr >= x_count )
			col_nr = x_count - 1;
		if( col_nr < 0 )
			return 0;
		return col_nr;
	}
	
	private int getRowBelow( final double coordinate )
	{
		final int row = getRow( coordinate );
		if( !isOverlapBoundingBox() && row == y_count-1 )
			return y_count-2;
		else
			return row;
	}
	
	
	private int getRowAbove( final double coordinate )
	{
		final double relative_y_pos = coordinate - this.getOffset().getY();
		
		if( relative_y_pos < 0 )
			return 0;
		
		int row_nr = (int)Math.ceil( relative_y_pos / this.y_spacing );
		if( row_nr >= y_count )
			row_nr = y_count - 1;
		if( row_nr < 0 )
			return 0;
		return row_nr;
	}
	
	/**
	 * Intersects this terrain grid with the given extent for visibilty with the 
	 * standard mode (offcutless); the result keeps the overlap mode of this grid.
	 * @param ex
	 */
	public TerrainGrid intersection( final Extent ex )
	{
		return intersection( ex, IntersectionMode.OFFCUTLESS, isOverlapBoundingBox() );
	}
	
	/**
	 * Intersects this terrain grid with the given extent for visibilty (using the standard mode,
	 * i.e. offcutless) and the output will have an overlapping bounding box if
	 * the second parameter is true.
	 * @param ex
	 * @param resultShallOverlap
	 */
	public TerrainGrid intersection( final Extent ex, final boolean resultShallOverlap )
	{
		return intersection( ex, IntersectionMode.OFFCUTLESS, resultShallOverlap );
	}
	
	public enum IntersectionMode
	{
		/**
		 * All xSamples x ySamples sub-grids that are completely contained in the given extent
		 */
		OFFCUTLESS,
		/**
		 * All xSamples x ySamples sub-grids that cover at least the part of the given extent
		 */
		OUTER,
		/**
		 * All xSamples x ySamples sub-grids (?) that are covered by the (given) extent
		 */
		INNER
	}
	
	/**
	 * Intersects a TerrainGrid with a given Extent, depending on the mode this will return
	 * 	offcutless: a cut TerrainGrid where Extent fits into
	 *  inner: the biggest TerrainGrid completely covered by Extent 
	 *  outer: the smallest TerrainGrid that completely covers the Extent
	 *  
	 * @param ex			Intersection source extent,
	 * @param mode		Intersection mode,
	 * @param resultShallOverlap	If the result shall be an overlapping grid
	 * @return				A TerrainGrid object or null if there is no possible intersection.
	 */
	public TerrainGrid intersection( final Extent ex, final IntersectionMode mode, boolean resultShallOverlap )
	{
		final Extent this_ex = this.getBoundingBox().toExtent();

		log.trace( "Calculating Extent " + ex.toString() + 
				" and TG.extent (" + this_ex.toString() + ")" +
						" intersection." );
		
		// No overlap at all between the extent and this grid gives null, not an empty grid.
		if( !this_ex.any( ex ))
		{
			log.debug( "There is no relation between the given Extent and this Grid." );
			return null;
		}

		int from_col, from_row;
		switch( mode )
		{
		case OFFCUTLESS:
		case OUTER:
			from_col = getColumnLeftOf( ex.getMinX() );
			from_row = getRowBelow( ex.getMinY() );
			break;
		case INNER:
			from_col = getColumnRightOf( ex.getMinX() );
			from_row = getRowAbove( ex.getMinY() );
			break;
		default:
			throw new IllegalStateException( "intersectionMode" );
		}
		
		int to_col, to_row;
		switch( mode )
		{
		case OFFCUTLESS:
		case INNER:
			// The two branches differ only in the step back below.
			if( !resultShallOverlap )
			{
				to_col = getColumn( ex.getMaxX() );
				to_row = getRow( ex.getMaxY() );
			}
			else {
				to_col = getColumn( ex.getMaxX() );
				to_row = getRow( ex.getMaxY() );
				// An overlapping result reaches one spacing past its last sample, so the last
				// sample is taken one lower to stay inside the extent; the last column of an
				// overlapping source is kept, since its cell is already inside the grid.
				if( !isOverlapBoundingBox() || to_col != x_count - 1 )
					--to_col;
				if( !isOverlapBoundingBox() || to_row != y_count - 1 )
					--to_row;
			}
			break;
		case OUTER:
			if( !resultShallOverlap )
			{
				to_col = getColumnRightOf( ex.getMaxX() );
				to_row = getRowAbove( ex.getMaxY() );				
			}
			else {
				to_col = getColumnRightOf( ex.getMaxX() ) - 1;
				to_row = getRowAbove( ex.getMaxY() ) - 1;
			}
			break;
		default:
			throw new IllegalStateException( "intersectionMode" );
		}
		
		// A corner-sampled result ending on the last sample of an overlapping source would need a
		// sample beyond the grid to close its last cell.
		if( !resultShallOverlap && isOverlapBoundingBox() && 
				( to_col == x_count - 1 || to_row == y_count - 1 ) )
			throw new IllegalStateException( "cannot get rid of overlap without cheating" );
		
		// When the whole grid is selected, this instance itself is returned, not a copy.
		if( from_row == 0 && from_col == 0 && 
				to_col == x_count-1 && to_row == y_count-1 )
			return this;

		// Ensure that at least one sample is chosen
		if( from_col > to_col )
			to_col = from_col;
		if( from_row > to_row )
			to_row = from_row;

		int newWidth = 1 + to_col-from_col;
		int newHeight = 1 + to_row-from_row;
		
		// Add one sample to any dimension of any side to allow bounding box de-overlapping
		// There is definitely a more elegant solution, if you find it, go ahead and replace this solution...
		
		if( newWidth == 1 && !resultShallOverlap )
		{
			if( to_col < x_count - 1 )
			{
				to_col++;
				newWidth++;
			}
			else if( from_col > 0 ) {
				from_col--;
				newWidth++;
			}
			else
				resultShallOverlap = true;
		}
		if( newHeight == 1 && !resultShallOverlap )
		{
			if( to_row < y_count - 1 )
			{
				to_row++;
				newHeight++;
			}
			else if( from_row > 0 ) {
				from_row--;
				newHeight++;
			}
			else
				resultShallOverlap = true;
		}

		final float[] z_ordinates = new float[ newWidth * newHeight ];
			
		for( int y=0; y<newHeight; ++y )
		{
			System.arraycopy( this.getZ_coordinates(), (from_row + y) * x_count + from_col, // source
					z_ordinates, y * newWidth, // destination
					newWidth ); // element count
		}

		TerrainGrid result = new TerrainGrid();
		result.setZ_coordinates( z_ordinates );
		result.setX_count( newWidth );
		result.setY_count( newHeight );
		result.setX_spacing( this.getX_spacing() );
		result.setY_spacing( this.getY_spacing() );
		result.setOverlapBoundingBox( resultShallOverlap );

		Point3D new_foot_point = this.getPoint3D( from_col, from_row );
		// getPoint3D adds the offset z to the sample height, but the copied heights are raw, so
		// the foot point takes the plain offset z instead.
		new_foot_point.setZ( this.getOffset().getZ() );
		result.setOffset( new_foot_point );
		
		result.setName( this.getName() );
		result.setDescription( this.getDescription() + "\nIntersected with Extent: " + ex.toString() );
		
		log.trace( "Returning result: " + result );
		
		return result;
	}

	/**
	 * Intersects the given surface with this TerrainGrid to output the
	 * TerrainGrid for the given surface (excluding points close to the surface boundary!)
	 * @param s Surface to use
	 * @return The FaceSet resulting
	 */
	public FaceSet intersection( final Surface s )
	{
		// All points that are contained in the surface
		Collection<Point3D> includedPoints = new ArrayList<Point3D>( );
		// Grid samples inside the surface, searched only within the surface's bounding box.
		this.generatePoints( s.getBoundingBox().toExtent(), new Procedure<Point3D>() {
			@Override
			public void call(Point3D arg)
			{
				if( s.contains( new Point2D( arg.getX(), arg.getY() ) ) )
					includedPoints.add( arg );
			}
		});

		final Iterable<Vertex> surfaceVtx = s.toFaceSet().getVerticesUnique();
		final ArrayList<Point3D> surfacePointList = Lists.newArrayList(
			Iterables.transform( surfaceVtx, new Function<Vertex, Point3D>() {

				@Override
				public Point3D apply( final Vertex input )
				{
					// The outline point takes the grid's height, not the surface's z.
					return new Point3D( input.getX(), input.getY(), getHeightAt( input.getX(), input.getY() ) );
				} 
		}));

		SpatialIndex<Point3D> index = new QuadTreeIndex<Point3D>(
				s.getBoundingBox().toExtent(), surfacePointList.toArray( new Point3D[0] ) );
		// Add surface shell points that have no close neighbour in the index yet
		final Verifier<Point3D, Point3D> verifier = new PointDistanceVerifier<>( Math.hypot( x_spacing,  y_spacing ) * 0.1, true );
		for( Point3D p : surfacePointList )
		{
			if( index.query( p, verifier ).isEmpty() )
			{
				includedPoints.add( p );
				index.insert( p );
			}
		}

		final MultipointDGM returnSet = new MultipointDGM();
		returnSet.setPoints( includedPoints );
		final FaceSet fs = returnSet.toFaceSet();
		
		// Create a filter that removes all faces that are outside the surface
		final FaceSetFilter fsf = new FaceSetFilter( new Predicate<Face>() {

			@Override
			public boolean apply( Face f )
			{
				final Point2D center = new Point2D( f.getBoundingBox().getCenter() );
				return s.contains( center );
			} 
		});

		return fsf.collapse( fs );
	}
	
	private int getColumn( final double coordinate )
	{
		return getColumn( this, coordinate  );
	}
	
	/**
	 * Gets the column index corresponding to the given coordinate in an
	 * arbitrary TerrainGrid.
	 * @param coordinate
	 * @return Column index
	 */
	public static int getColumn( final TerrainGrid tg, final double coordinate )
	{
		final double relative_x_pos = coordinate - tg.getOffset().getX();
		
		if( relative_x_pos < 0 )
			return 0;
		
		// Floor of the relative position, clamped to 0 .. x_count - 1; at offset 10 and spacing 2,
		// x = 15 gives column 2, and anything past the end gives the last column.
		int col_nr = (int)Math.floor( relative_x_pos / tg.x_spacing );
		if( col_nr >= tg.x_count )
			col_nr = tg.x_count - 1;
		if( col_nr < 0 )
			return 0;
		return col_nr;
	}
	
	private int getRow( final double coordinate )
	{
		return getRow( this, coordinate );
	}
	
	public static int getRow( final TerrainGrid tg, final double coordinate )
	{
		final double relative_y_pos = coordinate - tg.getOffset().getY();
		
		if( relative_y_pos < 0 )
			return 0;
		
		int row_nr = (int)Math.floor( relative_y_pos / tg.y_spacing );
		if( row_nr >= tg.y_count )
			row_nr = tg.y_count - 1;
		if( row_nr < 0 )
			return 0;
		return row_nr;
	}
	/**
	 * The box is cached in the superclass and cleared only by setOffset, by a change of overlap
	 * mode and by exaggerateVertical; new counts, spacing or heights keep the old box.
	 */
	@Override
	public BoundingBox getBoundingBox() {
		
		if( super.getBoundingBox() != null )
			return super.getBoundingBox();
		
		BoundingBox bb = new BoundingBox();
		
		bb.setMinX( offset.getX() );
		bb.setMinY( offset.getY() );
		bb.setMaxX( bb.getMinX() + getWidth() );
		bb.setMaxY( bb.getMinY() + getHeight() );
		
		// Determine z-range through min and max height values
		double z_max = Double.NEGATIVE_INFINITY, z_min = Double.POSITIVE_INFINITY;
		
		if( z_coordinates != null )
		{
			// NaN heights never win a comparison, so they are left out of the z range; the range
			// is of stored values without the offset z.
			for( final float zValue: z_coordinates )
			{
				if( zValue > z_max )
					z_max = zValue;
				if( zValue < z_min )
					z_min = zValue;
			}
		}
			
		
		bb.setMinZ( z_min );
		bb.setMaxZ( z_max );
		
		// This allows to catch cases where z_max may actually be lower than z_min
		bb.normalize();
		
		setBoundingBox( bb );
		
		return bb;
	}
	
	/**
	 * Calculates the width of the grid, i.e. an offcutless surface
	 * covering the grid exactly.
	 * @return x span
	 */
	public double getWidth(){
		// Overlapping mode counts every sample as a cell, the other mode counts the gaps between
		// samples; 5 samples at spacing 2 give 10 versus 8.
		int xc = getX_count();
		if( !isOverlapBoundingBox() )
			--xc;
		return (double)xc * getX_spacing();
	}
	
	/**
	 * Calculates the height of the grid, i.e. an offcutless surface
	 * covering the grid exactly.
	 * @return y span
	 */
	public double getHeight(){
		int yc = getY_count();
		if( !isOverlapBoundingBox() )
			--yc;
		return (double)yc * getY_spacing();
	}
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();

		buffer.append( "TerrainGrid[" );
		buffer.append( "description = " ).append( description );
		buffer.append( " name = " ).append( name );
		buffer.append( " offset = ;" ).append( offset );
		buffer.append( " x_count = " ).append( x_count );
		buffer.append( " x_spacing = " ).append( x_spacing );
		buffer.append( " y_count = " ).append( y_count );
		buffer.append( " y_spacing = " ).append( y_spacing );

		if( z_coordinates == null )
			buffer.append( " z_coordinates = " ).append( "null" );
		else
			buffer.append( " z_coordinates.length = " ).append(
					z_coordinates.length );
		buffer.append( " bounding box = " ).append(
				getBoundingBox( ).toString( ) );

		buffer.append( "]" );
		return buffer.toString( );
	}
	
	public void setDescription( final String description )
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	public String getName()
	{
		return name;
	}

	public void setName( final String name )
	{
		this.name = name;
	}

	public Point3D getOffset()
	{
		return offset;
	}

	public void setOffset( final Point3D offset )
	{
		this.offset = offset;
		
		// Flag bounding boxes for re-calculation
		this.setBoundingBox( null );
	}

	public int getX_count()
	{
		return x_count;
	}

	public void setX_count( final int x_count )
	{
		this.x_count = x_count;
	}

	public double getX_spacing()
	{
		return x_spacing;
	}

	public void setX_spacing( final double x_spacing )
	{
		this.x_spacing = x_spacing;
	}

	public int getY_count()
	{
		return y_count;
	}

	public void setY_count( final int y_count )
	{
		this.y_count = y_count;
	}

	public double getY_spacing()
	{
		return y_spacing;
	}

	public void setY_spacing( final double y_spacing )
	{
		this.y_spacing = y_spacing;
	}

	public float[] getZ_coordinates()
	{
		return z_coordinates;
	}

	public double getZCoordinate( final int x, final int y )
	{
		double result = 0.0f;
		// Only the upper limits are checked here; indices past the counts give NaN.
		if( x < getX_count() && y < getY_count() )
			result = z_coordinates[ y * x_count + x ]; 
		else
			result = Double.NaN;
		
		return result;
	}
	
	public void setZCoordinate( final int x, final int y, final double value )
	{
		// The value is stored as float, so double precision is lost.
		if( x >= getX_count() || y >= getY_count() )
			throw new IllegalArgumentException(
					"Index x or y out of bounds! Limits are: x=" + getX_count() + " y=" + getY_count() );
		
		getZ_coordinates()[ y * getX_count() + x ] = (float)value;
	}
	
	public double getHeightAt( final Point2D p2d )
	{
		return this.getHeightAt( p2d.getX(), p2d.getY() );
	}
	
	public double getHeightAt( double x, double y )
	{
		final Point2D without_offset = new Point2D(
				x - this.getOffset().getX(),
				y - this.getOffset().getY() );
		
		// Return NaN only for heights outside the regular grid bounding box. Heights outside the
		// overlap bounding box might also be calculated
		if( without_offset.getX() > this.getWidth()
				|| without_offset.getY() > this.getHeight() )
			return Double.NaN;
		
		// Indices of the sample at or below and left of the point, clamped to the last sample.
		int x_index = (int) Math.floor( without_offset.getX() / this.getX_spacing() );
		int y_index = (int) Math.floor( without_offset.getY() / this.getY_spacing() );

		if( x_index < 0 || y_index < 0 )
			return Double.NaN;
		
		// Ensure that we get the last valid column
		if( x_index >= x_count )
			x_index = x_count-1;
		if( y_index >= y_count )
			y_index = y_count-1;
		
		// Quick test: Check if requested (.x/.y) point is the sampled point given
		if( without_offset.getX() % this.getX_spacing() <= 1e-06
				&& without_offset.getY() % this.getY_spacing() <= 1e-06 )
		{
				// The index may be too big because of the sampling, e.g. height
				// at ( x - offset.getX = width ) is crucial, although the points are located
				// at x_index-1 till 0
				if( y_index * x_count + x_index < z_coordinates.length)
					return z_coordinates[ y_index * x_count + x_index ] + offset.getZ();
		}
		
		/*
		 * If we are moving on the boundary lines, we can alway find coordinates closer to the
		 * centers of the triangles that are part of the boundary box. Since the intersection point 
		 * of height surface and mesh surface is exactly at the lines, we can safely use the
		 * height (or at least an estimate) of the nearest still existing height sample.
		*/
		
		// If we just left a set of triangles to our left or top, we want to look
		// if there's a h(x,y) to the negative direction
		if( ( this.isOverlapBoundingBox() || without_offset.getX() % this.getX_spacing() <= 1e-06 )
				&& ( x_index == x_count-1 || x_index == x_count  ) )
		{
			--x_index;
			x = this.offset.getX() + x_spacing * ( x_count - 1 );
		}

		if( ( this.isOverlapBoundingBox() || without_offset.getY() % this.getY_spacing() <= 1e-06 )
				&& ( y_index == y_count-1 || y_index == y_count  ) )
		{
			--y_index;
			y = this.offset.getY() + y_spacing * ( y_count - 1 );
		}
		
		// Test again
		if( without_offset.getX() % this.getX_spacing() <= 1e-06
				&& without_offset.getY() % this.getY_spacing() <= 1e-06 )
		{
				// The index may be too big because of the sampling, e.g. height
				// at ( x - offset.getX = width ) is crucial, although the points are located
				// at x_index-1 till 0
				if( y_index * x_count + x_index < z_coordinates.length)
					return z_coordinates[ y_index * x_count + x_index ] + offset.getZ();
		}
			
		// Mode: 			Finding the triangle among the two available
		// 					quad halves that is closest to the given coordinate.
		// Input:			x: 		x coordinate of point to get the height at
		// 					y: 		y coordinate of point
		// 					x_index:	x-coordinate of point that is located one
		// 								raster position to the left of the requested
		// 								x coordinate
		// 					y_index:	y-coordinate of point that is located one
		// 								raster position to the bottom of the
		// 								requested y coordinate
		//
		// 					Point indices in quad coordinate system:
		//
		//  					3---------2
		//  					|		  |
		//  					|		  |
		//  					0---------1
		//
		// Quad halves convention:
		//					2-------1
		//				     \      |
		//					  \	    |
		//					   \    |
		//					    \   |
		//					     \  |
		//					      \ |
		//					 		\|
		//				            0
		//
		final Point3D[] candidates = new Point3D[ 4 ];
		// Corners beyond the grid get NaN z from the permissive lookup rather than null.
		candidates[ 0 ] = getPoint3DPermissive( x_index, y_index );
		candidates[ 1 ] = getPoint3DPermissive( x_index + 1, y_index );
		candidates[ 2 ] = getPoint3DPermissive( x_index, y_index + 1 );
		candidates[ 3 ] = getPoint3DPermissive( x_index + 1 , y_index + 1 );

		Vertex[] vertices = new Vertex[3];
		vertices[ 0 ] = new Vertex();
		vertices[ 1 ] = new Vertex();
		vertices[ 2 ] = new Vertex();
		
		/**
		 *             2-------1
		 * 			     \      |     ^
		 * 				  \	    |     |
		 * 				   \    |	 center_y
		 *  			    \   |     |
		 *  			     \  |     V
		 *  			      \ |
		 *   		 		\|
 		 * 		            0<---*--->1
 		 * Quad's center X is now found
		 */
		final double quad_center_x = (candidates[ 0 ].getX() + candidates[ 1 ].getX()) / 2.0;
		final double quad_center_y = (candidates[ 0 ].getY() + candidates[ 2 ].getY()) / 2.0;
				
		// Since point is common with the half-quads, we can determine
		// which of those the given coordinate is closest to by looking at
		// the first coordinate's (first test, x is the requested value)
		// and second coordinate's (second test, y is the requested value)
		// distances from center
		if( x < quad_center_x )
		{
			// A B 0 1 2
			vertices[ 0 ].setPoint( candidates[ 0 ] );
			
			// We are in bottom-left region, so (0,y) to (1,y)
			// are misleading close points with same height
			if( y < quad_center_y )
			{
				// A B 0 1 2
				vertices[ 1 ].setPoint( candidates[ 1 ] );
				vertices[ 2 ].setPoint( candidates[ 2 ] );
			} // on the other side
			else
			{
				// A B 0 1 2
				vertices[ 1 ].setPoint( candidates[ 3 ] );
				// For a better intersection point handling due to convexity,
				// we use a uniform point order.
				vertices[ 2 ].setPoint( candidates[ 2 ] );
			}
		}
		else // go with the right side of the quad
		{
			// A B 0 1 2
			vertices[ 0 ].setPoint( candidates[ 1 ] );
			
			if( y < quad_center_y )
			{	// 1 0 2
				vertices[ 1 ].setPoint( candidates[ 3 ] );
				vertices[ 2 ].setPoint( candidates[ 0 ] );
			}
			else
			{	// 1 0 2
				vertices[ 1 ].setPoint( candidates[ 3 ] );
				vertices[ 2 ].setPoint( candidates[ 2 ] );
			}
		}

		Triangle tri = new Triangle();
		tri.setVertices( vertices );

		return tri.getHeightAt( x, y );
	}
	
	public Point3D getPoint3D( final int x, final int y )
	{
		return getPoint3D( x, y, null );
	}
	
	/**
	 * Creates index'd points using an optionally given point pool
	 * @param pool
	 * @return The point, or null if the indices are out of range
	 */
	public Point3D getPoint3D( final int x, final int y, final Point3DPool pool )
	{
		// Out-of-range indices give null; a NaN height stays NaN instead of having the offset z
		// added.
		if( x < 0 || x >= x_count ||
				y < 0 || y >= y_count )
			return null;
		double z = this.getZCoordinate( x, y );
		if( !Double.isNaN( z ) )
			z += offset.getZ() ;
		double dx = offset.getX() + x_spacing * x;
		double dy = offset.getY() + y_spacing * y;
		
		if( pool != null )
			return pool.get( new Object[] { dx, dy, z } );
		else
			return new Point3D( dx, dy, z );
	}
	
	public Point3D getPoint3DPermissive(final int x, final int y)
	{
		return getPoint3DPermissive( x, y, null );
	}
	
	/**
	 * Creates a point, region described by the points can be covered by z ordinates with NaN value
	 * @param x X (column) index
	 * @param y Y (Row) index
	 * @param pool Optional point pool to reduce memory consumption
	 * @return
	 */
	private Point3D getPoint3DPermissive( final int x, final int y, final Point3DPool pool )
	{
		double z;
		// Unlike getPoint3D, any index is accepted; positions are extrapolated and the height
		// outside the grid is NaN.
		if( x < 0 || x >= x_count ||
				y < 0 || y >= y_count )
			z = Double.NaN;
		else {
			z = this.getZCoordinate( x, y );
			if( !Double.isNaN( z ) )
				z += offset.getZ() ;
		}
		double dx = offset.getX() + x_spacing * x;
		double dy = offset.getY() + y_spacing * y;
		
		if( pool != null )
			return pool.get( new Object[]{ dx, dy, z } );
		else
			return new Point3D( dx, dy, z );
	}

	public void setZ_coordinates( final float[] z_coordinates )
	{
		this.z_coordinates = z_coordinates;
	}
	
	/**
	 * Converts the TerrainGrid directly to a FaceSet (use for graphical display).
	 */
	public FaceSet[] toTexturedFaceSets()
	{
		final DGMFaceSetModifier m = new DGMFaceSetModifier();
		
		return m.collapse( this );
	}
	
	private interface VertexCallback
	{
		public void call( final Vertex v1, final Vertex v2, final Vertex v3, final Vertex v4 );
	}
	
	/**
	 * Creates a point based representation and calls the provided vertex callback with the cells's four vertices
	 * @param callback Function to call for each cell
	 */
	private void toVertices(final VertexCallback callback)
	{
		final Point3DPool p3dpool = new Point3DPool();
		final VertexPool vpool = new VertexPool(p3dpool);
		
		int x;
		int y = 0;
		for( y = 0; y < y_count - 1; ++y )
		{
			for( x = 0; x < x_count - 1; ++x )
			{
				Vertex v1 = vpool.get( getPoint3D( x, y, p3dpool ) );
				Vertex v2 = vpool.get( getPoint3D( x + 1, y, p3dpool ) );
				Vertex v3 = vpool.get( getPoint3D( x + 1, y + 1, p3dpool ) );
				Vertex v4 = vpool.get( getPoint3D( x, y + 1, p3dpool ) );
				callback.call( v1, v2, v3, v4 );
			}

			// Overlapping mode adds one cell past the last column per row, with the far corners
			// copying the last sample's height.
			if( this.isOverlapBoundingBox() )
			{				
				Vertex v1 = vpool.get( getPoint3D( x_count -1, y, p3dpool ) );
				Vertex v4 = vpool.get( getPoint3D( x_count -1, y+1, p3dpool ) );
				
				/**
				 *  2___3 >
				 * 		|
				 * 	 |  |  |
				 * 	 v  |  |
				 *  ___0<1   
				 */
				final Point3D p1 = v1.getPoint();
				final Point3D p4 = v4.getPoint();
				final Vertex v2 = vpool.get( p1.getX() + x_spacing, p1.getY(), p1.getZ() );
				final Vertex v3 = vpool.get( p4.getX() + x_spacing, p4.getY(), p4.getZ() );
				callback.call( v1, v2, v3, v4 );
			}					
		}
		
		// The same extension for a row past the last row, then for the far corner cell, giving
		// x_count * y_count cells in all.
		if( isOverlapBoundingBox() ){
			for( x = 0; x < x_count - 1; ++x )
			{
				Vertex v1 = vpool.get( getPoint3D( x, y_count -1, p3dpool ) );
				Vertex v2 = vpool.get( getPoint3D( x + 1, y_count -1 , p3dpool ) );
				final Point3D p1 = v1.getPoint();
				final Point3D p2 = v2.getPoint();
				
				// Downmost new row
				Vertex v3 = vpool.get( p2.getX(), p2.getY() + y_spacing, p2.getZ() );
				Vertex v4 = vpool.get( p1.getX(), p1.getY() + y_spacing, p1.getZ() );
				callback.call( v1, v2, v3, v4 );
			}
			{
				Vertex v1 = vpool.get( getPoint3D( x_count -1, y_count -1 , p3dpool ) );
				final Point3D p1 = v1.getPoint();
				
				// Bottom-right square
				Vertex v2 = vpool.get( p1.getX() + x_spacing, p1.getY() , p1.getZ() );
				Vertex v3 = vpool.get( p1.getX() + x_spacing, p1.getY() + y_spacing, p1.getZ() );
				Vertex v4 = vpool.get( p1.getX(), p1.getY() + y_spacing, p1.getZ() );
				callback.call( v1, v2, v3, v4 );
			}
		}
	}
	
	/**
	 * Generates all points occuring in the given extent and calls the procedure for each of them
	 * @param extent Extent to generate the points for
	 * @param callback Action to execute for each point
	 */
	private void generatePoints(Extent extent, Procedure<Point3D> callback)
	{
		// Covers the extent outward, one sample further on each side where the extent falls
		// between samples.
		int x1 = this.getColumnLeftOf( extent.getMinX() );
		int y1 = this.getRowBelow( extent.getMinY() );
		int x2 = this.getColumnRightOf( extent.getMaxX() );
		int y2 = this.getRowAbove( extent.getMaxY() );

		for(int y=y1; y<=y2; ++y)
		{
			for(int x=x1; x<= x2; ++x)
			{
				callback.call( getPoint3D( x, y ) );
			}
		}
	}
	
	/**
	 * Like toTexturedFaceSets, but without any textures
	 */
	@Override
	public FaceSet toFaceSet()
	{
		final ArrayList<Face> faces = new ArrayList<>( x_count * y_count );
		// A mutable counter is needed because the anonymous callback can only use effectively
		// final locals.
		final AtomicInteger count = new AtomicInteger( 0 );
		
		toVertices(new VertexCallback() 
		{
			@Override
			public void call(Vertex v1, Vertex v2, Vertex v3, Vertex v4)
			{
				// Cells with any non-real corner height are skipped and counted, not turned into
				// faces.
				if( MathHelper.isReal( v1.getZ() ) &&
						MathHelper.isReal( v2.getZ() ) &&
						MathHelper.isReal( v3.getZ() ) &&
						MathHelper.isReal( v4.getZ() ) )
					faces.add( new Face( new Vertex[] { v1, v2, v3, v4 } ) );
				else
					count.incrementAndGet();
			}
		});
		
		if( count.get() > 0 )
			log.info( "Vertices with undefined z ordinates found, skipped face creation " +
					count.get() + " times." );
		
		faces.trimToSize();
		final FaceSet fs = new FaceSet( faces );
		fs.setAppearance( this.getAppearance() );
		return fs;
	}
	
	/**
	 * Like toFaceSet, but creates a TIN containing 2 x count triangles
	 */
	public TIN toTIN()
	{
		final List<Triangle> triangles = new ArrayList<Triangle>();
		final TIN t;

		toVertices( new VertexCallback()
		{
			@Override
			public void call( final Vertex v1, final Vertex v2, final Vertex v3, final Vertex v4 )
			{
				// Each cell is split along its (x,y) to (x+1,y+1) diagonal; cells with NaN corners
				// are kept here, unlike in toFaceSet.
				triangles.add( new Triangle( v1, v2, v3 ) );
				triangles.add( new Triangle( v1, v3, v4 ) );
			}
		});

		t = new TIN( triangles );
		t.setAppearance( this.getAppearance() );

		return t;
	}
	
	/**
	 * Retunrs a new TerrainGrid filling the current bounding box with the given sample count
	 * @param x_count Requested sample count, if overlap bounding box is used
	 * @param y_count Requested sample count
	 * @return New TerrainGrid
	 */
	public TerrainGrid resample( final int x_count, final int y_count )
	{
		if( x_count < 0 || y_count < 0 )
			throw new IllegalArgumentException( "Negative values are not allowed" );
		else if( x_count == this.x_count && y_count == this.y_count )
			return this;

		double x_spacing;
		double y_spacing;
		// Spacing comes from the current span; width 10 with 5 samples gives 2.0 when overlapping
		// and 2.5 otherwise.
		if( isOverlapBoundingBox() ) {
			x_spacing = this.getWidth() / (double)x_count;
			y_spacing = this.getHeight() / (double)y_count;
		} else if( x_count > 1 && y_count > 1 ) {
			x_spacing = this.getWidth() / (double)(x_count-1);
			y_spacing = this.getHeight() / (double)(y_count-1);
		} else {
			throw new IllegalArgumentException( "TerrainGrid without overlapping bounding box does not have a valid spacing when the sample count in at least one direction is 1" );
		}
		// The double overload recomputes counts by rounding span over spacing, which restores the
		// requested counts despite float error.
		return this.resample( x_spacing, y_spacing );		
	}
	
	/**
	 * Resamples the terrain grid preserving overlap status
	 * @param x_spacing New X spacing
	 * @param y_spacing New Y spacing
	 * @return
	 */
	public TerrainGrid resample( final double x_spacing, final double y_spacing )
	{
		// Exactly equal spacings return this instance.
		if( x_spacing == this.x_spacing && y_spacing == this.y_spacing )
			return this;

		
		// Width 10 at spacing 3 gives 3 samples, or 4 in corner-sampled mode, which also needs the
		// end sample.
		int x_count = (int) Math.round( this.getWidth() / x_spacing );
		int y_count = (int) Math.round( this.getHeight() / y_spacing );
		
		if( !isOverlapBoundingBox() ) {
			x_count++;
			y_count++;
		}

		TerrainGrid result = new TerrainGrid();
		
		result.setOverlapBoundingBox( isOverlapBoundingBox() );
		// The result shares this grid's offset point object.
		result.setOffset( getOffset() );
		result.setAppearance( getAppearance() );
		result.setX_count( x_count );
		result.setY_count( y_count );
		result.setX_spacing( x_spacing );
		result.setY_spacing( y_spacing );
		final float[] z_coordinates = new float[ x_count * y_count ];
		result.setZ_coordinates( z_coordinates );

		// Recalculate heights based on the bounding box
		int i = 0;

        double dx, dy;

        dy = offset.getY();
        final double maxX = offset.getX() + getWidth();
        final double maxY = offset.getY() + getHeight();
		for (int y = 0; y < y_count; ++y)
		{
			dx =  offset.getX();
			for( int x=0; x<x_count; ++x )
			{
				z_coordinates[ i++ ] = (float) this.getHeightAt( dx, dy );
				// Positions are clamped to the box so rounding never steps past the edge, where
				// getHeightAt gives NaN.
				dx = MathHelper.saturate( dx + x_spacing, offset.getX(), maxX );
			}
			dy = MathHelper.saturate( dy + y_spacing, offset.getY(), maxY );
		}
		
		return result;
	}
	
	@Override
	public TerrainGrid clone()
			throws CloneNotSupportedException
	{
		// Nothing here copies z_coordinates or offset; sharing depends on what the superclass
		// clone does.
		return (TerrainGrid) super.clone();
	}
	/**
	 * Stored heights are scaled in place by an integer factor; the offset z stays unchanged, and
	 * the cached bounding box is dropped.
	 */
	public void exaggerateVertical( final int factor )
	{
		for( int i=0; i<z_coordinates.length; ++i )
		{
			z_coordinates[i] *= factor;
		}					
		setBoundingBox( null );
	}
}
