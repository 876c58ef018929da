/* Stand-in (stubs/) for the search client library, which no registry serves: one collection of a
 * VRE. */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;

public class CollectionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String id;
	private final String name;

	public CollectionBean(String id, String name) {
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
