package de.calroto.common.matching.framework;

import java.io.Serializable;

/**
 * Marker for a condition that a model object either fulfils or not, e.g. "has geometries".
 */
public interface Predicate
extends Serializable
{
}
