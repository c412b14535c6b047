package tv.a.settings;

public final class PrefetchConfig {
	/** How many of the server's bitrates the quality choice may use. */
	public static int maxQualities = 3;
}
