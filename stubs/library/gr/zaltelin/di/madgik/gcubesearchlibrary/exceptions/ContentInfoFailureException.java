/* Stand-in (stubs/) for the search client library, which no registry serves: the content information could not be retrieved. */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class ContentInfoFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public ContentInfoFailureException(String message) {
		super(message);
	}
}
