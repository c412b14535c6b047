package tv.a.support;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import tv.a.g.Downloader;

/**
 * The program's texts, loaded from the resource /messages.txt, one "index=text" line each.
 */
public final class Messages {
	public static final String[] texts = load();

	private static String[] load() {
		try {
			InputStream in = Messages.class.getResourceAsStream("/messages.txt");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			in.close();
			
			Hashtable values = Downloader.parse(new String(out.toByteArray(), "UTF-8"));
			String[] loaded = new String[0];
			
			for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				int index = Integer.parseInt(key);
				
				if (index >= loaded.length) {
					String[] larger = new String[index + 1];
					System.arraycopy(loaded, 0, larger, 0, loaded.length);
					loaded = larger;
				}
				loaded[index] = (String) values.get(key);
			}
			return loaded;
		} catch (Exception e) {
			throw new RuntimeException("Cannot load messages: " + e);
		}
	}
}
