/*
 * Stand-in for the phone's video player (a device). It shows no video: it keeps the clip, refuses
 * to realize an empty one, and tells its listeners STARTED, then END_OF_MEDIA after a short play,
 * and CLOSED. Its overlay (VideoControl) draws nothing.
 */
package device;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

public class ClipPlayer extends BasicPlayer implements VideoControl {
	public static final long PLAY_MILLIS = 1000;

	private final byte[] clip;
	private final String type;
	private int displayY;

	public ClipPlayer(byte[] clip, String type) {
		this.clip = clip;
		this.type = type;
	}

	public void realize() throws MediaException {
		if (clip.length == 0) {
			throw new MediaException("Empty clip");
		}
		if (getState() == UNREALIZED) {
			setState(REALIZED);
		}
	}

	public void start() throws MediaException {
		realize();
		super.start();
		send(PlayerListener.STARTED);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(PLAY_MILLIS);
				} catch (InterruptedException e) {
				}
				if (ClipPlayer.this.getState() == STARTED) {
					ClipPlayer.this.setState(PREFETCHED);
					send(PlayerListener.END_OF_MEDIA);
				}
			}
		}.start();
	}

	public void close() {
		setState(CLOSED);
		send(PlayerListener.CLOSED);
	}

	public String getContentType() {
		return type;
	}

	public Control getControl(String name) {
		return name.endsWith("VideoControl") ? this : null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Object initDisplayMode(int mode, Object container) {
		return null;
	}

	public void setDisplayLocation(int x, int y) {
		displayY = y;
	}

	public int getDisplayY() {
		return displayY;
	}

	public void setDisplaySize(int width, int height) {
	}

	public void setVisible(boolean visible) {
	}

	private void send(String event) {
		Object[] listeners = getListenersVector().toArray();
		for (int i = 0; i < listeners.length; i++) {
			((PlayerListener) listeners[i]).playerUpdate(this, event, null);
		}
	}
}
