// Stand-in for the news server, which can't be reached here: serves the config, the category
// lists, search, comments, images, push-token registration and the user-report upload from the
// plain data files in stubs/server/data, on 127.0.0.1 at a free port.
package com.elrorex.hispantv.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsServer
{
	/** A file received by the upload URL, with the form's other fields. */
	public static class Upload
	{
		public final String name;
		public final byte[] bytes;
		public final Map<String, String> fields;

		Upload(String name, byte[] bytes, Map<String, String> fields)
		{
			this.name = name;
			this.bytes = bytes;
			this.fields = fields;
		}
	}

	public final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
	public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private ServerSocket server;

	/** One HTTP/1.1 request, read leniently: the app sends template braces unencoded. */
	private static class Request
	{
		String method;
		String path;
		String query;
		Map<String, String> headers = new HashMap<String, String>();
		byte[] body = new byte[0];
	}

	public NewsServer start() throws IOException
	{
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!server.isClosed())
			{
				try
				{
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				}
				catch (IOException closed)
				{
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void stop() throws IOException
	{
		server.close();
	}

	/** The server's address, e.g. http://127.0.0.1:40123, with no slash at the end. */
	public String base()
	{
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	public String configUrl()
	{
		return base() + "/config";
	}

	private void serve(Socket socket)
	{
		try (Socket closing = socket)
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			Request request = new Request();
			String[] line = readLine(in).split(" ");
			request.method = line[0];
			int q = line[1].indexOf('?');
			request.path = q < 0 ? line[1] : line[1].substring(0, q);
			request.query = q < 0 ? null : line[1].substring(q + 1);
			for (String header = readLine(in); header.length() > 0; header = readLine(in))
				request.headers.put(header.substring(0, header.indexOf(':')).trim().toLowerCase(Locale.ROOT),
						header.substring(header.indexOf(':') + 1).trim());
			// A body is read only when Content-Length is given. A chunked request body, which
			// HTTP/1.1 servers are required to accept, is left unread, and the request is handled
			// as having an empty body.
			if (request.headers.containsKey("content-length"))
			{
				request.body = new byte[Integer.parseInt(request.headers.get("content-length"))];
				in.readFully(request.body);
			}
			handle(request, socket.getOutputStream());
		}
		catch (IOException ex)
		{
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
			if (c != '\r')
				line.append((char) c);
		return line.toString();
	}

	private void handle(Request request, OutputStream out) throws IOException
	{
		String path = request.path;
		String query = request.query;
		requests.add(path + (query == null ? "" : "?" + query));
		try
		{
			if (path.equals("/config"))
				send(out, 200, data("config.json"));
			else if (path.startsWith("/news/"))
				sendFile(out, "news/" + path.substring(6) + ".json");
			else if (path.equals("/search"))
				send(out, 200, search(param(query, "q")));
			else if (path.startsWith("/comments/"))
				send(out, 200, comments(path.substring(10)));
			else if (path.startsWith("/img/"))
				sendFile(out, "img/" + path.substring(5));
			else if (path.startsWith("/register/"))
			{
				String token = param(query, "token");
				tokens.add(token != null ? token : decode(path.substring(path.lastIndexOf('/') + 1)));
				send(out, 200, "{\"result\":\"success\"}");
			}
			else if (path.equals("/upload") && request.method.equals("POST"))
				send(out, 200, upload(request) ? "success" : "error: no file");
			else
				send(out, 404, "not found");
		}
		catch (Exception ex)
		{
			send(out, 500, String.valueOf(ex));
		}
	}

	/** Every item of every list whose title or text holds the query, in the "News" format. */
	private String search(String query) throws Exception
	{
		JSONArray found = new JSONArray();
		String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
		for (String name : listNames())
		{
			JSONArray list = new JSONArray(data("news/" + name));
			for (int i = 0; i < list.length(); i++)
			{
				JSONObject item = list.getJSONObject(i);
				boolean media = item.has("FullText");
				String text = media ? item.getString("IntroText") + " " + item.getString("FullText")
						: item.getString("Introtext") + " " + item.getString("Fulltext");
				if (!(item.getString("Title") + " " + text).toLowerCase(Locale.ROOT).contains(q))
					continue;
				if (media)
				{
					JSONObject news = new JSONObject();
					news.put("Id", item.getInt("Id"));
					news.put("Title", item.getString("Title"));
					news.put("ShortTitle", item.getString("Title"));
					news.put("RelativeDate", item.getString("Published"));
					news.put("Introtext", item.getString("IntroText"));
					news.put("Fulltext", item.getString("FullText"));
					news.put("url", item.getString("Url"));
					news.put("image", item.getString("Image"));
					news.put("Videos", new JSONArray().put(new JSONObject().put("videoPath", item.getString("Video"))));
					item = news;
				}
				found.put(item);
			}
		}
		return found.toString();
	}

	private String comments(String newsId) throws Exception
	{
		JSONArray list = new JSONObject(data("comments.json")).optJSONArray(newsId);
		return new JSONObject().put("result", "success").put("data", list == null ? new JSONArray() : list).toString();
	}

	/** Stores the file part of a multipart body with its text fields; true when a file of at least one byte arrived. */
	private boolean upload(Request request) throws IOException
	{
		String type = request.headers.get("content-type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0)
			return false;
		byte[] delimiter = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = request.body;
		int start = indexOf(body, delimiter, 0);
		Map<String, String> fields = new HashMap<String, String>();
		Upload file = null;
		while (start >= 0)
		{
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delimiter, start + delimiter.length);
			if (headersEnd < 0 || next < 0)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			int nameAt = headers.indexOf("filename=\"");
			// the part's bytes end with the CRLF written before the next delimiter
			int end = next - 2;
			if (nameAt >= 0 && end > headersEnd + 4)
			{
				String name = headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
				file = new Upload(name, Arrays.copyOfRange(body, headersEnd + 4, end), fields);
			}
			else if (nameAt < 0 && headers.contains("name=\"") && end >= headersEnd + 4)
			{
				int fieldAt = headers.indexOf("name=\"") + 6;
				fields.put(headers.substring(fieldAt, headers.indexOf('"', fieldAt)),
						new String(body, headersEnd + 4, end - headersEnd - 4, StandardCharsets.UTF_8));
			}
			start = next;
		}
		if (file != null)
			uploads.add(file);
		return file != null;
	}

	private List<String> listNames()
	{
		List<String> names = new ArrayList<String>();
		for (int id = 0; id < 100; id++)
			if (NewsServer.class.getResource("/newsdata/news/" + id + ".json") != null)
				names.add(id + ".json");
		return names;
	}

	private static int indexOf(byte[] data, byte[] part, int from)
	{
		outer:
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++)
		{
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static String param(String query, String name) throws IOException
	{
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return decode(pair.substring(name.length() + 1));
		return null;
	}

	private static String decode(String value) throws IOException
	{
		return URLDecoder.decode(value, "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static byte[] bytes(String name) throws IOException
	{
		InputStream in = NewsServer.class.getResourceAsStream("/newsdata/" + name);
		if (in == null)
			return null;
		try
		{
			return readAll(in);
		}
		finally
		{
			in.close();
		}
	}

	/** A data file as text, its "{base}" placeholders pointing at this server. */
	private String data(String name) throws IOException
	{
		return withBase(bytes(name));
	}

	private String withBase(byte[] text)
	{
		return new String(text, StandardCharsets.UTF_8).replace("{base}", base());
	}

	private void sendFile(OutputStream out, String name) throws IOException
	{
		byte[] body = bytes(name);
		if (body != null && name.endsWith(".json"))
			body = withBase(body).getBytes(StandardCharsets.UTF_8);
		if (body == null)
			send(out, 404, "not found");
		else
			send(out, 200, body);
	}

	private static void send(OutputStream out, int status, String body) throws IOException
	{
		send(out, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(OutputStream out, int status, byte[] body) throws IOException
	{
		// Any status other than 200 goes out with the reason phrase "Error" rather than HTTP's
		// standard phrase, such as "Not Found" for 404. Each reply also carries "Connection:
		// close".
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
