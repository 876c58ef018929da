/* Stand-in (stubs/) for the search client library, which no registry serves: the server has no such thing (HTTP 404). */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class NotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotFoundException(String message) {
		super(message);
	}
}
