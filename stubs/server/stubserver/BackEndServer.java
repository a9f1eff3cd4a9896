// Stand-in for the app's back-end SOAP web service (.asmx, namespace "Synergy.CRM/"), which cannot
// be had here: a JDK HTTP server speaking SOAP 1.1 as ../shared/PROTOCOL.md describes the wire.
// Each POST's body element names the method; its children are the properties. The reply is
// <MethodResponse><MethodResult>JSON</MethodResult></MethodResponse>, computed by Backend from
// the in-memory state loaded from seed.json. Start: BackEndServer.start(port) in tests, or
// main(port) from the command line.
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackEndServer {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private final HttpServer http;
	private final Backend backend;

	private BackEndServer(int port) throws IOException, JSONException {
		backend = new Backend(readSeed());
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server with fresh seed state; port 0 takes a free port. */
	public static BackEndServer start(int port) {
		try {
			return new BackEndServer(port);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("BackEndServer could not start: " + e, e);
		}
	}

	/** What a user types in the login screen's server field. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws InterruptedException {
		BackEndServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("BackEndServer listening on " + server.url());
		Thread.currentThread().join();
	}

	/** Back office: a new call for an engineer ("" = waiting for allocation). */
	public void dispatch(String ticketNo, String atmId, String engineer) {
		synchronized (backend) {
			try {
				backend.calls.add(new JSONObject().put("TicketNo", ticketNo).put("eng", engineer).put("ATMID", atmId)
						.put("CallDate", new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date()))
						.put("CallType", "Breakdown"));
				backend.mark(engineer.isEmpty() ? null : engineer, engineer.isEmpty() ? Backend.ALLOCATION : Backend.NEW_CALL);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Back office: a sub-status added to the lookup lists. */
	public void addSubStatus(String value, String frValue) {
		synchronized (backend) {
			try {
				backend.seed.getJSONArray("SubStatusMaster").put(new JSONObject().put("Value", value).put("frValue", frValue));
				backend.mark(null, Backend.LISTS_CHANGED);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A copy of a call's state here (eng = its engineer, _closed once closed), or null. */
	public JSONObject call(String ticketNo) {
		synchronized (backend) {
			try {
				JSONObject c = backend.find(ticketNo);
				return c == null ? null : new JSONObject(c.toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** "TicketNo/FileName" of each file uploaded so far. */
	public List<String> uploadedFiles() {
		synchronized (backend) {
			List<String> l = new ArrayList<String>();
			for (JSONObject f : backend.files) {
				l.add(f.optString("TicketNo") + "/" + f.optString("FileName"));
			}
			return l;
		}
	}

	private static String readSeed() throws IOException {
		try (InputStream in = BackEndServer.class.getResourceAsStream("/seed.json")) {
			if (in != null) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		return new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (!ex.getRequestMethod().equals("POST")) {
				reply(ex, 405, "text/plain", "POST a SOAP 1.1 request");
				return;
			}
			Element method;
			Map<String, String> props = new HashMap<String, String>() {
				@Override
				public String get(Object key) {
					String v = super.get(key);
					return v == null ? "" : v;
				}
			};
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
				Element soapBody = child(root, "Body");
				method = soapBody == null ? null : child(soapBody, null);
				if (method == null) {
					throw new IllegalArgumentException("no SOAP body");
				}
			} catch (Exception e) {
				fault(ex, "soap:Client", "Bad request: " + e.getMessage());
				return;
			}
			for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element e = (Element) n;
					boolean nil = "true".equals(e.getAttributeNS(XSI, "null")) || "true".equals(e.getAttributeNS(XSI, "nil"));
					props.put(e.getLocalName(), nil ? "" : e.getTextContent());
				}
			}
			String name = method.getLocalName();
			JSONObject result;
			synchronized (backend) {
				result = backend.call(name, props);
			}
			if (result == null) {
				fault(ex, "soap:Client", "Unknown method " + name);
				return;
			}
			reply(ex, 200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"Synergy.CRM/\"><" + name + "Result>"
					+ escape(result.toString()) + "</" + name + "Result></" + name + "Response>"));
		} catch (Exception e) {
			e.printStackTrace();
			fault(ex, "soap:Server", String.valueOf(e));
		}
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void fault(HttpExchange ex, String code, String text) throws IOException {
		reply(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
				+ escape(text) + "</faultstring></soap:Fault>"));
	}

	private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
