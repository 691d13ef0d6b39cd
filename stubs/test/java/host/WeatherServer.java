// Host stand-in for the weather server: answers the app's weather-data.asp query on 127.0.0.1:80
// with the weather of the place of places.csv nearest to the asked coordinates, one tag a line.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class WeatherServer {

	private static HttpServer server;
	private static volatile long answerDelay;

	private WeatherServer() {
	}

	/** Starts the server once a JVM; a server that an earlier sandbox of this JVM started serves on. */
	public static synchronized void start() throws IOException {
		answerDelay = 0;
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		} catch (BindException alreadyServing) {
			return;
		}
		server.createContext("/widget/samsungmobile/weather-data.asp", WeatherServer::answer);
		server.start();
	}

	/** A slow network: each answer leaves this long after its request came. */
	public static void answerAfter(long millis) {
		answerDelay = millis;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Thread.sleep(answerDelay);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		try {
			Map<String, String> query = new HashMap<>();
			for (String pair : exchange.getRequestURI().getQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			Places.Place place = Places.nearest(Double.parseDouble(query.get("latitude")),
					Double.parseDouble(query.get("longitude")));
			body = "<?xml version=\"1.0\"?>\n"
					+ "<city>" + place.name + "</city>\n"
					+ "<state>" + place.state + "</state>\n"
					+ "<temperature>" + place.temperature + "</temperature>\n"
					+ "<humidity>" + place.humidity + "</humidity>\n"
					+ "<weathertext>" + place.weatherText + "</weathertext>\n"
					+ "<weathericon>" + place.weatherIcon + "</weathericon>\n"
					+ "<sun rise=\"" + place.sunrise + "\" set=\"" + place.sunset + "\"/>\n";
		} catch (RuntimeException badQuery) {
			status = 400;
			body = "bad query";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
