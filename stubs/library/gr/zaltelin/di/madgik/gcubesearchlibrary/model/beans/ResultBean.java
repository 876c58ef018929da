/* Stand-in (stubs/) for the search client library, which no registry serves: one search result, its
 * object URI and its metadata as label/value pairs, flat (label, value, label, value, ...). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String objectURI;
	private final ArrayList<String> details;

	public ResultBean(String objectURI, ArrayList<String> details) {
		this.objectURI = objectURI;
		this.details = details;
	}

	public String getObjectURI() {
		return objectURI;
	}

	public ArrayList<String> getDetails() {
		return details;
	}
}
