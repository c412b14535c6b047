package tv.a;

/**
 * Codes written to the error log.
 */
public final class ErrorCodes {
	public static final int PREFETCH_FAILURE = 1;
}
