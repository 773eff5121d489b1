// Stand-in, written from this project's calls, for the slf4j-plus library (de.fhg.igd.slf4jplus),
// which no Maven registry serves. Only the members that the project calls; the messages are
// handed on to log4j 1.2.
package de.fhg.igd.slf4jplus;

import org.apache.log4j.Logger;

/**
 * Makes ALoggers that write through log4j 1.2.
 */
public abstract class ALoggerFactory {

	/**
	 * @return a logger named after the class
	 */
	public static ALogger getLogger(Class<?> clazz) {
		return new Log4jALogger(Logger.getLogger(clazz));
	}

	/**
	 * Hands every message on to a log4j logger; user warnings go out at WARN.
	 */
	private static final class Log4jALogger implements ALogger {
		private final Logger _log;

		Log4jALogger(Logger log) {
			_log = log;
		}

		@Override
		public void trace(String msg) {
			_log.trace(msg);
		}

		@Override
		public void debug(String msg) {
			_log.debug(msg);
		}

		@Override
		public void info(String msg) {
			_log.info(msg);
		}

		@Override
		public void warn(String msg) {
			_log.warn(msg);
		}

		@Override
		public void userWarn(String msg) {
			_log.warn(msg);
		}
	}
}
