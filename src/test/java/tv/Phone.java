package tv;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.TVServer;

/**
 * Runs the program in the headless emulator against the stand-in TV server.
 */
public class Phone {
	private static boolean serverStarted;

	/**
	 * Ends the running program and starts it anew with tv.jad, where each "Key: value" override
	 * replaces that key's line.
	 */
	public static synchronized TVMIDlet start(String... overrides) throws Exception {
		if (!serverStarted) {
			TVServer.start("tv.jad");
			serverStarted = true;
		}
		if (MIDletBridge.getCurrentMIDlet() != null) {
			((TVMIDlet) MIDletBridge.getCurrentMIDlet()).destroyApp(true);
		}
		String jad = new String(Files.readAllBytes(Paths.get("tv.jad")), "UTF-8");
		for (String override : overrides) {
			jad = jad.replaceAll("(?m)^" + override.split(":")[0] + ":.*$", override);
		}
		File file = File.createTempFile("test", ".jad");
		file.deleteOnExit();
		Files.write(file.toPath(), jad.getBytes("UTF-8"));
		Headless.main(new String[] { "--appclassloader", "system", "tv.TVMIDlet", "--propertiesjad", file.getPath() });
		return (TVMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	/** Waits up to ten seconds for the condition, and fails when it stays false. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out");
			}
		}
	}
}
