package de.calroto.common.algorithm.compression.plaindata;

interface Markers  {
	
	/**
	 * special marker value used to mark end of polygon in index list
	 */
	int INDEX_MARKER = -1;
	/**
	 * marker for "no color at this vertex"
	 */
	int NOCOLOR_MARKER = -2;

	/**
	 * marker for "no texturecoord at this vertex"
	 */
	int NOTEXTURECOORD_MARKER = -2;

}
