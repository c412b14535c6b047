package tv.a.g;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * One prefetched clip, queued by a prefetcher and played by the manager.
 */
public class PrefetchResult {
	public boolean realized;
	public boolean scaled;
	public Player player;
	public VideoControl videoControl;
	public Image image;
	public byte[] data;
	public String name;
	public String path;
}
