/* Stand-in (stubs/) for the search client library, which no registry serves: the search status could not be retrieved. */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class SearchStatusFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public SearchStatusFailureException(String message) {
		super(message);
	}
}
