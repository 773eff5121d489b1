// Stand-in, written from this project's calls, for the slf4j-plus library (de.fhg.igd.slf4jplus),
// which no Maven registry serves. Only the members that the project calls.
package de.fhg.igd.slf4jplus;

/**
 * A logger for developer messages at the usual levels, plus messages meant for the user.
 */
public interface ALogger {

	void trace(String msg);

	void debug(String msg);

	void info(String msg);

	void warn(String msg);

	/**
	 * Logs a message for the user at the WARN level.
	 */
	void userWarn(String msg);
}
