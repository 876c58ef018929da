/* Stand-in (stubs/) for the search client library, which no registry serves: the collections of the
 * session's VRE, their search status, and full-text and advanced searches in them, all answered by
 * the search servlets (stubs/server). */
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.CollectionsRetrievalFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchStatusFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CollectionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CriterionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.FieldBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ResultBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.SearchStatusBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHandler {

	public static ArrayList<CollectionBean> getCollections(ServletURLBean conf, String username, String sid)
			throws PropertiesFileRetrievalException, ServletURLRetrievalException, UnauthorizedException,
			NotFoundException, BadRequestException, XMLParsingException, CollectionsRetrievalFailureException {
		ServletClient reply = ServletClient.call(conf, "collections", "sid", sid);
		if (!reply.ok())
			throw new CollectionsRetrievalFailureException("collections answered " + reply.status);
		ArrayList<CollectionBean> collections = new ArrayList<CollectionBean>();
		for (Element collection : reply.elements("collection"))
			collections.add(new CollectionBean(collection.getAttribute("id"), collection.getAttribute("name")));
		return collections;
	}

	public static SearchStatusBean getSearchStatus(ServletURLBean conf, ArrayList<String> collectionsID, String username,
			String sid) throws PropertiesFileRetrievalException, ServletURLRetrievalException, UnauthorizedException,
			NotFoundException, BadRequestException, XMLParsingException, SearchStatusFailureException {
		ServletClient reply = ServletClient.call(conf, "searchstatus", params(sid, collectionsID));
		if (!reply.ok())
			throw new SearchStatusFailureException("search status answered " + reply.status);
		ArrayList<FieldBean> fields = new ArrayList<FieldBean>();
		for (Element field : reply.elements("field"))
			fields.add(new FieldBean(field.getAttribute("id"), field.getAttribute("name")));
		return new SearchStatusBean(fields);
	}

	/** The objects that hold every one of the terms, in any of their fields; at most max of them. */
	public static ArrayList<ResultBean> submitFullTextSearch(ServletURLBean conf, String terms,
			ArrayList<String> collectionsID, String username, String sid, int max) throws ServletURLRetrievalException,
			UnauthorizedException, NotFoundException, BadRequestException, PropertiesFileRetrievalException,
			SearchFailureException, XMLParsingException {
		List<String> params = params(sid, collectionsID);
		params.addAll(Arrays.asList("max", String.valueOf(max), "terms", terms));
		return results(ServletClient.call(conf, "search", params));
	}

	/** The objects that meet every criterion; at most max of them. */
	public static ArrayList<ResultBean> submitAdvancedSearch(ServletURLBean conf, List<CriterionBean> criteria,
			ArrayList<String> collectionsID, String username, String sid, int max) throws ServletURLRetrievalException,
			UnauthorizedException, NotFoundException, BadRequestException, PropertiesFileRetrievalException,
			SearchFailureException, XMLParsingException {
		List<String> params = params(sid, collectionsID);
		params.addAll(Arrays.asList("max", String.valueOf(max)));
		for (CriterionBean criterion : criteria)
			params.addAll(Arrays.asList("field", criterion.getFieldId(), "value", criterion.getValue()));
		return results(ServletClient.call(conf, "advancedsearch", params));
	}

	private static List<String> params(String sid, ArrayList<String> collectionsID) {
		List<String> params = new ArrayList<String>(Arrays.asList("sid", sid));
		for (String id : collectionsID)
			params.addAll(Arrays.asList("collection", id));
		return params;
	}

	private static ArrayList<ResultBean> results(ServletClient reply) throws UnauthorizedException, NotFoundException,
			BadRequestException, SearchFailureException, XMLParsingException {
		if (!reply.ok())
			throw new SearchFailureException("search answered " + reply.status);
		ArrayList<ResultBean> results = new ArrayList<ResultBean>();
		for (Element result : reply.elements("result")) {
			ArrayList<String> details = new ArrayList<String>();
			for (Element field : ServletClient.list(result.getElementsByTagName("field"))) {
				details.add(field.getAttribute("label"));
				details.add(field.getTextContent());
			}
			results.add(new ResultBean(result.getAttribute("uri"), details));
		}
		return results;
	}
}
