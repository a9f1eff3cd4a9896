// Stand-in for ksoap2-android's org.ksoap2.serialization.MarshalBase64: registered on an
// envelope, it lets byte[] properties be sent as base64 text.
package org.ksoap2.serialization;

public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = true;
	}
}
