/*
 * Downloads a thumbnail and one video clip at the current quality, then wraps the clip bytes in a
 * 3GPP player. It fills the shared result with the player, the clip bytes and a thumbnail sized
 * either for the full canvas or for the manager's video size. The returned figure is the speed
 * estimate that the base class's run loop stores as averageSpeed, and the next chooseStartQuality
 * call uses it.
 */
package tv.video.prefetch;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import tv.TVMIDlet;
import tv.a.g.Downloader;
import tv.a.g.PrefetchResult;
import tv.a.g.exception.PrefetchException;
import tv.a.graphics.ImageScaler;

public class ClipDataPrefetcher extends PlayerPrefetcher {
	
	/**
	 * Timing starts before the thumbnail download, so both downloads and player creation count
	 * toward the elapsed time. Any exception is rethrown as a PrefetchException carrying its text.
	 */
	protected final float measureSpeed() throws PrefetchException {
		Player player;
		byte[] data;
        Image scaledImage = null;
		
		try {
			long start = System.currentTimeMillis();
			Image image = this.fetchThumbnail();
			data = Downloader.download(this.buildVideoUrl(), 0);
			
			player = Manager.createPlayer(new ByteArrayInputStream(data), "video/3gpp");
			player.addPlayerListener(manager);
			result = new PrefetchResult();
			result.data = data;
			
			if (manager.isScaled()) {
				if (image != null) {
					// The thumbnail is turned a quarter turn and then stretched to the full
					// canvas.
					Image cutImage = Image.createImage(image, 0, 0, image.getWidth(),
								  image.getHeight(), Sprite.TRANS_ROT90);
	                scaledImage = ImageScaler.scale(cutImage,
	                        TVMIDlet.getCanvas().getWidth(), TVMIDlet.getCanvas().getHeight());
	                result.image = scaledImage;
				}
				// The scaled flag is recorded even when no thumbnail arrived; in that case
				// result.image is simply left unset.
				result.scaled = true;
			} else {
				if (image != null) {
	            	scaledImage = ImageScaler.scale(image,
	                	                        	manager.getWidth(),
	                    	                    	manager.getHeight());
	            	result.image = scaledImage;
				}
				result.scaled = false;
			}

			// A failed realize is not fatal: the result is still returned with realized false.
			try {
				player.realize();
				result.realized = true;
			} catch (MediaException e) {
				result.realized = false;
			}
			
			result.player = player;
			result.name = streamInfo.name;
			result.path = streamInfo.path;
			
			// If the manager stopped during the downloads, the player is released and both it and
			// the clip bytes are dropped. The result object is still returned, and run then skips
			// queuing it.
			if (manager.isStopped()) {
				result.videoControl = null;
				result.player.deallocate();
				result.player.close();
				result.player = null;
				result.data = null;
			}
			
			long finish = System.currentTimeMillis();
			// Speed is bitrate × 0.9 divided by (elapsed ms / 1024 × 1000). Bitrate 200000 over
			// 2048 ms gives 180000 / 2000 = 90. An elapsed time of 0 ms is a float division by
			// zero, so the result is Infinity rather than an exception.
			return ((Integer) streamInfo.bitrates.elementAt(qualityIndex)).floatValue() * 0.9f / (((finish - start) / 1024.0f) * 1000);
		} catch (Exception e) {
			throw new PrefetchException(e.toString());
		}
	}
}
