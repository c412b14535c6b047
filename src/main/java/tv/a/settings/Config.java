package tv.a.settings;

/**
 * The settings that TVMIDlet reads from the JAD.
 */
public class Config {
	public String serverUrl;
	public Credentials credentials = new Credentials();
	public ChannelSettings channelSettings = new ChannelSettings();

	public static class Credentials {
		public String userId;
		public String userKey;
	}

	public static class ChannelSettings {
		/** The channel id as written in the settings; it must be a number. */
		public String value;
	}
}
