/* Stand-in (stubs/) for the search client library, which no registry serves: the collections could not be retrieved. */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class CollectionsRetrievalFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public CollectionsRetrievalFailureException(String message) {
		super(message);
	}
}
