/*
 * Serves one request for each accepted connection on a daemon thread. handle splits the text at
 * its first two commas, and the first field picks a version check, a list of 100 images, a vote, a
 * posted comment, a page of comments or added links. nextInList carries over between list
 * requests, so each list continues the cycle through the images. handle, addImage and image are
 * synchronized, because tests call the last two from their own thread.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's TCP back end (sv1.backend.example), for the tests and the start only:
 * listens on 127.0.0.1:17002 and keeps its images, votes and comments in memory. One request a
 * connection: it answers what one read returns, with one line where the app reads one, then
 * closes.
 */
public class BackendStub {
	public static final int PORT = 17002;
	public static final int SERVED_VERSION = 1;
	private static final int LIST_SIZE = 100;
	private static final int COMMENTS_PER_PAGE = 20;

	public static class Image {
		public final String url;
		public final String id;
		public int likes;
		public int dislikes;
		public final List<Comment> comments = new ArrayList<Comment>();

		Image(String url, String id) {
			this.url = url;
			this.id = id;
		}
	}

	public static class Comment {
		public final long time;
		public final String userName;
		public final String comment;

		public Comment(long time, String userName, String comment) {
			this.time = time;
			this.userName = userName;
			this.comment = comment;
		}
	}

	public final List<Image> images = new ArrayList<Image>();
	private final ServerSocket server;
	private final Gson gson = new Gson();
	private int nextInList = 0;

	public static BackendStub start() throws IOException {
		final BackendStub stub = new BackendStub();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				stub.serve();
			}
		}, "backend-stub");
		thread.setDaemon(true);
		thread.start();
		return stub;
	}

	private BackendStub() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		for (String colour : new String[] { "red", "green", "blue", "yellow" }) {
			addImage(new File("stubs/images/" + colour + ".png").getAbsoluteFile().toURI().toString());
		}
	}

	public void stop() throws IOException {
		server.close();
	}

	public synchronized Image addImage(String url) {
		Image image = new Image(url, String.valueOf(images.size() + 1));
		images.add(image);
		return image;
	}

	public synchronized Image image(String id) {
		for (Image image : images) {
			if (image.id.equals(id)) return image;
		}
		return null;
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(5000);
				InputStream in = socket.getInputStream();
				byte[] buffer = new byte[65536];
				int read = in.read(buffer);
				if (read <= 0) continue;
				String reply = handle(new String(buffer, 0, read, StandardCharsets.UTF_8));
				if (reply != null) {
					OutputStream out = socket.getOutputStream();
					out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			} catch (Exception e) {
				// a closed server ends the loop; a broken connection or request is dropped
			}
		}
	}

	synchronized String handle(String request) {
		String[] parts = request.split(",", 3);
		String op = parts[0];
		if (op.equals("5")) {
			return parts[1].equals(String.valueOf(SERVED_VERSION)) ? "1" : "0";
		} else if (op.equals("0")) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < LIST_SIZE; i++) {
				Image image = images.get(nextInList++ % images.size());
				Map<String, String> entry = new LinkedHashMap<String, String>();
				entry.put("a", image.url);
				entry.put("b", image.id);
				entry.put("c", String.valueOf(image.likes));
				entry.put("d", String.valueOf(image.dislikes));
				entry.put("e", String.valueOf(image.comments.size()));
				list.add(entry);
			}
			return gson.toJson(Collections.singletonMap("images", list));
		} else if (op.equals("1")) {
			Image image = image(parts[1]);
			if (image != null && parts[2].equals("1")) image.likes++;
			else if (image != null && parts[2].equals("0")) image.dislikes++;
		} else if (op.equals("2")) {
			Image image = image(parts[1]);
			JsonObject posted = gson.fromJson(parts[2], JsonObject.class);
			if (image != null) {
				image.comments.add(new Comment(System.currentTimeMillis() / 1000,
						posted.get("b").getAsString(), posted.get("c").getAsString()));
			}
		} else if (op.equals("3")) {
			Image image = image(parts[1]);
			return gson.toJson(commentPage(image == null ? new ArrayList<Comment>() : image.comments,
					Integer.parseInt(parts[2])));
		} else if (op.equals("4")) {
			for (String link : request.substring(2).split("\n")) {
				if (!link.trim().isEmpty()) addImage(link.trim());
			}
		}
		return null;
	}

	/**
	 * With T comments, oldest at 0, page p holds positions T%20+20(p-1) to T%20+20p-1; an empty
	 * page has no "l".
	 */
	private Map<String, Object> commentPage(List<Comment> comments, int page) {
		int total = comments.size();
		int from = Math.max(0, total % COMMENTS_PER_PAGE + COMMENTS_PER_PAGE * (page - 1));
		int to = Math.min(total, total % COMMENTS_PER_PAGE + COMMENTS_PER_PAGE * page);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (from < to) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Comment comment : comments.subList(from, to)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("a", comment.time);
				row.put("b", comment.userName);
				row.put("c", comment.comment);
				rows.add(row);
			}
			reply.put("l", rows);
		}
		return reply;
	}
}
