/* Stand-in (stubs/) for the search client library, which no registry serves: setting the VRE failed. */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class SetVREFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public SetVREFailureException(String message) {
		super(message);
	}
}
