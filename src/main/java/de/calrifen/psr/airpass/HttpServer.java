/*
 * A small HTTP/1.0 server. The constructor binds the port and starts a daemon accept thread, which
 * gives each connection its own daemon thread. handle parses the request line, query, headers and
 * any POST form body, then passes them to serve. It writes the Response with a Content-Length and
 * closes the socket, so each connection carries one request. stop closes the server socket, which
 * ends the accept loop, and then waits for that thread.
 */
package de.calrifen.psr.airpass;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class HttpServer
{
	private final ServerSocket mServerSocket;
	private final Thread mThread;

	public HttpServer(int port, File root) throws IOException
	{
		// Binding here means a busy port throws from the constructor before any thread starts.
		mServerSocket = new ServerSocket(port);
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The loop ends only through an IOException, which closing the socket in stop
					// causes.
					while (true) {
						final Socket socket = mServerSocket.accept();
						Thread session = new Thread(new Runnable() {

							@Override
							public void run() {
								handle(socket);
							}
						});
						// Daemon threads do not keep the process alive.
						session.setDaemon(true);
						session.start();
					}
				} catch (IOException e) {
					// server socket closed
				}
			}
		});
		mThread.setDaemon(true);
		mThread.start();
	}

	public void stop()
	{
		try {
			mServerSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If the accept thread joined itself, it would wait forever.
		if (Thread.currentThread() != mThread) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				// Sets the interrupt flag again for the caller.
				Thread.currentThread().interrupt();
			}
		}
	}

	public Response serve(String uri, String method, Properties header, Properties parms, Properties files)
	{
		// The base answer for every request. handle calls it on the session thread and turns a
		// thrown RuntimeException or a null result into a 500.
		return new Response("404 Not Found", "text/plain", "Error 404, file not found.");
	}

	public class Response
	{
		public String status;
		public String mimeType;
		public InputStream data;
		public Properties header = new Properties();

		public Response(String status, String mimeType, String txt)
		{
			this.status = status;
			this.mimeType = mimeType;
			try {
				this.data = new ByteArrayInputStream(txt.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				this.data = new ByteArrayInputStream(txt.getBytes());
			}
		}
	}

	private void handle(Socket socket)
	{
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			Response r;

			// An empty or one-word request line gives 400; at end of stream readLine returns "",
			// which has no tokens.
			StringTokenizer st = new StringTokenizer(readLine(in));
			if (st.countTokens() < 2) {
				r = new Response("400 Bad Request", "text/plain", "Bad request.");
			} else {
				String method = st.nextToken().toUpperCase(Locale.US);
				String uri = st.nextToken();
				Properties header = new Properties();
				Properties parms = new Properties();
				Properties files = new Properties();

				// The query is split off before decoding, so an encoded '?' in the path stays part
				// of the path.
				int q = uri.indexOf('?');
				if (q >= 0) {
					decodeParms(uri.substring(q + 1), parms);
					uri = uri.substring(0, q);
				}
				uri = decode(uri);

				String line;
				// Headers end at the first empty line; end of stream also gives "" and ends the
				// loop.
				while ((line = readLine(in)).length() > 0) {
					int p = line.indexOf(':');
					// Header names are lower-cased so that the "content-length" and "content-type"
					// lookups match any case.
					if (p > 0)
						header.put(line.substring(0, p).trim().toLowerCase(Locale.US), line.substring(p + 1).trim());
				}

				if (method.equals("POST")) {
					int length = 0;
					try {
						// A missing, bad or negative Content-Length reads no body.
						length = Integer.parseInt(header.getProperty("content-length", "0"));
					} catch (NumberFormatException e) {
						length = 0;
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					int b;
					// Reads at most length bytes and stops early at end of stream.
					while (body.size() < length && (b = in.read()) != -1)
						body.write(b);
					if (header.getProperty("content-type", "").toLowerCase(Locale.US).startsWith("application/x-www-form-urlencoded"))
						decodeParms(body.toString("ISO-8859-1"), parms);
				}

				try {
					r = serve(uri, method, header, parms, files);
				} catch (RuntimeException e) {
					e.printStackTrace();
					r = null;
				}
				if (r == null)
					r = new Response("500 Internal Server Error", "text/plain", "Internal server error.");
			}

			sendResponse(socket.getOutputStream(), r);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void sendResponse(OutputStream out, Response r) throws IOException
	{
		// The body is buffered first so its length can be written in the header.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (r.data != null) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = r.data.read(buffer)) != -1)
				body.write(buffer, 0, n);
			r.data.close();
		}

		StringBuilder sb = new StringBuilder();
		sb.append("HTTP/1.0 ").append(r.status).append("\r\n");
		if (r.mimeType != null)
			sb.append("Content-Type: ").append(r.mimeType).append("\r\n");
		for (String name : r.header.stringPropertyNames())
			sb.append(name).append(": ").append(r.header.getProperty(name)).append("\r\n");
		sb.append("Content-Length: ").append(body.size()).append("\r\n");
		// Matches the socket close at the end of handle.
		sb.append("Connection: close\r\n\r\n");

		out.write(sb.toString().getBytes("ISO-8859-1"));
		body.writeTo(out);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		int c;
		// A line ends at '\n' and every '\r' is dropped. At end of stream the method returns what
		// it has read, or "" if nothing.
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				sb.append((char) c);
		}
		return sb.toString();
	}

	private static void decodeParms(String query, Properties parms)
	{
		StringTokenizer st = new StringTokenizer(query, "&");
		while (st.hasMoreTokens()) {
			String e = st.nextToken();
			int sep = e.indexOf('=');
			// E.g. "a=1&b" gives a → "1" and b → ""; a repeated key replaces the earlier value.
			if (sep >= 0)
				parms.put(decode(e.substring(0, sep)), decode(e.substring(sep + 1)));
			else
				parms.put(decode(e), "");
		}
	}

	private static String decode(String s)
	{
		try {
			// Bad escapes such as "%zz" throw IllegalArgumentException, and the raw text is kept
			// instead.
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
