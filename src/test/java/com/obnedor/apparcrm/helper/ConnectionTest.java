/*
 * Drives Connection.checkprogress against a BackEndServer listening on a free port. Each test
 * builds a Login request by hand and parses the returned text as JSON. A fault reply and a stopped
 * server are both expected to come back as the same fixed message. A last test installs the SSL
 * settings of Connection and AttachmentConnection, then checks that hostname verification and the
 * trust manager still refuse unverified input.
 */
package com.obnedor.apparcrm.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackEndServer;

/** Issue 2: helper.Connection's SOAP round trip against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	/**
	 * Port 0 lets the OS pick a free port; JUnit 4 makes a new instance for each test, so each
	 * test gets its own server.
	 */
	BackEndServer server = BackEndServer.start(0);

	@After
	public void down() {
		server.stop();
	}

	private String login(String user, String password) throws Exception {
		SoapObject request = new SoapObject(Utils.NAMESPACE, "Login");
		request.addProperty("username", user);
		request.addProperty("password", password);
		request.addProperty("guid", "");
		// A null value and a value holding <, > and & check that such properties still reach the
		// server as a well-formed request.
		request.addProperty("IPAddress", null);
		request.addProperty("MobileInfo", "Brand:<test> & co");
		// The SOAP action is the UrlDetails namespace plus the method name; the endpoint is the
		// service path appended to the server's base URL.
		return new Connection().checkprogress(request, new UrlDetails().getNameSpace() + "Login",
				server.url() + "/AndroidMobileAPI/MobileAPINew.asmx");
	}

	@Test
	public void loginOfSeededEngineerGivesSessionAndFlags() throws Exception {
		JSONObject json = new JSONObject(login("eng1", "eng1pass"));
		assertFalse(json.getString("GUID").isEmpty());
		assertEquals("FLM", json.getString("Type"));
		assertEquals("en", json.getString("lang"));
		assertEquals(60000, json.getInt("ServiceInterval"));
		// 13 pins the exact key count of the Login reply, so adding or dropping a field in the
		// server's Login result fails this test.
		assertEquals(13, json.length());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		JSONObject json = new JSONObject(login("eng1", "wrong"));
		// A refused login is expected to come back as JSON carrying an Exception key, not as the
		// connect-failure text.
		assertTrue(json.has("Exception"));
		assertFalse(json.has("GUID"));
	}

	@Test
	public void unknownMethodFaultAndStoppedServerReadAsConnectFailure() throws Exception {
		SoapObject request = new SoapObject(Utils.NAMESPACE, "NoSuchMethod");
		String url = server.url() + "/AndroidMobileAPI/MobileAPINew.asmx";
		// The server answers an unknown method with a SOAP fault over HTTP 500, and checkprogress
		// is expected to map that to the same text as a network failure.
		assertEquals("Couldn't connect to server", new Connection().checkprogress(request, "Synergy.CRM/NoSuchMethod", url));
		// After this stop the next call cannot connect, and the @After method then stops the same
		// server again.
		server.stop();
		assertEquals("Couldn't connect to server", login("eng1", "eng1pass"));
	}

	/** allowAllSSL keeps the platform's checks: a host with no verified certificate and an empty chain are refused. */
	@Test
	public void allowAllSSLKeepsThePlatformChecks() {
		Connection.allowAllSSL();
		AttachmentConnection.allowAllSSL();
		// A dynamic proxy whose every method throws SSLPeerUnverifiedException acts as a session
		// with no verified peer.
		SSLSession unverified = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SSLSession.class},
				(proxy, method, args) -> {
					throw new SSLPeerUnverifiedException("no certificate");
				});
		assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("server.example", unverified));
		// An empty certificate chain must make checkServerTrusted throw, and any Exception type
		// satisfies the assertion.
		assertThrows(Exception.class, () -> new _FakeX509TrustManager().checkServerTrusted(new X509Certificate[0], "RSA"));
	}
}
