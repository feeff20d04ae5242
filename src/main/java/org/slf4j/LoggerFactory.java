/*
 * Returns a new do-nothing Log for every request, whatever the name or class, so all logging
 * through it is dropped.
 */
package org.slf4j;

/**
 * The app's own logger factory; it takes the place of slf4j-api's, so that LogFactory can extend
 * it. Libraries (ical4j, jackrabbit) get their loggers here.
 */
public class LoggerFactory {

	public static Logger getLogger(String name) {
		return new Log();
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Log();
	}
}
