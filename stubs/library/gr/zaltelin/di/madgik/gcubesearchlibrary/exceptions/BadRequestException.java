/* Stand-in (stubs/) for the search client library, which no registry serves: the server refused the request (HTTP 400). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class BadRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public BadRequestException(String message) {
		super(message);
	}
}
