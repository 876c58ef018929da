/* Stand-in (stubs/) for the search client library, which no registry serves: one searchable field;
 * the field that matches any field is named "allIndexes". */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;

public class FieldBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String id;
	private final String name;

	public FieldBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
