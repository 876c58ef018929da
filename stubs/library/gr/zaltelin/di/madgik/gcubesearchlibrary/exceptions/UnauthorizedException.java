/* Stand-in (stubs/) for the search client library, which no registry serves: the server refused the session or the credentials (HTTP 401). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class UnauthorizedException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnauthorizedException(String message) {
		super(message);
	}
}
