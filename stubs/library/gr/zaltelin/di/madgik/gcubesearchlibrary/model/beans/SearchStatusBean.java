/* Stand-in (stubs/) for the search client library, which no registry serves: the search status of
 * some collections, that is the fields they can be searched by. */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchStatusBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private final ArrayList<FieldBean> searchableFields;

	public SearchStatusBean(ArrayList<FieldBean> searchableFields) {
		this.searchableFields = searchableFields;
	}

	public List<FieldBean> getSearchableFields() {
		return searchableFields;
	}
}
