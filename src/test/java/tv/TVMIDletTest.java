/*
 * Drives the program through Phone in the emulator. The tests cover a normal start reaching
 * playback, three JAD overrides that must each stop the manager, log a code and show the error
 * alert, and the manager moving to the next clip at end of media.
 */
package tv;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;

import tv.a.ErrorCodes;
import tv.a.g.PrefetchResult;
import tv.a.g.manager.PrefetchManager;
import tv.a.support.Messages;

public class TVMIDletTest {
	@Test
	public void startShowsTheCanvasAndPlaysTheChannel() throws Exception {
		final TVMIDlet app = Phone.start();
		assertEquals("1", app.manager.channelId);
		// The canvas image is set by playHead through show, so a non-null image means playback
		// reached the queue head.
		Phone.waitFor(() -> TVMIDlet.getDisplay().getCurrent() == TVMIDlet.getCanvas()
				&& TVMIDlet.getCanvas().getImage() != null);
		PrefetchResult head = (PrefetchResult) app.manager.getQueue().firstElement();
		assertEquals(Player.STARTED, head.player.getState());
		// Device code 01 names the prefetcher g, whose results carry an overlay.
		assertNotNull(head.videoControl);
	}

	@Test
	public void failuresAbortAndShowTheErrorDialog() throws Exception {
		PrintStream console = System.out;
		// Each override replaces one JAD line, giving a wrong key, an unknown channel and a
		// non-numeric channel id.
		String[] failures = { "TV-User-Key: wrong", "TV-Channel: 99", "TV-Channel: news" };
		try {
			for (String failure : failures) {
				ByteArrayOutputStream log = new ByteArrayOutputStream();
				// Output is captured because ErrorLogger writes error codes to System.out.
				System.setOut(new PrintStream(log, true));
				final TVMIDlet app = Phone.start(failure);
				Phone.waitFor(() -> TVMIDlet.getDisplay().getCurrent() instanceof Alert);
				Alert alert = (Alert) TVMIDlet.getDisplay().getCurrent();
				assertEquals(Messages.texts[23], alert.getTitle());
				assertEquals(Messages.texts[24], alert.getString());
				// The override text serves as the assertion message, naming the case whose manager
				// did not stop.
				assertTrue(failure, app.manager.isStopped());
				assertTrue(log.toString().contains("Error code " + ErrorCodes.PREFETCH_FAILURE));
				// The stand-in server prints the report that it gets.
				Phone.waitFor(() -> log.toString().contains("error report: "));
			}
		} finally {
			// Restored even when an assertion fails.
			System.setOut(console);
		}
	}

	@Test
	public void playbackMovesToTheNextClipAtEndOfMedia() throws Exception {
		// Starting and destroying the app leaves the static canvas set, which playHead needs,
		// while the app's own manager stays stopped.
		Phone.start().destroyApp(true);
		PrefetchManager manager = new PrefetchManager("1", false);
		PrefetchResult[] results = new PrefetchResult[2];
		for (int i = 0; i < 2; i++) {
			results[i] = new PrefetchResult();
			results[i].player = Manager.createPlayer(new ByteArrayInputStream(new byte[100]), "video/3gpp");
			// The manager is the listener, so each player's END_OF_MEDIA reaches playerUpdate.
			results[i].player.addPlayerListener(manager);
			results[i].image = Image.createImage(10, 10);
			manager.getQueue().addElement(results[i]);
		}
		// Stands in for a prefetcher; realized is false, so playHead realizes the player before
		// starting it.
		manager.onFirstResult();
		assertSame(results[0].image, TVMIDlet.getCanvas().getImage());
		assertEquals(Player.STARTED, results[0].player.getState());
		// The queue shrinks only when the head's END_OF_MEDIA releases it, and playHead then
		// starts the second clip.
		Phone.waitFor(() -> manager.getQueue().size() == 1);
		assertEquals(Player.CLOSED, results[0].player.getState());
		assertEquals(Player.STARTED, results[1].player.getState());
		assertSame(results[1].image, TVMIDlet.getCanvas().getImage());
	}
}
