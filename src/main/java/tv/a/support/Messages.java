/*
 * Loads the texts once, at class initialization, into an array indexed by each line's number. The
 * array length is the largest key plus one, so any gaps stay null.
 */
package tv.a.support;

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
			Hashtable values = Downloader.parse(new String(Downloader.read(in), "UTF-8"));
			in.close();
			int size = 0;
			
			for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
				// A non-numeric key throws NumberFormatException, which the catch below wraps.
				size = Math.max(size, Integer.parseInt((String) keys.nextElement()) + 1);
			}
			
			String[] loaded = new String[size];
			
			for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				loaded[Integer.parseInt(key)] = (String) values.get(key);
			}
			return loaded;
		} catch (Exception e) {
			// Any failure here makes class initialization fail, so no text can be read.
			throw new RuntimeException("Cannot load messages: " + e);
		}
	}
}
