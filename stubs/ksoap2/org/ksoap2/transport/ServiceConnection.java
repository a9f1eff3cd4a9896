// Stand-in for ksoap2-android's org.ksoap2.transport.ServiceConnection: the HTTP connection
// of the last call, as HttpTransportSE.getServiceConnection() hands it out.
package org.ksoap2.transport;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ServiceConnection {
	private final HttpURLConnection connection;

	ServiceConnection(HttpURLConnection connection) {
		this.connection = connection;
	}

	public void disconnect() throws IOException {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
