package de.calroto.common.modifier;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.primitives.Face;

import java.util.ArrayList;

/**
 * Keeps the faces of a face set for which the predicate holds.
 */
public class FaceSetFilter extends Modifier<FaceSet, FaceSet> {

	private final Predicate<Face> predicate;

	public FaceSetFilter(Predicate<Face> predicate) {
		this.predicate = predicate;
	}

	/**
	 * A new face set with the kept faces, in their order. The faces and the appearance are shared
	 * with the source, not copied.
	 */
	@Override
	public FaceSet collapse(FaceSet source) {
		FaceSet result = new FaceSet(new ArrayList<Face>(Collections2.filter(source.getFaces(), predicate)));
		result.setAppearance(source.getAppearance());
		return result;
	}
}
