/*
 * Tests the prefetcher variants against the stub phone, media player and TV server, which are
 * started once before any test runs. Each test builds a PrefetchManager, often as an anonymous
 * subclass whose hooks abort the run or record state at a chosen moment. The prefetcher is then
 * either run on the test thread for a single pass or started as its own thread. The tests cover
 * the factory's mapping from device codes and platform, the looping queue, the choice of start
 * quality, each variant's prepared result, and stopping mid-pass.
 */
package tv.video.prefetch;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import tv.Phone;
import tv.TVMIDlet;
import tv.a.g.PrefetchResult;
import tv.a.g.manager.PrefetchManager;
import tv.a.model.StreamInfo;
import tv.a.ui.TVCanvas;

public class PrefetcherTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	/** Runs the prefetcher on channel 1 until it queues its first result. */
	private static PlayerPrefetcher firstPass(PlayerPrefetcher prefetcher, boolean scaled) {
		// Aborting on the first result makes run() return after one pass instead of looping, so
		// the caller can read the result straight away.
		prefetcher.setManager(new PrefetchManager("1", scaled) {
			public void onFirstResult() {
				abort();
			}
		});
		prefetcher.run();
		return prefetcher;
	}

	@Test
	public void factoryMapsDeviceCodes() throws Exception {
		PrefetcherFactory factory = PrefetcherFactory.getInstance();
		assertTrue(factory.createPrefetcher("01") instanceof OverlayPrefetcher);
		assertTrue(factory.createPrefetcher("05") instanceof OverlayPrefetcher);
		assertTrue(factory.createPrefetcher("02") instanceof SimplePrefetcher);
		assertTrue(factory.createPrefetcher("03") instanceof ClipDataPrefetcher);
		assertTrue(factory.createPrefetcher("04") instanceof HiddenOverlayPrefetcher);
		assertNull(factory.createPrefetcher("06"));
		// The singleton is cleared by reflection so that getInstance builds a new factory, which
		// reads the platform property again.
		Field instance = PrefetcherFactory.class.getDeclaredField("instance");
		instance.setAccessible(true);
		String[] platforms = { "JP-7.5", "JP-8" };
		Class[] expected = { ClipDataPrefetcher.class, ScaledImagePrefetcher.class };
		try {
			for (int i = 0; i < platforms.length; i++) {
				System.setProperty("com.sonyericsson.java.platform", platforms[i]);
				instance.set(null, null);
				// With code "03", platform JP-7.5 yields ClipDataPrefetcher and JP-8 yields
				// ScaledImagePrefetcher.
				assertSame(expected[i], PrefetcherFactory.getInstance().createPrefetcher("03").getClass());
			}
		} finally {
			// Clearing both the property and the singleton leaves later tests with a factory built
			// for the default platform.
			System.clearProperty("com.sonyericsson.java.platform");
			instance.set(null, null);
		}
	}

	@Test
	public void loopQueuesUntilFullAndEndsWhenStopped() throws Exception {
		// A one-element array lets the anonymous manager write a value that the test reads
		// afterwards.
		final String[] firstQuality = new String[1];
		final PlayerPrefetcher prefetcher = PrefetcherFactory.getInstance().createPrefetcher("03");
		final PrefetchManager manager = new PrefetchManager("1", false) {
			public void onFirstResult() {
				firstQuality[0] = prefetcher.quality;
			}
		};
		prefetcher.setManager(manager);
		prefetcher.start();
		Phone.waitFor(() -> manager.getQueue().size() == PrefetchManager.maxQueueSize());
		// The wait after the queue fills checks that the loop never grows the queue past its
		// maximum.
		Thread.sleep(1000);
		assertEquals(PrefetchManager.maxQueueSize(), manager.getQueue().size());
		assertEquals("1", firstQuality[0]);
		assertEquals("News", ((PrefetchResult) manager.getQueue().firstElement()).name);
		manager.abort();
		// The two-second join bounds the wait, and isAlive proves that the loop ended once the
		// manager was aborted.
		prefetcher.join(2000);
		assertFalse(prefetcher.isAlive());
	}

	@Test
	public void qualityFollowsTheMeasuredSpeed() {
		String[] expected = { "1", "2", "1", "3" };
		// The speeds pair index by index with the expected qualities.
		float[] speeds = { -1, 130, 10, 1000 };
		PlayerPrefetcher prefetcher = new ClipDataPrefetcher();
		prefetcher.streamInfo = stream(new int[] { 64000, 128000, 256000, 512000 });
		for (int i = 0; i < speeds.length; i++) {
			prefetcher.averageSpeed = speeds[i];
			prefetcher.chooseStartQuality();
			assertEquals("speed " + speeds[i], expected[i], prefetcher.quality);
		}
		// SimplePrefetcher never takes a bitrate above 300000.
		prefetcher = new SimplePrefetcher();
		prefetcher.streamInfo = stream(new int[] { 128000, 256000, 400000 });
		prefetcher.averageSpeed = 400;
		prefetcher.chooseStartQuality();
		// Quality "2" names the second bitrate, 256000, because the server indexes bitrates by
		// quality minus one.
		assertEquals("2", prefetcher.quality);
	}

	private static StreamInfo stream(int[] bitrates) {
		StreamInfo info = new StreamInfo();
		for (int i = 0; i < bitrates.length; i++) {
			info.bitrates.addElement(new Integer(bitrates[i]));
		}
		return info;
	}

	@Test
	public void variantsPrepareTheirResults() {
		PrefetchResult simple = firstPass(new SimplePrefetcher(), false).result;
		assertFalse(simple.realized);
		assertNull(simple.image);

		PrefetchResult clipData = firstPass(new ClipDataPrefetcher(), true).result;
		assertTrue(clipData.realized && clipData.scaled && clipData.data != null);
		assertEquals(TVMIDlet.getCanvas().getWidth(), clipData.image.getWidth());
		assertEquals(TVMIDlet.getCanvas().getHeight(), clipData.image.getHeight());

		PlayerPrefetcher prefetcher = firstPass(new HiddenOverlayPrefetcher(), true);
		PrefetchResult hiddenOverlay = prefetcher.result;
		assertTrue(hiddenOverlay.realized);
		assertNotNull(hiddenOverlay.videoControl);
		assertEquals(prefetcher.manager.getWidth(), hiddenOverlay.image.getWidth());
		assertEquals(prefetcher.manager.getHeight(), hiddenOverlay.image.getHeight());
		assertCentredBetweenTheBars(prefetcher);
		// Channel 1 has three bitrates, so the server answers quality 9 with a 404, and the
		// thumbnail comes back null.
		prefetcher.quality = "9";
		assertNull(prefetcher.fetchThumbnail());

		prefetcher = firstPass(new ScaledImagePrefetcher(), false);
		assertTrue(prefetcher.result.realized && !prefetcher.result.scaled && prefetcher.result.data == null);
		assertEquals(prefetcher.manager.getHeight(), prefetcher.result.image.getHeight());

		prefetcher = firstPass(new OverlayPrefetcher(), false);
		assertFalse(prefetcher.result.realized);
		assertCentredBetweenTheBars(prefetcher);
	}

	private static void assertCentredBetweenTheBars(PlayerPrefetcher prefetcher) {
		TVCanvas canvas = TVMIDlet.getCanvas();
		int y = prefetcher.result.videoControl.getDisplayY();
		// The gap above the video and the gap below it must match within one pixel. For example,
		// with height 320, bars of 20 and 30 and a video 200 high, y is 55 and both gaps are 35.
		assertEquals(y - canvas.getTopBar().getHeight(),
					 canvas.getHeight() - canvas.getBottomBar().getHeight() - y - prefetcher.manager.getHeight(), 1);
	}

	@Test
	public void stopDuringAPassReleasesThePlayerAndQueuesNothing() {
		PrefetchManager manager = new PrefetchManager("1", false) {
			int calls;

			// The fourth call comes from measureSpeed, after the clip's download.
			public boolean isStopped() {
				// On the fourth check the manager aborts, so super.isStopped reports the stop
				// partway through the pass.
				if (++calls == 4) {
					abort();
				}
				return super.isStopped();
			}
		};
		PlayerPrefetcher prefetcher = new SimplePrefetcher();
		prefetcher.setManager(manager);
		prefetcher.run();
		assertTrue(manager.getQueue().isEmpty());
		// The pass must close its player even though it queued nothing.
		assertEquals(Player.CLOSED, prefetcher.result.player.getState());
	}
}
