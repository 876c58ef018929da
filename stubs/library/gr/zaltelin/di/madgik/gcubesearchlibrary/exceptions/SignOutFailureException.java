/* Stand-in (stubs/) for the search client library, which no registry serves: signing out failed. */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class SignOutFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public SignOutFailureException(String message) {
		super(message);
	}
}
