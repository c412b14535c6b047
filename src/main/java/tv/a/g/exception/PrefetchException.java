/*
 * Checked failure that measureSpeed throws, carrying the cause's text.
 */
package tv.a.g.exception;

public class PrefetchException extends Exception {
	public PrefetchException() {
	}

	public PrefetchException(String message) {
		super(message);
	}
}
