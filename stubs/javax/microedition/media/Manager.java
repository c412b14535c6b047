/*
 * Stand-in for the phone's media manager (a device): the emulator's own cannot play video, so
 * this one, which comes first on the classpath, hands out the stand-in player of device.ClipPlayer.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		java.io.ByteArrayOutputStream clip = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		
		for (int read; (read = stream.read(buffer)) != -1;) {
			clip.write(buffer, 0, read);
		}
		return new device.ClipPlayer(clip.toByteArray(), type);
	}
}
