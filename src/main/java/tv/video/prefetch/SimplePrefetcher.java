/*
 * Only downloads the clip and wraps it in an unrealized 3GPP player, with no thumbnail or display
 * setup. It caps the chosen quality at bitrates of 300000 or less. Its chooseStartQuality replaces
 * the base one, which run calls before measureSpeed.
 */
package tv.video.prefetch;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import tv.a.g.Downloader;
import tv.a.g.PrefetchResult;
import tv.a.g.exception.PrefetchException;
import tv.a.settings.PrefetchConfig;

public class SimplePrefetcher extends PlayerPrefetcher {
	
	/**
	 * Same downward search as the base method, with an extra bound. For bitrates 200000 and 400000
	 * with speed 500, index 1 is skipped because 400000 > 300000, and index 0 is taken since 195.3
	 * ≤ 500.
	 */
	public final void chooseStartQuality() {
		qualityIndex = 0;
		quality = "1";
		int maxQualities;
		
		if (PrefetchConfig.maxQualities > streamInfo.bitrates.size()) {
			maxQualities = streamInfo.bitrates.size();
		} else {
			maxQualities = PrefetchConfig.maxQualities;
		}
		
		if (averageSpeed != -1) {
			for (int i = maxQualities - 1; i >= 0; i--) {
				if (averageSpeed >= ((Integer) streamInfo.bitrates.elementAt(i)).floatValue() / streamInfo.scale / 1024.0f
						&& ((Integer) streamInfo.bitrates.elementAt(i)).intValue() <= 300000) {
					qualityIndex = i;
					quality = String.valueOf(i+1);
					return;
				}
			}
		}
	}
	
	protected final float measureSpeed() throws PrefetchException {
		Player player;
		byte[] data;
		
		try {
			// Timing covers only the clip download and player creation, since no thumbnail is
			// fetched.
			long start = System.currentTimeMillis();
			data = Downloader.download(this.buildVideoUrl(), 0);
			
			player = Manager.createPlayer(new ByteArrayInputStream(data), "video/3gpp");
			player.addPlayerListener(manager);
			result = new PrefetchResult();
			// The player is never realized here, so realized is always false for this variant.
			result.realized = false;
			result.player = player;
			result.image = null;
			result.name = streamInfo.name;
			result.path = streamInfo.path;
			
			// On stop the player is released and closed but stays in the result, which run does
			// not queue.
			if (manager.isStopped()) {
				result.videoControl = null;
				result.player.deallocate();
				result.player.close();
			}
			
			long finish = System.currentTimeMillis();
			// Bitrate 100000 over 2048 ms gives 90000 / 2000 = 45.
			return ((Integer) streamInfo.bitrates.elementAt(qualityIndex)).floatValue() * 0.9f / (((finish - start) / 1024.0f) * 1000);
		} catch (Exception e) {
			throw new PrefetchException(e.toString());
		}
	}
}
