// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: POSTs the envelope as
// SOAP 1.1 (text/xml, SOAPAction header) over HttpURLConnection and parses the reply into it.
// An HTTP error raises an IOException (with the fault's text when the reply carries one).
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private static final int TIMEOUT = 20000;
	private final String url;
	private HttpURLConnection connection;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		requestDump = envelope.toXml();
		byte[] request = requestDump.getBytes(StandardCharsets.UTF_8);
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		connection.setFixedLengthStreamingMode(request.length);
		OutputStream os = connection.getOutputStream();
		os.write(request);
		os.close();
		int status = connection.getResponseCode();
		InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (is != null) {
			is.transferTo(bos);
			is.close();
		}
		responseDump = bos.toString("UTF-8");
		if (status != HttpURLConnection.HTTP_OK) {
			try {
				envelope.parse(bos.toByteArray());
			} catch (XmlPullParserException e) {
				// not a SOAP reply: the HTTP status is the error
			}
			throw new IOException("HTTP request failed, HTTP status: " + status);
		}
		envelope.parse(bos.toByteArray());
	}

	public ServiceConnection getServiceConnection() throws IOException {
		return new ServiceConnection(connection);
	}
}
