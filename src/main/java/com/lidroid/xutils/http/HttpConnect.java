/*
 * Sends a URL-encoded form as an HTTP POST and returns the response body as text, or null for any
 * status other than 200. Each call builds its own client through createHttpClient and shuts down
 * its connection manager afterwards, so no client or connection is shared between calls.
 */
package com.lidroid.xutils.http;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpConnect {
	public static String sendPOSTRequestHttpClient(String url,
			List<NameValuePair> nameValuePairs, int timeOutConnection)
			throws ClientProtocolException, IOException {
		HttpPost httpPost;
		httpPost = new HttpPost(url);
		// Pairs are encoded as UTF-8 form data.
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		DefaultHttpClient httpclient = createHttpClient(timeOutConnection);
		try {
			HttpResponse httpResponse = httpclient.execute(httpPost);
			// Only an exact 200 returns the body; other 2xx codes such as 204 also return null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(httpResponse.getEntity());
			} else {
				return null;
			}
		} finally {
			// Runs whether execute returns or throws.
			httpclient.getConnectionManager().shutdown();
		}
	}

	private static DefaultHttpClient createHttpClient(int timeOutConnection) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		// The same value in milliseconds limits both connecting and waiting for data; zero means
		// no limit.
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, timeOutConnection);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				timeOutConnection);
		return httpclient;
	}
}
