/*
 * Converts a MultipointDGM into a PlainMultipointDGM from its point list and copies uid and
 * appearance; unlike the face-based factories it takes no Method and builds no index.
 */
package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.metamodel.geometry.MultipointDGM;

public class DefaultPlainMultipointDGMFactory
										implements PlainMultipointDGMFactory {

	public DefaultPlainMultipointDGMFactory() {
	}


	/* (non-Javadoc)
	 * @see de.calroto.common.algorithm.compression.plaindata.PlainMultipointDGMFactory#newDGM(de.calroto.common.metamodel.geometry.MultipointDGM)
	 */
	@Override
	public PlainMultipointDGM newDGM(MultipointDGM dgm) {
		PlainMultipointDGM result = new PlainMultipointDGM(dgm.getPoints());
		result.setUid(dgm.getUid());
		result.setAppearance(dgm.getAppearance());
		return result;
	}

}
