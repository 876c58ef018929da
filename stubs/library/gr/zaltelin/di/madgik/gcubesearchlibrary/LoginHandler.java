/* Stand-in (stubs/) for the search client library, which no registry serves: signs a user in and out
 * of the search servlets (stubs/server), lists the user's VREs and sets the session's VRE. */
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SetVREFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SignOutFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import org.w3c.dom.Element;

import java.util.ArrayList;

public class LoginHandler {

	/** Returns the id of a new session of the user. */
	public static String signIn(ServletURLBean conf, String username, String password)
			throws ServletURLRetrievalException, UnauthorizedException, NotFoundException, PropertiesFileRetrievalException {
		ServletClient reply = ServletClient.call(conf, "signin", "username", username, "password", password);
		if (reply.status == 401)
			throw new UnauthorizedException(reply.body);
		if (reply.status == 404)
			throw new NotFoundException(reply.body);
		if (reply.status != 200)
			throw new ServletURLRetrievalException("sign in answered " + reply.status);
		return reply.body.trim();
	}

	public static void signOut(ServletURLBean conf, String sid) throws SignOutFailureException {
		int status;
		try {
			status = ServletClient.call(conf, "signout", "sid", sid).status;
		} catch (ServletURLRetrievalException e) {
			throw new SignOutFailureException(e.getMessage());
		}
		if (status != 200)
			throw new SignOutFailureException("sign out answered " + status);
	}

	/** The session user's VREs, as full paths such as /infra/marine/FisheriesVRE. */
	public static ArrayList<String> getVREs(ServletURLBean conf, String sid) throws ServletURLRetrievalException,
			UnauthorizedException, NotFoundException, BadRequestException, XMLParsingException {
		ServletClient reply = ServletClient.call(conf, "vres", "sid", sid);
		if (!reply.ok())
			throw new ServletURLRetrievalException("VREs answered " + reply.status);
		ArrayList<String> vres = new ArrayList<String>();
		for (Element vre : reply.elements("vre"))
			vres.add(vre.getTextContent());
		return vres;
	}

	public static void setVRE(ServletURLBean conf, String vre, String sid) throws ServletURLRetrievalException,
			UnauthorizedException, NotFoundException, BadRequestException, PropertiesFileRetrievalException,
			SetVREFailureException {
		ServletClient reply = ServletClient.call(conf, "setvre", "sid", sid, "vre", vre);
		if (!reply.ok())
			throw new SetVREFailureException("set VRE answered " + reply.status);
	}
}
