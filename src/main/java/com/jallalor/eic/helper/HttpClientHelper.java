/*
 * Sends one blocking form POST with Apache HttpClient and returns the raw reply bytes, or null on
 * failure. Callers such as CarBrandActivity run it off the main thread and treat null as a
 * timeout.
 */
package com.jallalor.eic.helper;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import com.jallalor.eic.utils.Config;

/**
 * 同步的表单 POST（在工作线程里调用）
 */
public class HttpClientHelper {

	/**
	 * 以 UTF-8 表单把参数 POST 到 url。
	 * @return 应答体；超时、连不上或应答不是 200 时返回 null
	 */
	public static byte[] doPostSubmit(String url, List<NameValuePair> params) throws SocketException {
		HttpParams httpParams = new BasicHttpParams();
		// Config.REQUESTTIME is in milliseconds and limits both connecting and waiting for reply
		// data.
		HttpConnectionParams.setConnectionTimeout(httpParams, Config.REQUESTTIME);
		HttpConnectionParams.setSoTimeout(httpParams, Config.REQUESTTIME);
		// A new client is made for each call, so no connection is shared between requests.
		HttpClient client = new DefaultHttpClient(httpParams);
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toByteArray(response.getEntity());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return, so the connection is always
			// released.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
