/*
 * Stand-in for the TV server, which can't be had here: a small HTTP server on localhost for the
 * one user that the JAD names. It answers the setup of the few channels that it holds, draws the
 * picture and makes the clip of the asked quality of the user's channel, refuses other users, and
 * prints each request and error report. Start: java -cp target/classes server.TVServer tv.jad
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TVServer {
	/** id, name, path, scale, bitrates. */
	private static final String[][] CHANNELS = {
		{ "1", "News", "/news", "1", "64000,128000,256000" },
		{ "2", "Sport", "/sport", "2", "64000,128000,256000,400000,512000" },
	};

	private final String userId;
	private final String userKey;
	private volatile String[] channel;

	private TVServer(String userId, String userKey) {
		this.userId = userId;
		this.userKey = userKey;
	}

	/** Starts the server on the port and path of the JAD's TV-Server-URL, for its user. */
	public static HttpServer start(String jad) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(jad)) {
			settings.load(in);
		}
		URI url = URI.create(settings.getProperty("TV-Server-URL"));
		TVServer tv = new TVServer(settings.getProperty("TV-User-Id"), settings.getProperty("TV-User-Key"));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
		server.createContext(url.getPath(), tv::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args[0]);
		System.out.println("TV server started");
	}

	private void handle(HttpExchange exchange) throws IOException {
		System.out.println("TV server: " + exchange.getRequestURI());
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
		}
		String type = query.get("query_type");
		String[] userChannel = channel;
		int status = 200;
		byte[] body = new byte[0];

		if ("error".equals(type)) {
			System.out.println("TV server: error report: " + query.get("error"));
		} else if (!userId.equals(query.get("user_id")) || !userKey.equals(query.get("user_key"))) {
			status = 403;
		} else if ("setup".equals(type)) {
			for (String[] known : CHANNELS) {
				if (known[0].equals(query.get("channel_id"))) {
					channel = known;
					body = ("name=" + known[1] + "\npath=" + known[2] + "\nscale=" + known[3]
							+ "\nbitrates=" + known[4] + "\n").getBytes("UTF-8");
				}
			}
		} else if (userChannel == null || !query.getOrDefault("quality", "").matches("[1-9]")
				|| Integer.parseInt(query.get("quality")) > userChannel[4].split(",").length) {
			status = 404;
		} else {
			int quality = Integer.parseInt(query.get("quality"));
			if ("getpic".equals(type)) {
				body = picture(userChannel[1], quality);
			} else if ("getvid".equals(type)) {
				// One second of video at the quality's bitrate.
				body = new byte[Integer.parseInt(userChannel[4].split(",")[quality - 1]) / 8];
				Arrays.fill(body, (byte) quality);
			} else {
				status = 400;
			}
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static byte[] picture(String name, int quality) throws IOException {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(name.hashCode() % 360 / 360f, 0.6f, 0.8f));
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.WHITE);
		g.drawString(name, 10, 50);
		g.drawString("quality " + quality, 10, 80);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
