/*
 * Declares how to build a plain multipoint DGM from a MultipointDGM.
 */
package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.metamodel.geometry.MultipointDGM;

public interface PlainMultipointDGMFactory
{
	PlainMultipointDGM newDGM(MultipointDGM dgm);
}
