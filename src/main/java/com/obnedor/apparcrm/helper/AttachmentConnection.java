/*
 * Sends one SOAP 1.1 call to a URL the caller gives, through ksoap2, and turns the outcome into a
 * single string. That string is the first property of the response body, or a fixed message for
 * known failures. checkprogress stores the parsed body and that text in the instance fields, so
 * each call overwrites what the previous one left. allowAllSSL is a separate static step that
 * changes the process-wide HttpsURLConnection defaults for connections opened after it runs.
 */
package com.obnedor.apparcrm.helper;

import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

	public class AttachmentConnection 
	{
	protected SoapObject result;
	protected String returnvalue;



	public String checkprogress(SoapObject bodyOut, String SOAP_ACTION,
			String Url)
			throws TimeoutException {
		

		// Known failures come back as fixed strings ("Invalid URL", "Timeout", "Couldn't connect
		// to server"), so callers can tell them from replies only by comparing text. The
		// IOException subclasses must stay ahead of the IOException catch, or they become
		// unreachable.
		try {
		
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			
			// Registering the base64 marshal lets byte[] property values in bodyOut be written as
			// base64 text.
			MarshalBase64 marshal = new MarshalBase64();
	        marshal.register(envelope);
	        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			envelope.bodyOut = bodyOut;
			// The .NET flag, no adornments and implicit types make the request carry no id, root
			// or xsi:type attributes, as .NET services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(bodyOut);
			envelope.setAddAdornments(false);
			envelope.implicitTypes = true;
			
			
			HttpTransportSE androidHttpTransport = new HttpTransportSE(Url);
			androidHttpTransport.call(SOAP_ACTION, envelope);
			Log.i("Connection", "SOAP Resquest" + androidHttpTransport.requestDump);
			Log.i("Connection","SOAP Response" +	androidHttpTransport.responseDump);
			Log.i("call","call");
			// A complex response makes this cast throw ClassCastException, which no catch below
			// handles. A null response fails at getAttributeCount and ends as "Invalid URL".
			SoapPrimitive response=(SoapPrimitive)envelope.getResponse();

			Log.i("SoapPrimitive","Result" +response);
			Log.i("GetAttribute","Count" +response.getAttributeCount());
			Log.i("","risultato boolean Straordinario " +Boolean.parseBoolean(response.toString()));
			result = (SoapObject) envelope.bodyIn;
			// Property 0 is the first element inside the response wrapper, e.g.
			// <XResponse><XResult>true</XResult></XResponse> yields "true".
			returnvalue = result.getProperty(0).toString();
			System.out.println("reuslt = " + returnvalue);
		}  catch (UnknownHostException e) {
			e.printStackTrace();
			System.out.println(" I Have Catched This Exception in Connection"
					+ e);
			returnvalue = "Invalid URL";
		} catch (MalformedURLException e) {
			e.printStackTrace();
			System.out.println("MalFormedException =" + e);
			returnvalue = "Invalid URL";
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
			System.out.println("IllegalArgumentsException =" + e);
			returnvalue = "Invalid URL";
		}catch (SocketTimeoutException e) {
			e.printStackTrace();
			System.out.println("SocketTimeoutException =" + e);
			returnvalue = "Timeout";
		} catch (IOException e) {
			e.printStackTrace();
			returnvalue = "Couldn't connect to server";
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			returnvalue = "Invalid URL";
		} catch (NullPointerException e) {
			e.printStackTrace();
			returnvalue = "Invalid URL";
		}
		return returnvalue;
	}


	private static TrustManager[] trustManagers;

	public static void allowAllSSL() {

		// The platform verifier is captured before the swap, so the new verifier delegates to it
		// instead of calling itself, and hostname checks keep the platform behaviour.
		final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

			@Override
			public boolean verify(String hostname, SSLSession session) {
				return platformVerifier.verify(hostname, session);
			}
		});

		SSLContext context = null;
		if (trustManagers == null) {
			trustManagers = new TrustManager[]{new _FakeX509TrustManager()};
		}

		try {
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			Log.e("allowAllSSL", e.toString());
		} catch (KeyManagementException e) {
			Log.e("allowAllSSL", e.toString());
		}
		// Failures above are only logged. If getInstance failed, context is still null and this
		// throws NullPointerException; if init failed, getSocketFactory is called on an
		// uninitialized context.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}
}
