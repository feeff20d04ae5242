/*
 * Supplies one fixed username and password to java.net requests that ask an Authenticator for
 * credentials.
 */
package org.kc.and.ical.io.connection;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Encapsulates Username and Password for Webconnections
 * 
 * 
 */
public class WebAuth extends Authenticator {

	private final PasswordAuthentication authentication;

	/**
	 * Constructor taking username and password
	 * 
	 * @param userName
	 *            String
	 * @param password
	 *            String
	 */
	public WebAuth(String userName, String password) {
		if (userName != null && password != null) {
			// The password is turned into a char array once, when the object is built.
			authentication = new PasswordAuthentication(userName, password.toCharArray());
		} else {
			authentication = null;
		}
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Null when the username or the password was null, which Authenticator treats as no
		// credentials being available.
		return authentication;
	}

}
