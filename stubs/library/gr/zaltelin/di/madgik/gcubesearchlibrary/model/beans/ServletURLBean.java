/* Stand-in (stubs/) for the search client library, which no registry serves: where the search
 * servlets are, as the app's settings give it (protocol, host, port). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

public class ServletURLBean {
	private final String protocol;
	private final String host;
	private final String port;

	public ServletURLBean(String protocol, String host, String port) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}
}
