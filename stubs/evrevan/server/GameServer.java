// Stand-in for the game's own server (strings.xml: cmxml, thumburl, packgeurl), out of reach here:
// serves the files of one folder on 127.0.0.1:8765. GET /NAME answers the file NAME, whatever the
// query; POST /package answers package/ITEMID.dat for the itemid of its form, 404 when there is none.
package evrevan.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GameServer {
	public static HttpServer start(final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath();
			if (exchange.getRequestMethod().equals("POST")) {
				for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					if (field.startsWith("itemid=")) name += "/" + URLDecoder.decode(field.substring(7), "UTF-8") + ".dat";
				}
			}
			File file = new File(folder, name);
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** java -cp target/classes evrevan.server.GameServer [folder, server/ by default] */
	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : "server");
		start(folder);
		System.out.println("serving " + folder.getAbsolutePath() + " on http://127.0.0.1:8765/");
	}
}
