package teamserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;

/**
 * Stand-in for the vendor's TeamServer, which can't be had here: a small HTTP server on loopback
 * that serves the REST calls the plug-in makes. It accepts only the credentials in
 * stubs/teamserver.properties, knows that file's one organization, and serves its traces from the
 * JSON files under stubs/data: {org}/REST_PATH is answered by data/REST_PATH.json.
 * Start it from the project folder: java stubs/server/teamserver/TeamServer.java PORT
 */
public class TeamServer {

	private final Path data;
	private final Properties settings = new Properties();

	TeamServer(Path stubs) throws IOException {
		data = stubs.resolve("data");
		try (InputStream in = Files.newInputStream(stubs.resolve("teamserver.properties"))) {
			settings.load(in);
		}
	}

	/** Serves under any path prefix, on loopback; port 0 takes a free one. */
	public static HttpServer start(Path stubs, int port) throws IOException {
		TeamServer teamServer = new TeamServer(stubs);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				teamServer.handle(exchange);
			}
		});
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String user = settings.getProperty("username") + ":" + settings.getProperty("serviceKey");
		String auth = Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8));
		if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))
				|| !settings.getProperty("apiKey").equals(exchange.getRequestHeaders().getFirst("API-Key"))) {
			send(exchange, 401, "Unknown user name, service key or API key.");
			return;
		}
		String path = exchange.getRequestURI().getPath();
		int api = path.indexOf("/api/ng/");
		String rest = api < 0 ? "" : path.substring(api + "/api/ng/".length());
		String organization = settings.getProperty("organization");
		if (rest.equals("profile/organizations/default")) {
			send(exchange, 200, "{\"organization\":{\"organization_uuid\":\"" + organization + "\",\"name\":\""
					+ settings.getProperty("organizationName") + "\"}}");
		} else if (!rest.startsWith(organization + "/")) {
			send(exchange, 404, "No such organization or call: " + path);
		} else {
			rest = rest.substring(organization.length() + 1);
			Path file = data.resolve(rest + ".json");
			if (rest.matches("[\\w-]+(/[\\w-]+)*") && Files.isRegularFile(file)) {
				send(exchange, 200, Files.readString(file));
			} else {
				send(exchange, 404, "Not found: " + path);
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		start(Path.of("stubs"), port);
		System.out.println("TeamServer stand-in on http://localhost:" + port + "/server");
	}
}
