/*
 * Robolectric tests that sync calendar accounts against local servers and count the events the app
 * imports. setUp starts a plain HTTP server with three paths: an open one, one behind Basic login,
 * and one that holds its reply on a latch. It also starts an HTTPS server whose TLS context is
 * built once, from the keystore file that Host.keystore supplies. account() points stored
 * preferences at one of these servers, and Host runs the sync. Every path answers with the same
 * body, and each successful sync adds three events.
 */
package org.kc.and.ical.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.and.ical.Host;
import org.kc.and.ical.R;
import org.kc.and.ical.pref.Preferences;
import org.kc.and.ical.ui.activity.ErrorActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpSyncTest {

	/**
	 * Plain HTTP server bound to loopback; account() reads its port back when building URLs.
	 */
	private HttpServer server;
	/** The same files over TLS, with a certificate that the device trusts. */
	private HttpsServer secure;
	/**
	 * Static and built only on the first setUp, so later tests reuse it and the default
	 * HttpsURLConnection socket factory is set just once.
	 */
	private static SSLContext tls;
	/**
	 * Holds back every /slow.ics reply until it is counted down, either by the progress test or by
	 * tearDown.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Port 0 lets the system pick a free port, so parallel runs do not collide.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/open.ics", this::send);
		// Only user "anna" with password "secret" passes; any other pair gets a 401, which the
		// refused-login test relies on.
		server.createContext("/private.ics", this::send).setAuthenticator(new BasicAuthenticator("cal") {
			@Override
			public boolean checkCredentials(String user, String password) {
				return user.equals("anna") && password.equals("secret");
			}
		});
		server.createContext("/slow.ics", exchange -> {
			try {
				// Waits at most 20 seconds, then answers anyway; an interrupt is ignored and also
				// leads straight to the reply.
				release.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			send(exchange);
		});
		server.start();
		if (tls == null) {
			// The one keystore is both the server's key and the client's trust store, so its
			// self-signed certificate validates for the app's HTTPS connections.
			KeyStore keystore = KeyStore.getInstance(
					Host.keystore(new File(Files.createTempDirectory("https").toFile(), "https.jks")), "secret".toCharArray());
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keystore, "secret".toCharArray());
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(keystore);
			tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		}
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		secure.createContext("/open.ics", this::send);
		secure.start();
	}

	@After
	public void tearDown() {
		// Counting down before stopping frees a handler still blocked on /slow.ics; otherwise stop
		// would wait on it for up to 20 seconds.
		release.countDown();
		server.stop(0);
		secure.stop(0);
	}

	/**
	 * Sends the fixed calendar body with status 200 and its exact length, so the client reads a
	 * fixed-length reply.
	 */
	private void send(HttpExchange exchange) throws java.io.IOException {
		byte[] body = FileSyncTest.ICS.getBytes();
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private android.accounts.Account account(String name, String url, String password) {
		Preferences p = Host.preferences(name);
		p.setURLType(url.startsWith("webcal") ? "webcal" : "http");
		p.setPath(url + ":" + (url.startsWith("webcals") ? secure : server).getAddress().getPort() + "/" + name + ".ics");
		p.setLoginRequired(password != null);
		p.setUserName("anna");
		p.setPassword(password);
		return Host.account(p);
	}

	@Test
	public void importsOverHttpWithAndWithoutLoginAndOverWebcalAndWebcals() throws Exception {
		Host.sync(account("open", "http://127.0.0.1", null));
		// The count is the total over all syncs so far, so each of the four syncs must add three
		// events: 3, 6, 9, 12.
		assertEquals(3, Host.count("events", null));
		Host.sync(account("private", "http://127.0.0.1", "secret"));
		assertEquals(6, Host.count("events", null));
		Host.sync(account("open", "webcal://127.0.0.1", null));
		assertEquals(9, Host.count("events", null));
		Host.sync(account("open", "webcals://127.0.0.1", null));
		assertEquals(12, Host.count("events", null));
	}

	@Test
	public void refusedLoginRaisesAnErrorThatErrorActivityShows() throws Exception {
		// The authenticator rejects "wrong", so the server answers 401.
		Host.sync(account("private", "http://127.0.0.1", "wrong"));

		assertEquals(R.string.connection_error_authentification, Host.errorNotification());
		// The error notification's PendingIntent carries the intent that opens ErrorActivity; the
		// test replays it to check what the user would see.
		Intent intent = shadowOf(Host.notifications().get(0).contentIntent).getSavedIntent();
		ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
		assertEquals(screen.getString(R.string.connection_error_authentification),
				((TextView) screen.findViewById(R.id.txtErrorMessage)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.txtExceptionText)).getText().toString()
				.startsWith("Authentication error"));
		assertEquals(0, Host.count("events", null));
	}

	@Test
	public void progressNotificationShowsWhileTheSyncRuns() throws Exception {
		// Starts the sync so that the test can watch notifications while /slow.ics is held back by
		// the latch.
		Host.SyncRun run = new Host.SyncRun(Host.syncAdapter(), account("slow", "http://127.0.0.1", null));
		Host.until(() -> !Host.notifications().isEmpty());
		Notification progress = Host.notifications().get(0);
		assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		release.countDown();
		run.await();
		// The progress notification must be removed once the sync has finished.
		Host.until(() -> Host.notifications().isEmpty());
		assertEquals(0, Host.notifications().size());
		assertEquals(3, Host.count("events", null));
	}
}
