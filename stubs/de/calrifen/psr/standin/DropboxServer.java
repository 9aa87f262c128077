/*
 * Stand-in for the Dropbox API v2 servers (api/content hosts): a small HTTP server on this machine
 * that keeps the files of one Dropbox account in a local folder. It answers the routes the app
 * calls: users/get_current_account, auth/token/revoke, files/list_folder, files/list_revisions,
 * files/upload, files/download and files/delete. The app reaches it when the system property
 * "psr.dropbox.url" holds getUrl() (see de.calrifen.psr.sync.MTO_DropboxHost).
 */
package de.calrifen.psr.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DropboxServer {
	private static final Pattern PATH = Pattern.compile("\"path\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final File mFolder;
	private final String mDisplayName;
	private final Set<String> mRevoked = new HashSet<String>();
	private final HttpServer mServer;

	public DropboxServer(File folder, String displayName) throws IOException {
		mFolder = folder;
		mDisplayName = displayName;
		mFolder.mkdirs();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/2/", this::handle);
		mServer.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public File getFolder() {
		return mFolder;
	}

	public void stop() {
		mServer.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			// Any non-empty bearer token not revoked through this server is accepted; Dropbox also
			// rejects tokens it never issued or that have expired.
			if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7 || mRevoked.contains(auth.substring(7))) {
				send(ex, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
				return;
			}
			String route = ex.getRequestURI().getPath().substring(3);
			byte[] body = ex.getRequestBody().readAllBytes();
			String arg = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
			if (arg == null)
				arg = new String(body, StandardCharsets.UTF_8);
			File file = find(path(arg));

			switch (route) {
			case "users/get_current_account":
				send(ex, 200, account());
				break;
			case "auth/token/revoke":
				mRevoked.add(auth.substring(7));
				send(ex, 200, "null");
				break;
			case "files/list_folder":
				StringBuilder entries = new StringBuilder();
				// A missing path gives an empty entries list, where Dropbox answers 409 with
				// path/not_found. Only the direct children are listed, because the recursive
				// argument is not read.
				File[] files = file == null ? null : file.listFiles();
				for (int i = 0; files != null && i < files.length; i++)
					entries.append(i == 0 ? "" : ",").append(metadata(files[i]));
				send(ex, 200, "{\"entries\":[" + entries + "],\"cursor\":\"0\",\"has_more\":false}");
				break;
			case "files/list_revisions":
				if (file == null)
					notFound(ex, "path");
				else
					send(ex, 200, "{\"is_deleted\":false,\"entries\":[" + metadata(file) + "]}");
				break;
			case "files/upload":
				// The mode and client_modified arguments are ignored, so an existing file is
				// always overwritten. Missing parent folders are not created either: the write
				// throws and 500 is sent, while Dropbox creates them.
				file = new File(mFolder, path(arg).substring(1));
				Files.write(file.toPath(), body);
				send(ex, 200, metadata(file));
				break;
			case "files/download":
				if (file == null || file.isDirectory())
					notFound(ex, "path");
				else {
					ex.getResponseHeaders().set("Dropbox-API-Result", metadata(file));
					sendBytes(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				}
				break;
			case "files/delete":
				if (file == null || file.equals(mFolder))
					notFound(ex, "path_lookup");
				else {
					String metadata = metadata(file);
					// File.delete does not remove a non-empty folder, yet 200 is still sent;
					// Dropbox deletes a folder together with its content.
					file.delete();
					send(ex, 200, metadata);
				}
				break;
			default:
				send(ex, 404, "unknown route " + route);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e));
		}
	}

	private static String path(String json) {
		Matcher m = PATH.matcher(json);
		if (!m.find())
			return "";
		String s = m.group(1);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				c = s.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				}
			}
			out.append(c);
		}
		return out.toString();
	}

	/**
	 * Dropbox paths ignore case: "" is the root, "/name" a file in it.
	 */
	private File find(String path) {
		File file = mFolder;
		for (String part : path.split("/")) {
			if (part.isEmpty())
				continue;
			File match = null;
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				if (files[i].getName().equalsIgnoreCase(part))
					match = files[i];
			if (match == null)
				return null;
			file = match;
		}
		return file;
	}

	private String metadata(File file) {
		String path = mFolder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
		if (file.isDirectory())
			return String.format("{\".tag\":\"folder\",\"name\":%s,\"id\":\"id:%08x\",\"path_lower\":%s,\"path_display\":%s}",
					quote(file.getName()), path.hashCode(), quote("/" + path.toLowerCase(Locale.ROOT)), quote("/" + path));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = format.format(new Date(file.lastModified()));
		return String.format("{\".tag\":\"file\",\"name\":%s,\"id\":\"id:%08x\",\"client_modified\":\"%s\",\"server_modified\":\"%s\","
				+ "\"rev\":\"%012x\",\"size\":%d,\"path_lower\":%s,\"path_display\":%s}",
				quote(file.getName()), path.hashCode(), date, date, file.lastModified(), file.length(),
				quote("/" + path.toLowerCase(Locale.ROOT)), quote("/" + path));
	}

	/**
	 * Every field except the display name is fixed, so each account the server is started with
	 * reports the same id and email.
	 */
	private String account() {
		return String.format("{\"account_id\":\"dbid:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\",\"name\":{\"given_name\":%1$s,\"surname\":\"\","
				+ "\"familiar_name\":%1$s,\"display_name\":%1$s,\"abbreviated_name\":\"U\"},\"email\":\"user@localhost\","
				+ "\"email_verified\":true,\"disabled\":false,\"locale\":\"en\",\"referral_link\":\"http://127.0.0.1/\","
				+ "\"is_paired\":false,\"account_type\":{\".tag\":\"basic\"},"
				+ "\"root_info\":{\".tag\":\"user\",\"root_namespace_id\":\"1\",\"home_namespace_id\":\"1\"}}", quote(mDisplayName));
	}

	private static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.append('"').toString();
	}

	private static void notFound(HttpExchange ex, String tag) throws IOException {
		send(ex, 409, "{\"error_summary\":\"" + tag + "/not_found/\",\"error\":{\".tag\":\"" + tag + "\",\"" + tag + "\":{\".tag\":\"not_found\"}}}");
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		sendBytes(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendBytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
