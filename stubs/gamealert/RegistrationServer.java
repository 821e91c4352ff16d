/*
 * Stand-in for the game's registration server (a game server, not rebuilt
 * here): on 127.0.0.1 and a free port it takes the POST on
 * /gamealert/api/registration, keeps and prints each registration's JSON, and
 * answers 200.
 */
package gamealert;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegistrationServer {

	public static final String PATH = "/gamealert/api/registration";

	public final List<String> registrations = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public RegistrationServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PATH, exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int status = 405;
			if ("POST".equals(exchange.getRequestMethod())) {
				registrations.add(body);
				System.out.println("[registration server] " + body);
				status = 200;
			}
			byte[] answer = (status == 200 ? "OK" : "POST only").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}
}
