package de.bradanix.clock_widget_main.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the packs server that Clock1ListActivity's packUrl names: a JDK HTTP server on
 * 127.0.0.1 and a free port that serves a folder. Each pack in the folder is a file
 * <key>.txt, whose first line is the pack's label, beside its preview image <key>.png. For
 * index.php?mode=get_packs it writes the pack list as a resources document with the
 * string-arrays clock1_list_pack_item_keys, clock1_list_pack_item_images and
 * clock1_list_pack_item_labels; any other path gets the folder's file of that name. As an HTTP
 * proxy (useAsProxy) it answers for packUrl's host.
 */
public class PacksServer
{
	private HttpServer server;
	private File folder;

	/**
	 * Starts serving the folder.
	 * 
	 * @param File folder
	 */
	public PacksServer(File folder) throws IOException
	{
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * getPort
	 * 
	 * @return int
	 */
	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/**
	 * Points the JVM's HTTP proxy settings at this server, so that packUrl's host reaches it.
	 */
	public void useAsProxy()
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	/**
	 * stop
	 */
	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = null;

		if (name.equals("index.php"))
		{
			if ("mode=get_packs".equals(exchange.getRequestURI().getQuery()))
			{
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host")
						+ path.substring(0, path.lastIndexOf('/') + 1);
				body = getPacks(base).getBytes(StandardCharsets.UTF_8);
			}
		}
		else if (new File(folder, name).isFile())
		{
			body = Files.readAllBytes(new File(folder, name).toPath());
		}

		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
		{
			try (OutputStream os = exchange.getResponseBody())
			{
				os.write(body);
			}
		}
		exchange.close();
	}

	/**
	 * The pack list, one entry per <key>.txt in the folder, sorted by key.
	 * 
	 * @param String base the URL of the folder
	 * 
	 * @return String
	 */
	private String getPacks(String base) throws IOException
	{
		StringBuilder keys = new StringBuilder(), images = new StringBuilder(),
				labels = new StringBuilder();
		File[] files = folder.listFiles((dir, file) -> file.endsWith(".txt"));

		Arrays.sort(files);
		for (File file : files)
		{
			String key = file.getName().substring(0, file.getName().length() - 4);
			String label = Files.readAllLines(file.toPath()).get(0).trim();

			keys.append("<item>").append(escape(key)).append("</item>");
			images.append("<item>").append(escape(base + key + ".png")).append("</item>");
			labels.append("<item>").append(escape(label)).append("</item>");
		}

		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
				+ "<string-array name=\"clock1_list_pack_item_keys\">" + keys + "</string-array>\n"
				+ "<string-array name=\"clock1_list_pack_item_images\">" + images + "</string-array>\n"
				+ "<string-array name=\"clock1_list_pack_item_labels\">" + labels + "</string-array>\n"
				+ "</resources>\n";
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
