/*
 * Builds CalDAV principal and user paths from configured templates by replacing each "=user=" with
 * the user name, so "/principals/=user=/" with user "u1" gives "/principals/u1/"; an empty
 * template yields null.
 */
package org.kc.and.ical.io.connection;

import net.fortuna.ical4j.connector.dav.PathResolver;

public class CustomPathResolver extends PathResolver {

	private static final String USER_NAME = "=user=";
	private String principalPath;
	private String userPath;

	public CustomPathResolver(String principal, String user) {
		this.principalPath = principal;
		this.userPath = user;
	}

	@Override
	public String getPrincipalPath(String username) {
		return principalPath.isEmpty() ? null : principalPath.replace(USER_NAME, username);
	}

	@Override
	public String getUserPath(String username) {
		return userPath.isEmpty() ? null : userPath.replace(USER_NAME, username);
	}
}
