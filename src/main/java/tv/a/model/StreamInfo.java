package tv.a.model;

import java.util.Vector;

/**
 * The server's setup answer for a channel. bitrates holds Integer values in the server's order.
 */
public class StreamInfo {
	public String name;
	public String path;
	public int scale = 1;
	public Vector bitrates = new Vector();
}
