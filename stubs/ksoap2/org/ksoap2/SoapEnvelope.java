// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (no registry serves ksoap2 here):
// a SOAP 1.1 envelope that writes its body out and reads the reply's body back; a fault
// in the reply is raised as an IOException. Only what helper.Connection uses.
package org.ksoap2;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public Object bodyIn;
	public Object bodyOut;
	public String encodingStyle;

	public SoapEnvelope(int version) {
	}

	/** The request document: envelope, empty header, body written by writeBody. */
	public String toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header />");
		sb.append(encodingStyle == null ? "<v:Body>" : "<v:Body v:encodingStyle=\"" + escape(encodingStyle) + "\">");
		writeBody(sb);
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Reads a reply document; a Fault in its body becomes an IOException. */
	public void parse(byte[] xml) throws IOException, XmlPullParserException {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		} catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
			throw new XmlPullParserException(e.getMessage());
		}
		Element body = child(root, "Body");
		Element first = body == null ? null : child(body, null);
		if (!"Envelope".equals(root.getLocalName()) || first == null) {
			throw new XmlPullParserException("No SOAP body in reply");
		}
		if ("Fault".equals(first.getLocalName())) {
			Element reason = child(first, "faultstring");
			throw new IOException("SOAP fault: " + (reason == null ? first.getTextContent() : reason.getTextContent()));
		}
		readBody(first);
	}

	protected void writeBody(StringBuilder sb) {
	}

	protected void readBody(Element first) {
		bodyIn = first.getTextContent();
	}

	/** First child element with this local name (any name when null). */
	public static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
