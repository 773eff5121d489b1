/*
 * Adapts a LocalizableTree quadtree to the SpatialIndex interface, keeping one root node to which
 * the operations delegate. insert files each item under the extent of its bounding box. query
 * collects the stored items whose extents overlap the query's and keeps those the Verifier
 * accepts. nearestNeighbor gathers a neighbourhood from the tree and ranks it with the comparator.
 */
package de.calroto.common.metamodel.collections.indices.quadtree;

import de.calroto.common.metamodel.Localizable;
import de.calroto.common.metamodel.collections.indices.NNComparator;
import de.calroto.common.metamodel.collections.indices.SpatialIndex;
import de.calroto.common.metamodel.collections.indices.Verifier;
import de.calroto.common.metamodel.helperGeometry.BoundingBox;
import de.calroto.common.metamodel.helperGeometry.Extent;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class QuadTreeIndex<T extends Localizable> implements SpatialIndex<T> {
	private LocalizableTree root;
	
	public QuadTreeIndex(){
		
		this.root = new LocalizableTree();
	}

	public QuadTreeIndex(Extent ex){
		
		this.root = new LocalizableTree(ex);
	}

	public QuadTreeIndex(T[] input){
		this();
		for(int i=0; i < input.length; i++){
			this.insert(input[i]);
		}
	}

	public QuadTreeIndex(Extent ex, T[] input){
		this(ex);
		for(int i=0; i < input.length; i++){
			this.insert(input[i]);
		}
	}

	/**
	 * Asks the tree for at least 2k candidates, expanding the search box by 0.5 per step until it
	 * has them or the box no longer meets the root extent, then keeps the first k in comparator
	 * order.
	 */
	public Set<T> nearestNeighbor(int k, Localizable p2d,NNComparator nnc) {
		nnc.setLoc(p2d);
		
		// A TreeSet drops candidates the comparator rates equal, so ties can leave fewer than k
		// results.
		TreeSet<Localizable> ordered_by_nnc = new TreeSet<>(nnc);
		ArrayList<Localizable> searchspace = this.root.findNeighborhood(k*2, p2d, 0.5);
		ordered_by_nnc.addAll(searchspace);
		// This set uses natural ordering, so T must be Comparable, and the comparator's order is
		// not kept in the result.
		Set<T> result = new TreeSet<T>();
		
		//select up to k elements out of the ordered candidates.
		Iterator<Localizable> i = ordered_by_nnc.iterator();
		// k counts the slots left; a k of 0 or less adds nothing.
		while(i.hasNext() &k > 0){
			result.add((T) i.next());
			k--;
		}
		return result;
	}

	public void flush() {
		// A fresh root also drops any extent set earlier.
		root = new LocalizableTree();
	}

	public void insert(T data) {
		this.root.addLocalizable(data, data.getBoundingBox().toExtent());
	}

	public boolean delete(T loc) {
		return root.removeLocalizable(loc);
	}

	public int size(){
		// Counts stored copies, so an item filed in several nodes counts more than once.
		return root.size();
	}

	public <L extends Localizable> Set<T> query(L loc, Verifier<? super T,L> cv) {
		Set<T> result = new HashSet<T>();
		
		// Each overlapping item appears at most once, because the tree gathers results in a set.
		ArrayList<Localizable> candidates= this.root.find(loc);
		
		if(candidates.size()>0){
			Iterator<Localizable> j = candidates.iterator();
			ArrayList<T> verified = new ArrayList<>();
			while(j.hasNext()){
				Localizable cand = j.next();
				if(cv.verify((T)cand, loc)) verified.add((T)cand);		//the verifier must decide whether entity is considered (all),partly(any), completely covered(cover)
			}
			result.addAll(verified);
			return result;
		}else{
			return result;
		}
	}

	public <L extends Localizable> Set<T> query2D(L loc, Verifier<? super T,L> cv) {
		// The tree only uses x and y, so both queries behave alike.
		return query(loc, cv);
	}

	public ArrayList<Extent> showVisitedIndexNodes(){
		return root.showVisitedLeafs();
	}

	public BufferedImage paint(){
		return root.paintTree();
	}
	
	@Override
	public void setBoundingBox(BoundingBox bb) {
		// Only the root's extent changes; existing children keep theirs.
		root.setExtent(bb.toExtent());		
	}

	/** Returns the Extent of the root node.
	 */
	public Extent getExtent(){
		return root.getExtent();
	}

	/**
	 * Sets the extent of the root node.
	 */
	public void setExtent(Extent ext){
		root.setExtent(ext);
	}


}
