/*
 * Base thread that keeps a prefetch manager's queue filled. Each loop waits for room, asks the
 * server for stream info, picks a quality from the previous speed estimate, then lets a subclass
 * download and prepare one clip and appends the result. Subclasses supply measureSpeed, which must
 * build a new result and return a speed figure. The thread shares manager, streamInfo, result,
 * quality and qualityIndex with them. setManager has to be called before start, since run reads
 * the manager first.
 */
package tv.video.prefetch;

import javax.microedition.lcdui.Image;

import tv.TVMIDlet;
import tv.a.ErrorCodes;
import tv.a.g.Downloader;
import tv.a.g.PrefetchResult;
import tv.a.g.exception.PrefetchAbortException;
import tv.a.g.exception.PrefetchException;
import tv.a.g.manager.PrefetchManager;
import tv.a.graphics.ImageScaler;
import tv.a.model.ErrorMessage;
import tv.a.model.StreamInfo;
import tv.a.settings.PrefetchConfig;
import tv.a.support.ErrorReporter;
import tv.a.support.Messages;
import tv.a.ui.dialog.error.ErrorDialog;
import tv.a.ui.log.ErrorLogger;

public abstract class PlayerPrefetcher extends Thread {
	protected PrefetchManager manager;
	
	protected StreamInfo streamInfo;
	protected PrefetchResult result;
	
	/**
	 * -1 means no clip has been measured yet, so the first quality choice stays at index 0.
	 */
	protected float averageSpeed = -1;
	protected String quality;
	/**
	 * Zero-based index into streamInfo.bitrates; quality holds the same choice as a one-based
	 * string for the request URLs.
	 */
	protected int qualityIndex = 0;
	
	protected PlayerPrefetcher() {
	}
	
	public void run() {
		while (!manager.isStopped()) {
			try {
				// Polls every 500 ms while the queue is at its limit, and leaves the wait as soon
				// as the manager stops.
				while (manager.getQueue().size() >= PrefetchManager.maxQueueSize() && !manager.isStopped()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException ie) {
					}
				}
				
				System.gc();
				float speed = 0;
					
				if (!manager.isStopped()) {
					try {
						String setupUrl = TVMIDlet.getConfig().serverUrl + "?user_id="
									 + TVMIDlet.getConfig().credentials.userId + "&user_key="
									 + TVMIDlet.getConfig().credentials.userKey + "&channel_id="
									 + manager.channelId + "&setup_type="
									 + "bcast" + "&lng_id="
									 + TVMIDlet.getLanguageId() + "&query_type="
									 + "setup" + "&client_type="
									 + "java" + "&timestamp="
									 + System.currentTimeMillis();
						// Throws if the channel setting is not a number
						Integer.valueOf(TVMIDlet.getConfig().channelSettings.value).intValue();
						// A NumberFormatException from the check above is not caught by this try.
						// It reaches the outer Throwable handler and takes the abort path.
						streamInfo = Downloader.fetchStreamInfo(setupUrl);
					} catch (PrefetchAbortException pae) {
						throw new PrefetchException(pae.toString());
					}
					
		        	// Null stream info is treated as a failure and goes to the same abort path.
		        	if (streamInfo == null) {
		        		throw new PrefetchException();
		        	}
		        	
		            if (this.streamInfo != null) {
		            	PrefetchManager.setMode(2);
		            }
	
		            chooseStartQuality();
				}
				
				// Stop is checked again between steps, so a stop during the setup request skips
				// the download.
				if (!manager.isStopped()) {
					speed = measureSpeed();
				}
						
				if (!manager.isStopped()) {
					// The first result put into an empty queue also triggers onFirstResult; later
					// results are only appended.
					if (manager.getQueue().size() == 0) {
						manager.getQueue().addElement(result);
						manager.onFirstResult();
					} else {
						manager.getQueue().addElement(result);
					}
					
					// The speed is kept only for results that were queued, and it steers the next
					// chooseStartQuality.
					this.averageSpeed = speed;
				}
			} catch (Throwable t) {
				// Errors after a stop are dropped silently. Otherwise the manager is aborted, the
				// error text is sent on a separate thread, the failure is logged and a dialog is
				// shown.
				if (!manager.isStopped()) {
					manager.abort();
					new Thread(new ErrorReporter(t.toString())).start();
					ErrorLogger.log(ErrorCodes.PREFETCH_FAILURE);
					ErrorDialog dialog = new ErrorDialog(new ErrorMessage(Messages.texts[23],
																		  Messages.texts[24]));
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * Walks from the highest allowed index down, where the limit is the smaller of the config
	 * maximum and the list size. It takes the first entry whose bitrate / scale / 1024 is at most
	 * averageSpeed. With bitrates 100000 and 200000, scale 1 and speed 150: 195.3 > 150, then 97.7
	 * ≤ 150, so index 0 and quality "1". With no match, or with no earlier measurement, index 0
	 * stays.
	 */
	public void chooseStartQuality() {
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
				if (averageSpeed >= ((Integer) streamInfo.bitrates.elementAt(i)).floatValue() / streamInfo.scale / 1024.0f) {
					qualityIndex = i;
					quality = String.valueOf(i+1);
					return;
				}
			}
		}
	}
	
	/**
	 * Returns null instead of throwing when the download or the decoding fails, so callers must
	 * allow a missing thumbnail. The image is pre-scaled to the manager's size only in scaled
	 * mode.
	 */
	public final Image fetchThumbnail() {
		Image initialImage;
		
		try {
			byte[] bytes = Downloader.download(TVMIDlet.getConfig().serverUrl + "?user_id="
											   + TVMIDlet.getConfig().credentials.userId + "&user_key="
											   + TVMIDlet.getConfig().credentials.userKey + "&query_type="
											   + "getpic" + "&client_type="
											   + "java" + "&quality="
											   + quality + "&timestamp="
											   + System.currentTimeMillis(), 0);
			
			if (manager.isScaled()) {
				initialImage = ImageScaler.scale(Image.createImage(bytes, 0, bytes.length),
												 manager.getWidth(), manager.getHeight());
			} else {
				initialImage = Image.createImage(bytes, 0, bytes.length);
			}
		} catch (Exception e1) {
			initialImage = null;
		}
		
		return initialImage;
	}
	
	/**
	 * quality is read here, so it must already be chosen. The timestamp makes each URL differ
	 * between calls.
	 */
	public final String buildVideoUrl() {
		return TVMIDlet.getConfig().serverUrl + "?user_id="
			   + TVMIDlet.getConfig().credentials.userId + "&user_key="
			   + TVMIDlet.getConfig().credentials.userKey + "&query_type="
			   + "getvid" + "&client_type="
			   + "java" + "&quality="
			   + quality + "&timestamp="
			   + System.currentTimeMillis();
	}
		
	protected abstract float measureSpeed() throws PrefetchException;

	public final void setManager(PrefetchManager _manager) {
		manager = _manager;
	}
}
