/* Stand-in (stubs/) for the search client library, which no registry serves: one criterion of an
 * advanced search, a field and the terms looked for in it. */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;

public class CriterionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String fieldId;
	private final String value;

	public CriterionBean(String fieldId, String value) {
		this.fieldId = fieldId;
		this.value = value;
	}

	public String getFieldId() {
		return fieldId;
	}

	public String getValue() {
		return value;
	}
}
