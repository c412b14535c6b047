package tv.a.g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import tv.a.g.exception.PrefetchAbortException;
import tv.a.model.StreamInfo;

/**
 * HTTP requests to the TV server.
 */
public final class Downloader {
	/**
	 * Returns the body of the answer. An answer other than 200 OK fails; 403, the server's
	 * refusal, fails at once with PrefetchAbortException, any other failure is tried again up to
	 * retries times.
	 */
	public static byte[] download(String url, int retries) throws IOException, PrefetchAbortException {
		HttpConnection connection = null;
		InputStream in = null;
		
		try {
			connection = (HttpConnection) Connector.open(url);
			int code = connection.getResponseCode();
			
			if (code == HttpConnection.HTTP_FORBIDDEN) {
				throw new PrefetchAbortException("Refused: " + connection.getResponseMessage());
			}
			if (code != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			
			in = connection.openInputStream();
			return read(in);
		} catch (IOException e) {
			if (retries <= 0) {
				throw e;
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
		return download(url, retries - 1);
	}
	
	/**
	 * Reads the stream to its end.
	 */
	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
	
	/**
	 * The setup answer holds one "key=value" line for each of name, path, scale and bitrates
	 * (comma separated, in bits per second). An empty answer means no stream: null is returned.
	 */
	public static StreamInfo fetchStreamInfo(String url) throws IOException, PrefetchAbortException {
		Hashtable values = parse(new String(download(url, 0), "UTF-8"));
		
		if (values.isEmpty()) {
			return null;
		}
		
		StreamInfo info = new StreamInfo();
		info.name = (String) values.get("name");
		info.path = (String) values.get("path");
		
		if (values.get("scale") != null) {
			info.scale = Integer.parseInt((String) values.get("scale"));
		}
		
		String bitrates = (String) values.get("bitrates") + ",";
		int start = 0;
		
		for (int comma = bitrates.indexOf(','); comma != -1; comma = bitrates.indexOf(',', start)) {
			if (comma > start) {
				info.bitrates.addElement(Integer.valueOf(bitrates.substring(start, comma).trim()));
			}
			start = comma + 1;
		}
		return info;
	}
	
	/**
	 * Splits "key=value" lines into a table. Lines without '=' are skipped.
	 */
	public static Hashtable parse(String text) {
		Hashtable values = new Hashtable();
		int start = 0;
		
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			
			if (end == -1) {
				end = text.length();
			}
			
			String line = text.substring(start, end);
			int equals = line.indexOf('=');
			
			if (equals > 0) {
				values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
			}
			start = end + 1;
		}
		return values;
	}
}
