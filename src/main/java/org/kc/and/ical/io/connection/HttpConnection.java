/*
 * Downloads a calendar over HTTP or HTTPS with the Apache HttpClient and hands back the response
 * body as a stream. getInputStream resolves the URL from the preferences, builds a client with a
 * scheme registry and 30 second timeouts, adds credentials when login is required, and runs one
 * GET. Every failure is reported through the listener, usually an error code followed by the
 * exception, and the method then returns null instead of throwing. The client is kept in a field
 * so that closeResources can shut down its connection manager after the caller has finished with
 * the stream.
 */
package org.kc.and.ical.io.connection;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.kc.and.ical.ICalendarStreamListener;
import org.kc.and.ical.pref.Preferences;

public class HttpConnection extends AbstractStreamConnection {

	private static final String TAG = HttpConnection.class.getSimpleName();

	/**
	 * Set by getInputStream and released by closeResources; it stays non-null between the two
	 * calls, so the stream stays usable only until closeResources runs.
	 */
	private DefaultHttpClient httpClient = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param listener
	 *            Reference to calendar stream listener
	 * @param preferences
	 *            Preferences
	 */
	public HttpConnection(Context context, ICalendarStreamListener listener, Preferences preferences) {

		super(context, listener, preferences);

	}

	@Override
	public URL getURL() throws MalformedURLException {

		// resolve url
		return new URL(preferences.getPath());

	}

	/**
	 * Creates an HTTP client with SSL support
	 * 
	 * @return DefaultHttpClient
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws KeyManagementException
	 * @throws UnrecoverableKeyException
	 */
	private DefaultHttpClient checkSSL(DefaultHttpClient httpClient) throws KeyStoreException, NoSuchAlgorithmException,
	        CertificateException, IOException, KeyManagementException, UnrecoverableKeyException {

		// The shared default SSL factory is used, so certificates are checked against the platform
		// trust store and a failed check surfaces as an SSLHandshakeException.
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		// Registering webcal and webcals lets a calendar URL with those schemes be run as plain
		// HTTP on port 80 or as TLS on port 443 without rewriting it.
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));
		registry.register(new Scheme("webcal", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("webcals", sf, 443));

		HttpParams httpParams = new BasicHttpParams();

		// Both limits are in milliseconds, so a connect that takes longer than 30 seconds, or a
		// read that waits longer than 30 seconds for data, fails with a timeout.
		final int connectionTimeoutMillis = 30000;
		final int socketTimeoutMillis = 30000;

		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutMillis);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutMillis);

		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

		// The thread-safe manager is what the client uses for every request, and its shutdown in
		// closeResources releases all pooled connections at once.
		ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, registry);

		return new DefaultHttpClient(ccm, httpParams);

	}

	/**
	 * Returns the open response body only for a 200 status; on any error it returns null after
	 * notifying the listener.
	 */
	@Override
	public InputStream getInputStream() {

		InputStream stream = null;
		httpClient = null;
		URL url = null;

		// This is a JVM-wide static setting for HttpURLConnection and does not configure the
		// Apache client used below.
		HttpURLConnection.setFollowRedirects(true);

		HttpResponse response = null;

		int responseCode = -1;

		try {

			// resolve url
			url = getURL();

			// Check SSL
			httpClient = this.checkSSL(httpClient);
			if (httpClient == null) {
				httpClient = new DefaultHttpClient();
			}

			// Login?
			if (preferences.isLoginRequired() == true) {

				// AuthScope.ANY offers these credentials to any host and realm that sends an
				// authentication challenge during this request.
				Credentials credentials =
				        new UsernamePasswordCredentials(preferences.getUserName(), preferences.getPassword());
				httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, credentials);

			}

			// Generate Request
			HttpGet httpget = new HttpGet(url.toURI());

			// Execute request
			response = httpClient.execute(httpget);

			// check response
			responseCode = response.getStatusLine().getStatusCode();
			Log.v(TAG, "Response code: " + responseCode);

			// Each non-200 status sets its own error code first and then throws; the generic catch
			// at the end only forwards the exception, so the code set here is the one the listener
			// keeps.
			if (responseCode != HttpURLConnection.HTTP_OK) {

				// A 404 is reported as ERROR_MALFORMED_URL, the same code used when the preference
				// path cannot be parsed.
				if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {

					listener.OnSetErrorCode(Connections.ERROR_MALFORMED_URL);
					throw new Exception("URL not found: " + url.toString());

				} else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

					listener.OnSetErrorCode(Connections.ERROR_AUTHENTIFICATION);
					throw new Exception("Authentication error: " + url.toString());

				} else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {

					listener.OnSetErrorCode(Connections.ERROR_BAD_REQUEST);
					throw new Exception("Bad Request:\n" + url.toString());

				} else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {

					// A 403 gets the same authentication code as a 401.
					listener.OnSetErrorCode(Connections.ERROR_AUTHENTIFICATION);
					throw new Exception("Authentication error: " + url.toString());

				} else {

					listener.OnSetErrorCode(Connections.ERROR_CANT_OPEN_STREAM);
					throw new Exception("HTTP error " + responseCode + ": " + url.toString());

				}

			}

		} catch (MalformedURLException e) {
			listener.OnSetErrorCode(Connections.ERROR_MALFORMED_URL);
			listener.OnException(e);

		} catch (IOException e) {
			listener.OnSetErrorCode(Connections.ERROR_CANT_OPEN_STREAM);
			listener.OnException(e);
		} catch (KeyManagementException e) {
			listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
			listener.OnException(e);
		} catch (UnrecoverableKeyException e) {
			listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
			listener.OnException(e);
		} catch (KeyStoreException e) {
			listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
			listener.OnException(e);
		} catch (NoSuchAlgorithmException e) {
			listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
			listener.OnException(e);
		} catch (CertificateException e) {
			listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
			listener.OnException(e);
		} catch (Exception e) {
			// Besides the status exceptions thrown above, this also catches the URISyntaxException
			// from toURI, for which no error code is set.
			listener.OnException(e);
		}

		// All three conditions hold only if execute returned and the status was 200, so every
		// error path above skips opening the stream.
		if ((url != null) && (response != null) && ( responseCode == HttpURLConnection.HTTP_OK)) {

			try {

				// open stream
				inputStream = response.getEntity().getContent();
				// The stream is also stored in the inherited inputStream field.
				stream = inputStream;

			} catch (SSLHandshakeException e) {

				listener.OnSetErrorCode(Connections.ERROR_UNTRUSTED_CERT);
				listener.OnException(e);

			} catch (SocketTimeoutException e) {

				listener.OnSetErrorCode(Connections.ERROR_TIMEOUT);
				listener.OnException(e);

			} catch (Exception e) {

				listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
				listener.OnException(e);

			}

		}

		return stream;
	}

	/**
	 * The connection is read-only, so callers always get null here.
	 */
	@Override
	public OutputStream getOutputStream() {

		// not supported
		return null;

	}

	/**
	 * Can be called repeatedly, since the field is cleared after the first shutdown and later
	 * calls do nothing.
	 */
	@Override
	public void closeResources() {

		if (httpClient != null) {

			httpClient.getConnectionManager().shutdown();
			httpClient = null;

		}

	}

}
