/*
 * Supplies a WebCalHandler for webcal and webcals URLs, matched without regard to case, and
 * returns null for every other protocol.
 */
package org.kc.and.ical.io.connection;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import net.www.protocol.webcal.WebCalHandler;

public class KCURLStreamHandlerFanctory implements URLStreamHandlerFactory {

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {

		if( protocol.equalsIgnoreCase("webcal") || protocol.equalsIgnoreCase("webcals") ) {
			return new WebCalHandler();
		}
		else {
			return null;
		}
	}

}
