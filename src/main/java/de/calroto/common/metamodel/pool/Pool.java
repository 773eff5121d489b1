package de.calroto.common.metamodel.pool;

import de.calroto.common.metamodel.Point3D;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out one shared instance per key: the first get with a key creates the instance, later
 * gets with an equal key return that same one. Keys are compared element by element with equals,
 * so Double values compare NaN as equal to NaN.
 *
 * @param <T> the type of the pooled instances
 */
public abstract class Pool<T> {

	private final Map<List<Object>, T> instances = new HashMap<List<Object>, T>();

	/**
	 * The instance for the key, created on first request.
	 */
	public T get(Object... key) {
		List<Object> k = Arrays.asList(key);
		T result = instances.get(k);
		if (result == null) {
			result = create(key);
			instances.put(k, result);
		}
		return result;
	}

	/**
	 * Makes a new instance for a key that is not yet in the pool.
	 */
	protected abstract T create(Object[] key);

	/**
	 * A new point from the first three key values, which must be Numbers.
	 */
	protected static Point3D point(Object[] key) {
		return new Point3D(((Number) key[0]).doubleValue(), ((Number) key[1]).doubleValue(),
				((Number) key[2]).doubleValue());
	}
}
