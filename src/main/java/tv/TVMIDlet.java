/*
 * On its first start, fills a static Config from JAD properties and keeps it, the language id, the
 * canvas and the display in static fields for other classes to read. The canvas is made current
 * before the PrefetchManager is built for the configured channel and scaled flag. A prefetcher is
 * then picked by the TV-Device code, given the manager and started. destroyApp aborts that
 * manager, which stops playback and closes queued players.
 */
package tv;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import tv.a.g.manager.PrefetchManager;
import tv.a.settings.Config;
import tv.a.ui.TVCanvas;
import tv.video.prefetch.PlayerPrefetcher;
import tv.video.prefetch.PrefetcherFactory;

/**
 * The start: reads the settings from the JAD, shows the TV canvas and starts the prefetcher that
 * the device code names for the configured channel.
 */
public class TVMIDlet extends MIDlet {
	private static Config config;
	private static String languageId;
	private static TVCanvas canvas;
	private static Display display;
	
	PrefetchManager manager;
	
	public static Config getConfig() {
		return config;
	}
	
	public static String getLanguageId() {
		return languageId;
	}
	
	public static TVCanvas getCanvas() {
		return canvas;
	}
	
	public static Display getDisplay() {
		return display;
	}
	
	protected void startApp() {
		// MIDP may call startApp again after a pause, and a non-null manager means setup has
		// already run.
		if (manager != null) {
			return;
		}
		
		config = new Config();
		config.serverUrl = getAppProperty("TV-Server-URL");
		config.credentials.userId = getAppProperty("TV-User-Id");
		config.credentials.userKey = getAppProperty("TV-User-Key");
		config.channelSettings.value = getAppProperty("TV-Channel");
		languageId = getAppProperty("TV-Language");
		
		// The canvas must exist before the prefetcher starts, since the manager's video size and
		// the prefetchers' image scaling read it through getCanvas().
		canvas = new TVCanvas();
		display = Display.getDisplay(this);
		display.setCurrent(canvas);
		
		// Only the exact text "true" turns scaling on, so a missing property gives false.
		manager = new PrefetchManager(config.channelSettings.value, "true".equals(getAppProperty("TV-Scaled")));
		PlayerPrefetcher prefetcher = PrefetcherFactory.getInstance().createPrefetcher(getAppProperty("TV-Device"));
		// The manager must be set before start, because each measureSpeed adds it as the player
		// listener.
		prefetcher.setManager(manager);
		prefetcher.start();
	}
	
	protected void pauseApp() {
	}
	
	protected void destroyApp(boolean unconditional) {
		// Null when startApp never ran.
		if (manager != null) {
			manager.abort();
		}
	}
}
