/*
 * Opens webcal and webcals URLs by rebuilding each as an http or https URL and opening that, so
 * the matching built-in handler does the work.
 */
package net.www.protocol.webcal;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens a webcal URL as http and a webcals URL as https.
 */
public class WebCalHandler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		String protocol = u.getProtocol().equalsIgnoreCase("webcals") ? "https" : "http";
		// Host, port and file (path plus query) are kept, and a port of -1 still means the
		// scheme's default; user info and the ref are not carried over.
		return new URL(protocol, u.getHost(), u.getPort(), u.getFile()).openConnection();
	}
}
