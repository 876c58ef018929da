/* Stand-in (stubs/) for the search client library, which no registry serves: an object's mime type
 * and the URL its content is served at, both answered by the search servlets (stubs/server). */
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ContentInfoFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import org.w3c.dom.Element;

import java.util.List;

public class ContentViewerHandler {

	public static String getGCubeObjectMimeType(ServletURLBean conf, String objectURI, String username, String sid)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException, UnauthorizedException,
			NotFoundException, BadRequestException, ContentInfoFailureException, XMLParsingException {
		ServletClient reply = ServletClient.call(conf, "mimetype", "sid", sid, "uri", objectURI);
		if (!reply.ok())
			throw new ContentInfoFailureException("mime type answered " + reply.status);
		List<Element> mime = reply.elements("mimetype");
		return mime.isEmpty() ? null : mime.get(0).getTextContent();
	}

	public static String getGCubeObjectContentURL(ServletURLBean conf, String objectURI, String username, String sid)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException {
		ServletClient reply = ServletClient.call(conf, "contenturl", "sid", sid, "uri", objectURI);
		if (reply.status != 200)
			throw new ServletURLRetrievalException("content URL answered " + reply.status);
		return reply.body.trim();
	}
}
