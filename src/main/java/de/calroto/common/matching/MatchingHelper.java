/*
 * Reflection helpers that treat a matching class either as a singleton or as a class with exactly
 * one public constructor. getArgumentsFor reports the parameter types of that constructor, and
 * instantiate then builds an object from values that match them.
 */
package de.calroto.common.matching;

import com.google.common.base.Preconditions;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class MatchingHelper {
	public static <T> T instantiate(Class<T> clazz, Object ...objects)
	{
		Preconditions.checkNotNull(clazz);
		final Constructor<?> []ctors = clazz.getConstructors();
		// No public constructor means a singleton. The static field named instance is read, and
		// passing any arguments is rejected.
		if(ctors.length == 0)
		{
			// looks like a singleton situation
			Preconditions.checkArgument(objects.length == 0);
			
			try
			{
				final Field instanceField = clazz.getDeclaredField("instance");
				return (T) instanceField.get(null);
			} catch (Exception e)
			{
				throw new IllegalStateException(clazz.getSimpleName() + ": instance field is inaccessible", e);			
			}
		}
		if(ctors.length == 1)
		{
			final Constructor<?> ctor = ctors[0];
			
			try
			{
				// Arguments must match the constructor's parameters in number and order, for
				// example one String for MetadataItemProperty. Every reflective failure, including
				// an exception thrown by the constructor, is wrapped in IllegalStateException.
				return (T) ctor.newInstance(objects);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(clazz.getSimpleName() + ": instance ctor invocation failed", e);
			}
		}
		throw new IllegalStateException(clazz.getSimpleName() + " has more than one public ctor");
	}

	public static Class<?>[] getArgumentsFor(Class<?> clazz)
	{
		Preconditions.checkNotNull(clazz);
		final Constructor<?> []ctors = clazz.getConstructors();
		if(ctors.length == 0)
		{
			// looks like a singleton situation
			return new Class[] {};
		}
		if(ctors.length == 1)
		{
			final Constructor<?> ctor = ctors[0];
			return ctor.getParameterTypes();
		}
		
		throw new IllegalStateException(clazz.getSimpleName() + " has more than one public ctor");
	}
}
