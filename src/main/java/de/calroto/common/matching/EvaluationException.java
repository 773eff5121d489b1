package de.calroto.common.matching;

/**
 * Thrown when a property cannot be evaluated on an object, i.e. the object does not have it.
 */
public class EvaluationException
extends Exception
{
	private static final long serialVersionUID = 2417409622181446705L;

	public EvaluationException(String message)
	{
		super(message);
	}

	public EvaluationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
