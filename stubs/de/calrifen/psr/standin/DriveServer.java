/*
 * Stand-in for the Google Drive API v2 server: a small HTTP server on this machine that keeps the
 * files of one Drive in a local folder (a Drive folder is a directory, the id of a file is its
 * path in hex). It answers what the app calls: files list (q with title, mimeType, 'id' in
 * parents), insert and update (metadata, resumable media upload), get with alt=media (also under
 * download/), delete.
 * The app reaches it when the system property "psr.drive.url" holds getUrl() (see DriveActivity).
 */
package de.calrifen.psr.standin;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {
	private static final String FOLDER = "application/vnd.google-apps.folder";
	private static final Pattern TITLE = Pattern.compile("title = '((?:[^'\\\\]|\\\\.)*)'");
	private static final Pattern MIME_TYPE = Pattern.compile("mimeType = '([^']*)'");
	private static final Pattern PARENT = Pattern.compile("'([^']*)' in parents");

	private final File mFolder;
	private final HttpServer mServer;
	private final Map<String, File> mUploads = new HashMap<String, File>();

	public DriveServer(File folder) throws IOException {
		mFolder = folder;
		mFolder.mkdirs();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public File getFolder() {
		return mFolder;
	}

	public void stop() {
		mServer.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath().replaceFirst("^/download/", "/");
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			byte[] body = ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody()).readAllBytes();
			JacksonFactory json = JacksonFactory.getDefaultInstance();

			if (path.startsWith("/upload/session/")) {
				File file = mUploads.remove(path.substring(16));
				Files.write(file.toPath(), body);
				send(ex, 200, metadata(file));
			}
			else if (path.startsWith("/upload/drive/v2/files")) {
				File file;
				if (method.equals("PUT")) {
					file = file(path.substring(23));
				}
				else {
					com.google.api.services.drive.model.File meta = json.fromString(new String(body, StandardCharsets.UTF_8), com.google.api.services.drive.model.File.class);
					file = new File(parent(meta), meta.getTitle());
					file.createNewFile();
				}
				String session = String.valueOf(mUploads.size() + System.nanoTime());
				mUploads.put(session, file);
				ex.getResponseHeaders().set("Location", getUrl() + "upload/session/" + session);
				send(ex, 200, "{}");
			}
			else if (path.equals("/drive/v2/files") && method.equals("GET")) {
				List<com.google.api.services.drive.model.File> items = new ArrayList<com.google.api.services.drive.model.File>();
				search(mFolder, query.get("q") == null ? "" : query.get("q"), items);
				send(ex, 200, json.toString(new FileList().setKind("drive#fileList").setItems(items)));
			}
			else if (path.equals("/drive/v2/files") && method.equals("POST")) {
				com.google.api.services.drive.model.File meta = json.fromString(new String(body, StandardCharsets.UTF_8), com.google.api.services.drive.model.File.class);
				// An existing title is reused: createNewFile leaves an existing file in place, so
				// a second insert of the same title in one folder gives back that same file,
				// whereas Drive keeps separate files with equal titles.
				File file = new File(parent(meta), meta.getTitle());
				if (FOLDER.equals(meta.getMimeType()))
					file.mkdirs();
				else
					file.createNewFile();
				send(ex, 200, metadata(file));
			}
			else if (path.startsWith("/drive/v2/files/")) {
				File file = file(path.substring(16));
				if (file == null || !file.exists())
					send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"File not found\"}}");
				else if (method.equals("DELETE")) {
					// File.delete does not remove a non-empty folder, yet 204 is still sent; Drive
					// deletes a folder together with its content.
					file.delete();
					ex.sendResponseHeaders(204, -1);
					ex.close();
				}
				else if ("media".equals(query.get("alt"))) {
					byte[] content = Files.readAllBytes(file.toPath());
					ex.getResponseHeaders().set("Content-Type", "text/plain");
					ex.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
					ex.getResponseBody().write(content);
					ex.close();
				}
				else
					send(ex, 200, metadata(file));
			}
			else
				send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "{\"error\":{\"code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}}");
		}
	}

	private void search(File dir, String q, List<com.google.api.services.drive.model.File> items) throws IOException {
		Matcher title = TITLE.matcher(q);
		Matcher mimeType = MIME_TYPE.matcher(q);
		Matcher parent = PARENT.matcher(q);
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// Only the first title, mimeType and parent term of q are used. Every other term and
			// operator is ignored, so filters such as trashed or or-combinations do not narrow the
			// result as they do on Drive.
			boolean match = (!title.find(0) || files[i].getName().equals(title.group(1).replace("\\'", "'")))
					&& (!mimeType.find(0) || FOLDER.equals(mimeType.group(1)) == files[i].isDirectory())
					&& (!parent.find(0) || dir.equals(file(parent.group(1))));
			if (match)
				items.add(metadata(files[i]));
			if (files[i].isDirectory())
				search(files[i], q, items);
		}
	}

	/**
	 * Files are always reported as text/plain, whatever mimeType was sent on insert, while Drive
	 * keeps the type given.
	 */
	private com.google.api.services.drive.model.File metadata(File file) {
		return new com.google.api.services.drive.model.File().setKind("drive#file").setId(id(file)).setTitle(file.getName())
				.setMimeType(file.isDirectory() ? FOLDER : "text/plain").setModifiedDate(new DateTime(file.lastModified()))
				.setFileSize(file.isDirectory() ? null : file.length())
				.setParents(Collections.singletonList(new ParentReference().setId(id(file.getParentFile()))));
	}

	private String id(File file) {
		if (file.equals(mFolder))
			return "root";
		StringBuilder id = new StringBuilder();
		for (byte b : mFolder.toPath().relativize(file.toPath()).toString().getBytes(StandardCharsets.UTF_8))
			id.append(String.format("%02x", b));
		return id.toString();
	}

	private File file(String id) {
		if (id.equals("root"))
			return mFolder;
		if (!id.matches("([0-9a-f]{2})+"))
			return null;
		byte[] path = new byte[id.length() / 2];
		for (int i = 0; i < path.length; i++)
			path[i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
		return new File(mFolder, new String(path, StandardCharsets.UTF_8));
	}

	private File parent(com.google.api.services.drive.model.File meta) {
		File parent = meta.getParents() == null || meta.getParents().isEmpty() ? null : file(meta.getParents().get(0).getId());
		return parent == null ? mFolder : parent;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				query.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	private static void send(HttpExchange ex, int status, Object json) throws IOException {
		byte[] body = (json instanceof String ? (String) json : JacksonFactory.getDefaultInstance().toString(json)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
