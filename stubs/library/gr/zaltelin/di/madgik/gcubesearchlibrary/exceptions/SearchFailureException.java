/* Stand-in (stubs/) for the search client library, which no registry serves: the search failed. */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class SearchFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public SearchFailureException(String message) {
		super(message);
	}
}
