/*
 * Concrete logger type that inherits all of NOPLogger's do-nothing methods unchanged.
 */
package org.slf4j;

import org.slf4j.helpers.NOPLogger;

/**
 * Logger that drops every message.
 */
public class Log extends NOPLogger {
	private static final long serialVersionUID = 1L;
}
