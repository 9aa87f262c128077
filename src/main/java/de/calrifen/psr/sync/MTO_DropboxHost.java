package de.calrifen.psr.sync;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.IOException;
import java.net.URI;

/**
 * The system property "psr.dropbox.url" (e.g. http://127.0.0.1:8080) points the Dropbox client at
 * another server, spoken to over plain HTTP; without it the client keeps Dropbox's own hosts.
 */
public class MTO_DropboxHost {
	public static final String URL_PROPERTY = "psr.dropbox.url";

	public static boolean isSet() {
		String url = System.getProperty(URL_PROPERTY);
		return url != null && url.length() > 0;
	}

	public static DbxClientV2 newClient(DbxRequestConfig config, String accessToken) {
		final URI server = URI.create(System.getProperty(URL_PROPERTY));
		final String host = server.getHost();
		HttpRequestor requestor = new HttpRequestor() {
			private String toHttp(String uri) {
				String prefix = "https://" + host + "/";
				return uri.startsWith(prefix) ? server.getScheme() + "://" + server.getAuthority() + "/" + uri.substring(prefix.length()) : uri;
			}

			@Override
			public Response doGet(String url, Iterable<Header> headers) throws IOException {
				return StandardHttpRequestor.INSTANCE.doGet(toHttp(url), headers);
			}

			@Override
			public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
				return StandardHttpRequestor.INSTANCE.startPost(toHttp(url), headers);
			}

			@Override
			public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
				return StandardHttpRequestor.INSTANCE.startPut(toHttp(url), headers);
			}
		};
		return new DbxClientV2(config.copy().withHttpRequestor(requestor).build(), accessToken, new DbxHost(host, host, host, host));
	}
}
