/* Stand-in (stubs/) for the search client library, which no registry serves: the server's reply does not parse. */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class XMLParsingException extends Exception {
	private static final long serialVersionUID = 1L;

	public XMLParsingException(String message) {
		super(message);
	}
}
