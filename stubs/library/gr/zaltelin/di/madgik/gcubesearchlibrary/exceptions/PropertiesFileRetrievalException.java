/* Stand-in (stubs/) for the search client library, which no registry serves: the library's settings could not be read. */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class PropertiesFileRetrievalException extends Exception {
	private static final long serialVersionUID = 1L;

	public PropertiesFileRetrievalException(String message) {
		super(message);
	}
}
