/*
 * Declares how to build a plain face set from a FaceSet.
 */
package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.metamodel.geometry.FaceSet;

public interface PlainFaceSetFactory
{
	PlainFaceSet newPlainFaceSet(FaceSet fs);
}
