package de.calroto.common.metamodel.collections.indices.quadtree;

import com.google.common.base.Preconditions;

import de.calroto.common.metamodel.Localizable;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.helperGeometry.Extent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Quadtree node. Leaves hold entities. An inner node keeps in its own set only objects that are
 * big relative to a child. Smaller objects are pushed into every child they overlap, so one object
 * can be stored in several nodes.
 */
public class LocalizableTree {
	private LocalizableTree[] subtrees;
	private HashSet<Localizable> entities;
	private Extent extent;
	private int level = 0;
	private LocalizableTree parent;
	
	private int _max_locs_in_leaf = 100; // If more than _max_locs_in_leaf are available, attempt to subdivide leaf
	private int _max_level = 20;
	
	private double filtering_factor = 2.0;	// If the object is x times the size of leaf->extent.(x the width and y the height), consider it a big object in this leaf. Or if the object is the size of leaf->extent, which is too big.

	//Checking functions
	private boolean visited = false;
	
	
	public LocalizableTree(){
		setSubtrees(null);
		setEntities(null);
		setParent(null);
		setExtent(new Extent());	
	}
	
	public LocalizableTree(Extent ex){
		setSubtrees(null);
		setEntities(null);
		setParent(null);
		setExtent(ex);
	}
	
	/**
	 * Files loc under loc_extent, which must be regular. An object overlapping several children is
	 * added to each of them.
	 */
	public void addLocalizable(Localizable loc, Extent loc_extent){
		Preconditions.checkArgument(loc_extent.isRegular());
		if (getExtent() == null){
			// if there is no extent defined, set it to the extent of first object added, expanded by 0.5.
			BoundingBox bb = new BoundingBox(loc_extent.getMinX(),loc_extent.getMinY(),0,loc_extent.getMaxX(),loc_extent.getMaxY(),0);
			bb.expand(0.5);
			setExtent(bb.toExtent());
		}
			
		// A big object stops at this node even when children exist, and so does one outside its
		// extent, which no child overlaps.
		if(getSubtrees() != null && !isLocBig(getExtent(),loc_extent) && getExtent().any(loc_extent)){
			// This is not a leaf. Path has to be recursed further.
			for(int i=0; i < 4; i++){
					if(getSubtrees()[i].getExtent().any(loc_extent)){
						getSubtrees()[i].addLocalizable(loc, loc_extent);
					}
			}
		}else{
			// The tree has been descended to a leaf, or the object is too big and belongs into this node. Add the object here.
			if(getEntities() == null){
				setEntities(new HashSet<>());
			}
			getEntities().add(loc);
			int num_locs = getEntities().size();
			
			// Only a leaf splits, and only above _max_level, so no child is deeper than _max_level.
			// An inner node keeps its children however many big objects it gathers.
			if(num_locs > _max_locs_in_leaf && getSubtrees() == null && getLevel() < _max_level){
				//There are too many locations in this leaf. Attempt to subdivide.
				Extent[] sub_extents = tile(getExtent());

				//Distribute subextents and ownership to subnodes
				setSubtrees(new LocalizableTree[4]);
				// _max_level and the leaf capacity are passed down. Children keep the default
				// filtering_factor.
				for(int i=0; i < 4; i++){
					getSubtrees()[i] = new LocalizableTree();
					getSubtrees()[i].set_max_level(_max_level);
					getSubtrees()[i].set_max_locs_in_leaf(_max_locs_in_leaf);
					getSubtrees()[i].setExtent(sub_extents[i]);
					getSubtrees()[i].setLevel(this.getLevel()+1);
					getSubtrees()[i].setParent(this);
					// Children start with empty sets rather than null, so countLeafs counts them
					// even if nothing lands in them.
					getSubtrees()[i].setEntities(new HashSet<Localizable>());
				}

				//Distribute original data
				HashSet<Localizable> temp_big_locs = new HashSet<>();
				Iterator<Localizable> it_entities = getEntities().iterator();
				while (it_entities.hasNext()) {
					Localizable this_loc = it_entities.next();
					// Redistribution uses each object's current bounding box, not the extent it
					// was added with.
					Extent this_ext  = this_loc.getBoundingBox().toExtent();
					// An object outside this node's extent overlaps no child and stays here.
					if (!getExtent().any(this_ext)) {
						temp_big_locs.add(this_loc);
					}
					// One object can go into some children and be kept here for others, so it may
					// be stored more than once.
					for(int j=0; j < 4; j++){
						// subtrees can overlap with object (especially with big ones on the lower levels) but their border with other subtrees can be minimal. So some subtrees may not contain exactly these entities.
						if(getSubtrees()[j].getExtent().any(this_ext)){
							if (!isLocBig(getSubtrees()[j].getExtent(), this_ext)){								
								// A child that now exceeds its capacity splits again inside this
								// call.
								getSubtrees()[j].addLocalizable(this_loc, this_ext);
							}else{
								// the object is big in the subtree, so it belongs to this node and stays here.
								temp_big_locs.add(this_loc);
							}
						}
					}
				}
				setEntities(temp_big_locs);	//loc that are not big anymore are removed from this leaf
				return;
			}
		}
	}
	
	/**
	 * Removes loc here and from every overlapping child, since a copy may be kept in this node and
	 * others filed in children. True if any copy was removed.
	 */
	public boolean removeLocalizable(Localizable loc){
		boolean success = false;
		if(getEntities() != null){
			success = getEntities().remove(loc);
		}
		if(getSubtrees() != null){
			// Copies of loc may be filed in children too.
			for(int i=0; i < 4; i++){				
					// loc's bounding box must still match the one it was inserted with, or
					// children holding it may be skipped.
					if(loc.getBoundingBox().toExtent().any(getSubtrees()[i].getExtent())){
						success |= getSubtrees()[i].removeLocalizable(loc);
					}
			}
			return success;	//true if this node or any overlapping subtree held loc
		}
		return success;
	}
	
	/**
	 * Returns every stored object whose extent overlaps loc's, from this node and all overlapping
	 * descendants. The set merges copies stored in several nodes. The result is never null, only
	 * empty.
	 */
	public ArrayList<Localizable> find(Localizable loc){
		HashSet<Localizable> result = new HashSet<>();
		Extent loc_ext = loc.getBoundingBox().toExtent();
			
		// A node whose extent misses loc is pruned with its whole subtree.
		if (getExtent().any(loc_ext)){
			if(getSubtrees() != null){
				for(int i=0; i < 4; i++){
					ArrayList<Localizable> res = getSubtrees()[i].find(loc);
					if(res != null){
						result.addAll(res);
					}
				}
			}
			if(getEntities() != null){
				// Sets the flag read by countVisitedLeafs. Nothing in this class resets it.
				this.visited = true;
				Iterator<Localizable> it_entities = getEntities().iterator();
				while (it_entities.hasNext()){
					Localizable candidate = it_entities.next();
					/* loc might be inside (large) candidate, thus candidate is returned for any point that overlaps with the leaf it is filed in
					 * this leads to false positivie. Since the caller should decide on the conditions for truth, the 
					 * point where loc and candidate overlap is taken for determine whether it is in this leaf.
					 */
					if(loc_ext.any(candidate.getBoundingBox().toExtent())){
						result.add(candidate);						
					}
				}				
			}
		}
		return new ArrayList<>(result);
	}
	
	// pop = desirable population
	// loc = point for which to find knn
	// stepsize = distance increment/ expansion factor
	// returns a collection of Localizable from which knn have to be chosen
	public ArrayList<Localizable> findNeighborhood(int pop,Localizable loc, double stepsize){
		ArrayList<Localizable> result = new ArrayList<Localizable>();
		result.addAll(find(loc));
		
		BoundingBox bb = new BoundingBox(loc.getBoundingBox());
		// Stops at pop candidates, or once the grown box no longer intersects or covers the tree
		// extent.
		while (result.size()< pop && getExtent().intersectsOrCovers(bb.toExtent())){
			bb.expand(stepsize);
			result = find(bb);
		}
		
		return result;
	}
	
	/**
	 * Splits at the midpoint, with quadrants sharing their border lines. For example,
	 * (0,0)-(10,10) gives [0] (0,0)-(5,5), [1] (5,0)-(10,5), [2] (0,5)-(5,10) and [3]
	 * (5,5)-(10,10).
	 */
	public Extent[] tile(Extent ext){
		double mx = (ext.getMinX()+ext.getMaxX())/2.0;
		double my = (ext.getMinY()+ext.getMaxY())/2.0;
		Extent[] new_extents = new Extent[4];
		
		new_extents[0] = new Extent(ext.getMinX(),ext.getMinY(),mx,my);
		new_extents[1] = new Extent(mx,ext.getMinY(),ext.getMaxX(),my);
		new_extents[2] = new Extent(ext.getMinX(),my,mx,ext.getMaxY());
		new_extents[3] = new Extent(mx,my,ext.getMaxX(),ext.getMaxY());
		                      
		return new_extents;
	}
	
	/* dertermine whether the Localizable in question is too large in this leaf and thus might as well go to a parent/to the root.
	 * Checks filtering_factor
	 */	
	private boolean isLocBig(Extent ext, Extent loc_extent){
		// With factor 2, an object is big if it is wider or taller than twice the node, or both
		// wider and taller than the node. For a 10x10 node: 25x1 is big, 15x15 is big, 15x5 is
		// not.
		boolean loc_big = false;
		if( (loc_extent.getWidth() > (ext.getWidth() * filtering_factor)) || (loc_extent.getHeight() > (ext.getHeight()*filtering_factor))
				|| ( (loc_extent.getWidth()) > (ext.getWidth() * (filtering_factor/2)) && (loc_extent.getHeight() > (ext.getHeight()*(filtering_factor/2)) ) ) ){
			loc_big = true;
		}
		return loc_big;
	}
	
	//Visualization
	public BufferedImage paintTree(){
		// The image is 40 px per leaf wide and 80 px per level high, and at least one leaf and one
		// level, so a tree that has not split yet gets a 40 x 80 image.
		int deepest_level = findDeepestLevel(0);
		int leafs = countLeafs();
		
		//magic
		int width = (40 * Math.max(1, leafs));
		int height = (80 * Math.max(1, deepest_level));
		
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		
		Graphics2D graph = (Graphics2D) result.getGraphics();
		graph.setColor(new Color(255,255,255));
		
		drawSubtree(result, "", width/2, 10);
		
		return result;
	}
	
	private BufferedImage drawSubtree(BufferedImage bi,String level_string, int parent_x, int parent_y){
		Graphics2D graph = (Graphics2D) bi.getGraphics();
		
		// Horizontal spread shrinks with level as width / (2*(level²+level+1)). For width 400:
		// level 0 gives 200*1.5 = 300, and level 1 gives 66*1.2 = 79.
		int expansion_factor = (int) (bi.getWidth() / ( 2.0 * ( ( ( (double) level * level) + 1.0 + level) ) ));
		if (level == 0){expansion_factor = (int) (expansion_factor * 1.5);   }
		else if (level == 1){expansion_factor = (int) (expansion_factor *1.2);}
		else if (level == 2){expansion_factor = (int) (expansion_factor *1.0);}
        
		if(subtrees != null){
			String my_level_string = level_string;
			// On an inner node, entities is the non-null set of big objects left after the split.
			graph.drawString("("+entities.size()+")", parent_x, parent_y);
			for(int i=0; i < 4; i++){
				// Each child gets the parent path plus its own index, e.g. "1." then "1.3.". The
				// reset after the call stops siblings from accumulating.
				my_level_string += String.valueOf(i)+".";
				
				// Spreads the four children evenly around the parent. With factor 300 the offsets
				// are -150, -50, +50 and +150.
				int parent_x_target = parent_x + (-(((int) (expansion_factor *0.5))) + ((int) (expansion_factor * i * 1.0 /3.0)) );
				int parent_y_target = parent_y + 30;
				
				graph.drawLine(parent_x+(-3+2*i), parent_y+8, parent_x_target, parent_y_target);

				
				
				subtrees[i].drawSubtree(bi,my_level_string, parent_x_target, parent_y_target+8);
				my_level_string = level_string;
			}
			return bi;
		}else{			
			if(entities != null){
				graph.drawString("("+entities.size()+")", parent_x, parent_y);
			}
		}
		return bi;
	}
	
	/**
	 * Returns the greatest level of any leaf below, or base if base is larger.
	 */
	private int findDeepestLevel(int base){
		int deepest_level = base;
		if (subtrees !=null){
			for(int i=0; i < 4; i++){
				int r = subtrees[i].findDeepestLevel(deepest_level);
				if(r > deepest_level){deepest_level = r;}
			}
			return deepest_level;
		}else{
			if(level >deepest_level){deepest_level = level;}
			return deepest_level;
		}
	}
	
	//Checking functions
	public String analyzeTree(){
		StringBuilder result = new StringBuilder();
		if(subtrees != null){
			result.append("\nLevel: " +level+", this.entities: "+entities+", this.subtrees: "+Arrays.toString(subtrees) );
			for(int i=0; i < 4; i++){
				result.append(subtrees[i].analyzeTree());
			}
		}
		if(entities !=null){
			result.append("\nLevel: " +level+", Locs: "+entities.size());
			result.append(", this.subtrees: "+Arrays.toString(subtrees));
		}else{result.append("\nLevel: " +level+", Locs: "+"null");}
		result.append("\n Locs stored in Tree: "+size());
		return result.toString();
	}
	
	/* Returns the number of locs stored in the tree.
	 * If the tree has leafs with intersecting extents, the loc can be stored 
	 * in multiple leafs, i.e. the number of unuque locs who can be found by traversing all
	 * this.extents can be lower than the number of locs returned by this method, depending on the
	 * overlap between the extents.
	 */
	public int size(){
		int result = 0;
		if(subtrees != null){
			for(int i=0; i < 4; i++){
				result += subtrees[i].size();
			}
		}
		if(entities != null){
			result += entities.size();
		}
		return result;
	}
	
	/**
	 * A leaf with a null set, such as an unused root, is not counted.
	 */
	public int countLeafs(){
		int result= 0;
		if(subtrees != null){
			for(int i=0; i < 4; i++){
				result += subtrees[i].countLeafs();
			}
			return result;
		} else{
			if(entities != null){
				result++;
			}
			return result;
		}
	}
	
	/**
	 * Only leaves count. Inner nodes marked by find are ignored.
	 */
	public int countVisitedLeafs(){
		int result= 0;
		if(subtrees != null){
			for(int i=0; i < 4; i++){
				result += subtrees[i].countVisitedLeafs();
			}
			return result;
		} else{
			if(visited){
				result++;
			}
			return result;
		}
	}
	
	/**
	 * Returns the extent of every leaf; the visited flag is not consulted.
	 */
	public ArrayList<Extent> showVisitedLeafs(){
		ArrayList<Extent> result = new ArrayList<>();
		if(subtrees != null){
			for(int i=0; i < 4; i++){
				result.addAll(subtrees[i].showVisitedLeafs());
			}
			return result;
		} else{
			result.add(getExtent());
			return result;
		}
	}
	
	public void setSubtrees(LocalizableTree[] subtrees) {
		this.subtrees = subtrees;
	}
	public LocalizableTree[] getSubtrees() {
		return subtrees;
	}
	public void setEntities(HashSet<Localizable> entities) {
		this.entities = entities;
	}
	public HashSet<Localizable> getEntities() {
		return entities;
	}
	public void setExtent(Extent extent) {
		this.extent = extent;
	}
	public Extent getExtent() {
		return extent;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setParent(LocalizableTree parent) {
		this.parent = parent;
	}

	public LocalizableTree getParent() {
		return parent;
	}

	public int get_max_level() {
		return _max_level;
	}

	public void set_max_level(int _max_level) {
		this._max_level = _max_level;
	}

	public int get_max_locs_in_leaf() {
		return _max_locs_in_leaf;
	}

	public void set_max_locs_in_leaf(int _max_locs_in_leaf) {
		this._max_locs_in_leaf = _max_locs_in_leaf;
	}

}
