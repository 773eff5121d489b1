package de.calroto.common.matching.framework;

/**
 * Comparison of two objects: IDENTITY means the same instance (==), EQUALITY means equals.
 */
public enum EquivalenceRelation
implements Relation
{
	IDENTITY("identical"),
	EQUALITY("equals");

	private String _canonical;

	private EquivalenceRelation(String canonical)
	{
		_canonical = canonical;
	}

	@Override
	public String getCanonicalName() {
		return _canonical;
	}

	@Override
	public Class<?> getRelationClass() {
		return Object.class;
	}
}
