package tv.a.ui.log;

/**
 * Writes error codes to the program's log, the console.
 */
public final class ErrorLogger {
	public static void log(int code) {
		System.out.println("Error code " + code);
	}
}
