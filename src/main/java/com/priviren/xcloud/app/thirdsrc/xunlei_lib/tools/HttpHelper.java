package com.priviren.xcloud.app.thirdsrc.xunlei_lib.tools;

import com.priviren.xcloud.correspondence.HttpClientManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** The HTTP calls of the Xunlei cloud client. */
public class HttpHelper {

	/** The decoded value of the query parameter name of url, "" when it has none. */
	public static String GetUrlParaValue(String url, String name) throws UnsupportedEncodingException {
		int q = url.indexOf('?');
		if (q >= 0) {
			for (String pair : url.substring(q + 1).split("[&#]")) {
				int i = pair.indexOf('=');
				if (i > 0 && pair.substring(0, i).equals(name)) {
					return URLDecoder.decode(pair.substring(i + 1), "UTF-8");
				}
			}
		}
		return "";
	}

	public static String Get(String url) throws IOException {
		return answer(HttpClientManager.getSync(url), url);
	}

	public static String Post(String url, byte[] body, String contentType) throws IOException {
		return answer(HttpClientManager.postBytesSync(url, contentType, body), url);
	}

	/** The answer's text; an IOException when there is none (network failure or not 2xx). */
	private static String answer(String text, String url) throws IOException {
		if (text == null) {
			throw new IOException("no answer from " + url);
		}
		return text;
	}
}
