package tv.a.g.manager;

import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import tv.TVMIDlet;
import tv.a.g.PrefetchResult;

/**
 * Holds the queue that a prefetcher fills and plays it: the head result plays, and at its end it
 * leaves the queue and the next one plays.
 */
public class PrefetchManager implements PlayerListener {
	private static int mode;
	
	public final String channelId;
	
	private final Vector queue = new Vector();
	private final boolean scaled;
	private boolean stopped;
	
	public PrefetchManager(String _channelId, boolean _scaled) {
		channelId = _channelId;
		scaled = _scaled;
	}
	
	public static int maxQueueSize() {
		return 3;
	}
	
	public static void setMode(int _mode) {
		mode = _mode;
	}
	
	public Vector getQueue() {
		return queue;
	}
	
	public boolean isStopped() {
		return stopped;
	}
	
	public boolean isScaled() {
		return scaled;
	}
	
	/** The video's width: the canvas's. */
	public int getWidth() {
		return TVMIDlet.getCanvas().getWidth();
	}
	
	/** The video's height: 3/4 of its width, at most the height between the bars. */
	public int getHeight() {
		return Math.min(getWidth() * 3 / 4, TVMIDlet.getCanvas().getScreenHeight());
	}
	
	/**
	 * Called by the prefetcher when it queued a result into an empty queue.
	 */
	public void onFirstResult() {
		playHead();
	}
	
	/**
	 * Stops playback and releases the queued players.
	 */
	public synchronized void abort() {
		stopped = true;
		
		while (!queue.isEmpty()) {
			release((PrefetchResult) queue.firstElement());
		}
	}
	
	public void playerUpdate(Player player, String event, Object eventData) {
		if (END_OF_MEDIA.equals(event)) {
			synchronized (this) {
				if (queue.isEmpty() || ((PrefetchResult) queue.firstElement()).player != player) {
					return;
				}
				release((PrefetchResult) queue.firstElement());
			}
			playHead();
		}
	}
	
	private synchronized void playHead() {
		if (stopped || queue.isEmpty()) {
			return;
		}
		
		PrefetchResult head = (PrefetchResult) queue.firstElement();
		TVMIDlet.getCanvas().show(head.image, head.name);
		
		try {
			if (head.videoControl != null) {
				head.videoControl.setVisible(true);
			}
			if (!head.realized) {
				head.player.realize();
			}
			head.player.start();
		} catch (MediaException e) {
			// A clip that cannot play is skipped.
			release(head);
			playHead();
		}
	}
	
	private void release(PrefetchResult result) {
		queue.removeElement(result);
		result.player.close();
	}
}
