/*
 * Stand-in for the record server, which can't be had here: a small working replacement on this
 * machine's loopback. A POSTed request 3420 with the key it was started with and a StateID that
 * its records folder holds as <StateID>.xml is answered with that document; any other request
 * with an error document that holds no tables. A GET serves a file from the same folder.
 */
package recordserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class RecordServer {

	public static final String ERROR = "<Responses><Id>0</Id><Message>No such record</Message></Responses>";

	/** The body of every request POSTed so far. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final File records;
	private final String authenticationKey;
	private final HttpServer server;

	public RecordServer(File records, String authenticationKey, int port) throws IOException {
		this.records = records;
		this.authenticationKey = authenticationKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		String type = "text/xml; charset=utf-8";
		if (exchange.getRequestMethod().equals("POST")) {
			String request = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			requests.add(request);
			File record = record(request);
			reply = record == null ? ERROR.getBytes("UTF-8") : Files.readAllBytes(record.toPath());
		} else {
			File file = new File(records, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			reply = Files.readAllBytes(file.toPath());
			type = Files.probeContentType(file.toPath());
		}
		if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	/** The stored record that the request asks for, or null. */
	private File record(String request) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(request.getBytes("UTF-8"))).getDocumentElement();
			Element params = (Element) root.getElementsByTagName("EMRDetailed").item(0);
			if (!root.getAttribute("RequestID").equals("3420") || params == null
					|| !root.getAttribute("AuthenticationKey").equals(authenticationKey)) {
				return null;
			}
			File record = new File(records, params.getAttribute("StateID") + ".xml");
			return record.isFile() ? record : null;
		} catch (Exception e) {
			return null;
		}
	}
}
