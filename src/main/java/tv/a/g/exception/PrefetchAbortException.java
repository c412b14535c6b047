package tv.a.g.exception;

/**
 * Thrown when the server refuses a request.
 */
public class PrefetchAbortException extends Exception {
	public PrefetchAbortException(String message) {
		super(message);
	}
}
