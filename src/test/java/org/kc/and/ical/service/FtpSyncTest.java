/*
 * Syncs an account against an Apache FtpServer started per test on 127.0.0.1. Its single user's
 * home is the temporary folder holding cal.ics, so imports read that file and exports overwrite
 * it. An ftplet counts download and upload starts and holds each download on the gate latch; the
 * latch starts at count 0, so it holds nothing unless a test replaces it. startServer must run
 * before account, because the account's URL uses the port the server picked. Covers plain import,
 * export, a rejected TLS certificate and a sync cancelled during its download.
 */
package org.kc.and.ical.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ISyncAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.kc.and.ical.Host;
import org.kc.and.ical.R;
import org.kc.and.ical.pref.Preferences;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FtpSyncTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FtpServer server;
	private int port;
	private File ics;
	/**
	 * A count of 0 lets downloads pass at once; a test swaps in a count-1 latch to hold one.
	 */
	private CountDownLatch gate = new CountDownLatch(0);
	private final AtomicInteger downloads = new AtomicInteger();
	private final AtomicInteger uploads = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		ics = new File(folder.getRoot(), "cal.ics");
		Files.write(ics.toPath(), FileSyncTest.ICS.getBytes());
	}

	@After
	public void tearDown() {
		// Releases any download still held, so the server can stop.
		gate.countDown();
		server.stop();
	}

	/** An FTP server on 127.0.0.1, with explicit TLS on a self-signed certificate when tls. */
	private void startServer(boolean tls) throws Exception {
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port, which is read back after start.
		listener.setPort(0);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		// Passive data connections also use the loopback address.
		data.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		if (tls) {
			SslConfigurationFactory ssl = new SslConfigurationFactory();
			// Host.keystore writes a keystore with a self-signed certificate, which the client
			// does not trust.
			ssl.setKeystoreFile(Host.keystore(new File(folder.getRoot(), "ftp.jks")));
			ssl.setKeystorePassword("secret");
			listener.setSslConfiguration(ssl.createSslConfiguration());
		}
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName("anna");
		user.setPassword("secret");
		user.setHomeDirectory(folder.getRoot().getPath());
		// WritePermission lets an export upload over cal.ics.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		userManager.save(user);
		factory.setUserManager(userManager);
		Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
		ftplets.put("count", new DefaultFtplet() {
			@Override
			public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) {
				downloads.incrementAndGet();
				try {
					// Waits up to 20 seconds on the gate, and the download carries on afterwards
					// whether or not it was released.
					gate.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				return FtpletResult.DEFAULT;
			}

			@Override
			public FtpletResult onUploadStart(FtpSession session, FtpRequest request) {
				uploads.incrementAndGet();
				return FtpletResult.DEFAULT;
			}
		});
		factory.setFtplets(ftplets);
		server = factory.createServer();
		server.start();
		// Reads back the actual port, from which account builds the URL.
		port = ((DefaultFtpServer) server).getListener("default").getPort();
	}

	private Account account(String scheme, String direction) {
		Preferences p = Host.preferences("Remote");
		p.setURLType("ftp");
		// The scheme picks plain FTP, or with "ftps" the TLS connection.
		p.setPath(scheme + "://127.0.0.1:" + port + "/cal.ics");
		p.setUserName("anna");
		p.setPassword("secret");
		p.setSyncDirection(direction);
		return Host.account(p);
	}

	@Test
	public void importsFromFtp() throws Exception {
		startServer(false);
		Account account = account("ftp", "import");
		Host.sync(account);
		assertEquals(3, Host.count("events", null));

		// A wrong password makes the connection fail, reported as cant_open_stream.
		AccountManager.get(Host.app()).setUserData(account, "password", "wrong");
		Host.sync(account);
		assertEquals(R.string.connection_error_cant_open_stream, Host.errorNotification());
	}

	@Test
	public void exportsToFtp() throws Exception {
		startServer(false);
		Account account = account("ftp", "export");
		FileSyncTest.localEvent(Integer.parseInt(AccountManager.get(Host.app()).getUserData(account, "calid")),
				"Dentist", "2030-02-01T08:00:00Z");

		Host.sync(account);

		String written = new String(Files.readAllBytes(ics.toPath()));
		// The exported UTC start is written in basic format ending in Z.
		assertTrue(written, written.contains("SUMMARY:Dentist") && written.contains("DTSTART:20300201T080000Z"));
	}

	@Test
	public void ftpesWithAnUntrustedCertificateReportsIt() throws Exception {
		startServer(true);
		Host.sync(account("ftps", "import"));
		assertEquals(R.string.connection_error_untrusted_cert, Host.errorNotification());
		// The untrusted certificate stops the sync before anything is imported.
		assertEquals(0, Host.count("events", null));
	}

	@Test
	public void cancelledSyncStopsWithoutExportAndTheNextOneExports() throws Exception {
		startServer(false);
		// Replaced before the sync starts, so that the first download is held.
		gate = new CountDownLatch(1);
		Account account = account("ftp", "bidirectional");
		ISyncAdapter adapter = Host.syncAdapter();

		Host.SyncRun run = new Host.SyncRun(adapter, account);
		// Cancelling only once the download has begun tests a sync stopped in the middle of its
		// import.
		Host.until(() -> downloads.get() == 1);
		run.cancel();
		run.await();
		// No upload started, so the cancelled bidirectional run skipped its export.
		assertEquals(0, uploads.get());

		gate.countDown();
		// With the gate released, the next run downloads and then uploads once.
		new Host.SyncRun(adapter, account).await();
		assertEquals(1, uploads.get());
	}
}
