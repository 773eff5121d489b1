/*
 * Declares how to build a plain TIN from a TIN model object.
 */
package de.calroto.common.algorithm.compression.plaindata;

import de.calroto.common.metamodel.geometry.TIN;

public interface PlainTINFactory
{
	PlainTIN newTIN(TIN tin);
}
