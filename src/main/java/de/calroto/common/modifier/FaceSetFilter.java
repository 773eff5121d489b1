package de.calroto.common.modifier;

import com.google.common.base.Predicate;

import de.calroto.common.metamodel.geometry.FaceSet;
import de.calroto.common.metamodel.primitives.Face;

import java.util.ArrayList;
import java.util.List;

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
		List<Face> kept = new ArrayList<Face>();
		for (Face f : source.getFaces()) {
			if (predicate.apply(f))
				kept.add(f);
		}
		FaceSet result = new FaceSet(kept);
		result.setAppearance(source.getAppearance());
		return result;
	}
}
