/*
 * run() builds one query from the shared config's server URL and credentials, the encoded error
 * text and a millisecond timestamp, then makes a single request and ignores the answer.
 */
package tv.a.support;

import tv.TVMIDlet;
import tv.a.g.Downloader;

/**
 * Sends an error text to the TV server. A failure to send is ignored.
 */
public class ErrorReporter implements Runnable {
	private final String text;

	public ErrorReporter(String _text) {
		text = _text;
	}

	public void run() {
		try {
			// A retry count of 0 means one attempt, and the user id and key go into the URL
			// unencoded.
			Downloader.download(TVMIDlet.getConfig().serverUrl + "?user_id="
								+ TVMIDlet.getConfig().credentials.userId + "&user_key="
								+ TVMIDlet.getConfig().credentials.userKey + "&query_type="
								+ "error" + "&client_type="
								+ "java" + "&error="
								+ encode(text) + "&timestamp="
								+ System.currentTimeMillis(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Percent-encodes every character but letters and digits, as UTF-8.
	 */
	private static String encode(String value) throws java.io.UnsupportedEncodingException {
		byte[] bytes = value.getBytes("UTF-8");
		StringBuffer encoded = new StringBuffer();
		
		for (int i = 0; i < bytes.length; i++) {
			// Masking gives 0 to 255, so a UTF-8 byte 0xC3 becomes 195 rather than 0xFFC3.
			char c = (char) (bytes[i] & 0xff);
			
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				encoded.append(c);
			} else {
				// Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading
				// zero: a space, 0x20, gives "120" and then "%20".
				encoded.append('%').append(Integer.toHexString(0x100 | c).substring(1));
			}
		}
		return encoded.toString();
	}
}
