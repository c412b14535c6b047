/*
 * Downloads a thumbnail and a clip, realizes a 3GPP player and sets its video control up as a
 * direct-video overlay on the application canvas. The overlay is sized to the manager's dimensions
 * and centered vertically below the top bar. The result carries the player, the control and the
 * thumbnail as fetched, and the elapsed time becomes the speed estimate the run loop keeps.
 */
package tv.video.prefetch;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import tv.TVMIDlet;
import tv.a.g.Downloader;
import tv.a.g.PrefetchResult;
import tv.a.g.exception.PrefetchException;

/**
 * Same overlay setup as HiddenOverlayPrefetcher, but realized stays false on every path.
 */
public class OverlayPrefetcher extends PlayerPrefetcher {	
	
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
			
			// This block catches any Exception, not only MediaException, so a failed cast or
			// display call also just leaves realized false.
			try {
				player.realize();
				VideoControl vc = (VideoControl) player.getControl("VideoControl");
				
				if (vc != null) {
					vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, TVMIDlet.getCanvas());
					vc.setDisplaySize(manager.getWidth(), manager.getHeight());
					// The offset is the top bar height, or 0 when there is no top bar, plus half
					// of the screen height minus the video height.
					vc.setDisplayLocation(0, (TVMIDlet.getCanvas().getTopBar() != null ? TVMIDlet.getCanvas().getTopBar().getHeight() : 0)
										   + (TVMIDlet.getCanvas().getScreenHeight() - manager.getHeight()) / 2);
					result.realized = false;
					result.videoControl = vc;
				}
			} catch (Exception e) {
				result.realized = false;
			}
			
			result.player = player;
			result.image = image;
			result.name = streamInfo.name;
			result.path = streamInfo.path;
			
			// On stop the player is released and closed but left in the result. run does not queue
			// it while the manager is stopped.
			if (manager.isStopped()) {
				result.videoControl = null;
				result.player.deallocate();
				result.player.close();
			}
			
			long finish = System.currentTimeMillis();
			// Bitrate 400000 over 8192 ms gives 360000 / 8000 = 45.
			return ((Integer) streamInfo.bitrates.elementAt(qualityIndex)).floatValue() * 0.9f / (((finish - start) / 1024.0f) * 1000);
		} catch (Exception e) {
			throw new PrefetchException(e.toString());
		}
	}
}
