/*
 * Downloads a thumbnail and a clip, realizes a 3GPP player on the clip and binds its video control
 * to the application canvas as a direct-video overlay. The overlay is sized to the manager's
 * dimensions, centered in the spare screen height below the top bar, and left hidden. No clip
 * bytes are stored, and the thumbnail goes into the result exactly as fetchThumbnail returned it.
 */
package tv.video.prefetch;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import tv.TVMIDlet;
import tv.a.g.Downloader;
import tv.a.g.PrefetchResult;
import tv.a.g.exception.PrefetchException;

public class HiddenOverlayPrefetcher extends PlayerPrefetcher {
	
	protected final float measureSpeed() throws PrefetchException {
		Player player;
		byte[] data;
		
		try {
			long start = System.currentTimeMillis();
			Image image = fetchThumbnail();
			data = Downloader.download(this.buildVideoUrl(), 0);
			
			player = Manager.createPlayer(new ByteArrayInputStream(data), "video/3gpp");
			player.addPlayerListener(manager);
			result = new PrefetchResult();

			try {
				player.realize();
				VideoControl vc = (VideoControl) player.getControl("VideoControl");
				
				// realized and videoControl are set only when the player offers a VideoControl.
				// Without one, these fields keep whatever a new PrefetchResult holds.
				if (vc != null) {
					vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, TVMIDlet.getCanvas());
					vc.setDisplaySize(manager.getWidth(), manager.getHeight());
					// The Y offset is the top bar height plus half the spare screen height. Top 20,
					// screen 240 and video 180 give 50.
					vc.setDisplayLocation(0, (TVMIDlet.getCanvas().getTopBar() != null ? TVMIDlet.getCanvas().getTopBar().getHeight() : 0)
										   + (TVMIDlet.getCanvas().getScreenHeight() - manager.getHeight()) / 2);
					// The overlay stays invisible while the result is only prefetched.
					vc.setVisible(false);
					result.realized = true;
					result.videoControl = vc;
				}
			} catch (MediaException e) {
				result.realized = false;
			}
			
			result.player = player;
			result.image = image;
			result.name = streamInfo.name;
			result.path = streamInfo.path;

			// On stop the player is released and closed but stays in the result, which run then
			// does not queue.
			if (manager.isStopped()) {
				result.videoControl = null;
				result.player.deallocate();
				result.player.close();
			}
					
			long finish = System.currentTimeMillis();
			// Same speed estimate as the other prefetchers: bitrate 100000 over 1024 ms gives
			// 90000 / 1000 = 90.
			return ((Integer) streamInfo.bitrates.elementAt(qualityIndex)).floatValue() * 0.9f / (((finish - start) / 1024.0f) * 1000);
		} catch (Exception e) {
			throw new PrefetchException(e.toString());
		}
	}
}
