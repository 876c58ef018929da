/* Stand-in (stubs/) for the search client library, which no registry serves: no connection to the server, or no answer from it. */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class ServletURLRetrievalException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServletURLRetrievalException(String message) {
		super(message);
	}
}
