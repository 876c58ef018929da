/* Stand-in (stubs/) for the search client library, which no registry serves: one call to the search
 * servlets (stubs/server) and its reply, plain text or XML. */
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

final class ServletClient {
	final int status;
	final String body;

	private ServletClient(int status, String body) {
		this.status = status;
		this.body = body;
	}

	/** Posts the name/value pairs as a form to the servlet path and reads the whole reply. */
	static ServletClient call(ServletURLBean conf, String path, List<String> params) throws ServletURLRetrievalException {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i + 1 < params.size(); i += 2) {
				String value = params.get(i + 1);
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(params.get(i), "UTF-8"))
						.append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			}
			URL url = new URL(conf.getProtocol() + "://" + conf.getHost() + ":" + conf.getPort() + "/" + path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) != -1;)
				bytes.write(buffer, 0, n);
			if (in != null)
				in.close();
			return new ServletClient(status, bytes.toString("UTF-8"));
		} catch (Exception e) {
			throw new ServletURLRetrievalException(e.toString());
		}
	}

	static ServletClient call(ServletURLBean conf, String path, String... params) throws ServletURLRetrievalException {
		return call(conf, path, java.util.Arrays.asList(params));
	}

	/** Throws the exception of a 401, 404 or 400; true for 200, false for any other status. */
	boolean ok() throws UnauthorizedException, NotFoundException, BadRequestException {
		if (status == 401)
			throw new UnauthorizedException(body);
		if (status == 404)
			throw new NotFoundException(body);
		if (status == 400)
			throw new BadRequestException(body);
		return status == 200;
	}

	/** The elements named tag in the XML reply, in document order. */
	List<Element> elements(String tag) throws XMLParsingException {
		try {
			return list(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(body))).getElementsByTagName(tag));
		} catch (Exception e) {
			throw new XMLParsingException(e.toString());
		}
	}

	static List<Element> list(NodeList nodes) {
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}
}
