// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive: a reply element that
// holds text only; toString() is that text.
package org.ksoap2.serialization;

public class SoapPrimitive {
	final String namespace;
	final String name;
	final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	/** Attributes of the reply element are not kept. */
	public int getAttributeCount() {
		return 0;
	}

	@Override
	public String toString() {
		return value;
	}
}
