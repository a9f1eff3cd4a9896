// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the
// bodyOut SoapObject as the method element with its properties in order (null as i:null,
// byte[] as base64 once MarshalBase64 is registered) and reads the reply element into bodyIn.
package org.ksoap2.serialization;

import java.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	public boolean implicitTypes;
	boolean addAdornments = true;
	boolean base64;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void setAddAdornments(boolean addAdornments) {
		this.addAdornments = addAdornments;
	}

	/** The first element of the reply's body object: the method's result. */
	public Object getResponse() {
		SoapObject in = (SoapObject) bodyIn;
		return in == null || in.getPropertyCount() == 0 ? null : in.getProperty(0);
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		SoapObject so = (SoapObject) bodyOut;
		// dotNet: the method element declares its namespace as the default one for its children
		String p = dotNet ? "" : "n0:";
		sb.append('<').append(p).append(so.name).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(so.namespace)).append("\">");
		for (int i = 0; i < so.names.size(); i++) {
			Object v = so.values.get(i);
			String n = so.names.get(i);
			if (v == null) {
				sb.append('<').append(n).append(" i:null=\"true\" />");
				continue;
			}
			String text;
			if (v instanceof byte[]) {
				if (!base64) {
					throw new RuntimeException("Cannot serialize byte[]: MarshalBase64 not registered");
				}
				text = Base64.getEncoder().encodeToString((byte[]) v);
			} else {
				text = escape(v.toString());
			}
			String type = implicitTypes ? "" : " i:type=\"d:" + (v instanceof byte[] ? "base64Binary" : "string") + "\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"";
			sb.append('<').append(n).append(type).append('>').append(text).append("</").append(n).append('>');
		}
		sb.append("</").append(p).append(so.name).append('>');
	}

	@Override
	protected void readBody(Element first) {
		bodyIn = readObject(first);
	}

	private static Object read(Element e) {
		if (SoapEnvelope.child(e, null) == null) {
			String nil = e.getAttributeNS(XSI, "nil") + e.getAttributeNS(XSI, "null");
			return nil.contains("true") ? null : new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent());
		}
		return readObject(e);
	}

	private static SoapObject readObject(Element e) {
		SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				so.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		return so;
	}
}
