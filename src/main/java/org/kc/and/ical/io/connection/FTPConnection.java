/*
 * Reads and writes a calendar file over FTP, or over explicit FTPS when the configured path starts
 * with "ftps" in any case. getInputStream and getOutputStream each open a new client, connect with
 * the shared timeout, log in, switch to passive mode and then open a download or upload stream on
 * the URL path. The client is kept in ftpClient and the stream in the base class field, so close
 * can release both. Failures reach the listener as codes, with SSL refusal, certificate, timeout
 * and general I/O errors told apart.
 */
package org.kc.and.ical.io.connection;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;
import org.kc.and.ical.ICalendarStreamListener;
import org.kc.and.ical.pref.Preferences;

public class FTPConnection extends AbstractStreamConnection {

	private FTPClient ftpClient = null;

	public FTPConnection(Context context, ICalendarStreamListener listener, Preferences preferences) {
		super(context, listener, preferences);
	}

	@Override
	public URL getURL() throws MalformedURLException {
		String url = preferences.getPath();
		
		// FTPES support
		if (url.toLowerCase(Locale.ENGLISH).startsWith("ftps")) {
			url = "ftp" + url.substring(4);
		}

		return new URL(url);
	}

	@Override
	public InputStream getInputStream() {
		URL url = null;
		try {
			url = getURL();
		} catch (MalformedURLException e) {
			listener.OnSetErrorCode(Connections.ERROR_MALFORMED_URL);
			listener.OnException(e);
		}
		if (url != null){
			try {
				// FTPES support
				if (preferences.getPath().toLowerCase(Locale.ENGLISH).startsWith("ftps")){
					ftpClient = getFTPSClient(url);
				}else{
					ftpClient = getFTPClient(url);
				}
				
				// Passive mode makes the client, not the server, open each data connection.
				ftpClient.enterLocalPassiveMode();

				inputStream = ftpClient.retrieveFileStream(url.getPath());
				
				return inputStream;
			} catch (SSLException e) {
				// A reply starting with 534 means the server refuses TLS; any other SSL failure is
				// reported as an untrusted certificate.
				if (e.getMessage().startsWith("534 Policy denies SSL")){
					listener.OnSetErrorCode(Connections.ERROR_NO_SSL_POLICY);
				} else {
					listener.OnSetErrorCode(Connections.ERROR_UNTRUSTED_CERT);
				}
				listener.OnException(e);				
			} catch (SocketTimeoutException e){
				listener.OnSetErrorCode(Connections.ERROR_TIMEOUT);
				listener.OnException(e);
			} catch (IOException e) {
				listener.OnSetErrorCode(Connections.ERROR_CANT_OPEN_STREAM);
				listener.OnException(e);
			} catch (Exception e) {
				listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
				listener.OnException(e);
			}
		}

		return null;
	}


	@Override
	public void close() {
		super.close();
		// Disconnecting after super.close means the transfer streams are closed before the control
		// connection goes away.
		if (ftpClient != null){
			try{
				ftpClient.disconnect();
			}catch(IOException ex){
				
			}
		}
	}
	
	private FTPClient getFTPClient(URL url) throws IOException{
		FTPClient c = new FTPClient();
		c.setConnectTimeout(REQUEST_TIMEOUT_MS);
		// A port of -1 means the URL gave none, so the FTP default port is used.
		if (url.getPort() > 0)
			c.connect(url.getHost(), url.getPort());
		else
			c.connect(url.getHost());
		login(c);
		
		return c;
	}
	
	// A refused login disconnects and throws with the server's reply.
	private void login(FTPClient c) throws IOException {
		if (!c.login(preferences.getUserName(), preferences.getPassword())) {
			IOException e = new IOException("FTP login failed: " + c.getReplyString().trim());
			c.disconnect();
			throw e;
		}
	}
	
	// FTPES support
	private FTPClient getFTPSClient(URL url) throws IOException{
		SSLContext sc = getSSLContext(); 
		FTPSClient c;
		if (sc != null){
			c = new FTPSClient(sc);
		}else {
			c = new FTPSClient();
		}
		
		c.setConnectTimeout(REQUEST_TIMEOUT_MS);
		if (url.getPort() > 0)
			c.connect(url.getHost(), url.getPort());
		else
			c.connect(url.getHost());
		login(c);
		
		// FTPS needs PBSZ before PROT, and 0 is the buffer size sent for TLS.
		c.execPBSZ(0);
		
		//Sets the data connection protection level to 'Private'.
		c.execPROT("P"); 
		
		return c;
	}

	@Override
	public OutputStream getOutputStream() {
		outputStream = null;
		URL url = null;
		try {
			url = getURL();
		} catch (MalformedURLException e) {
			listener.OnSetErrorCode(Connections.ERROR_MALFORMED_URL);
			listener.OnException(e);
		}
		if (url != null){
			try {
				// FTPES support
				if (preferences.getPath().toLowerCase(Locale.ENGLISH).startsWith("ftps")){
					ftpClient = getFTPSClient(url);
				}else{
					ftpClient = getFTPClient(url);
				}
				
				ftpClient.enterLocalPassiveMode();
				
				// The old file is removed first and the delete result is ignored, so the upload
				// proceeds whether or not the file existed.
				ftpClient.deleteFile(url.getPath());
				outputStream = ftpClient.storeFileStream(url.getPath());
				
				return outputStream;
			} catch (SSLException e) {
				if (e.getMessage().startsWith("534 Policy denies SSL")){
					listener.OnSetErrorCode(Connections.ERROR_NO_SSL_POLICY);
				} else {
					listener.OnSetErrorCode(Connections.ERROR_UNTRUSTED_CERT);
				}
				listener.OnException(e);				
			} catch (SocketTimeoutException e){
				listener.OnSetErrorCode(Connections.ERROR_TIMEOUT);
				listener.OnException(e);
			} catch (IOException e) {
				listener.OnSetErrorCode(Connections.ERROR_CANT_OPEN_STREAM);
				listener.OnException(e);
			} catch (Exception e) {
				listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
				listener.OnException(e);
			}
		}

		return null;
	}

	@Override
	public void closeResources() {
		
	}
}
