/*
 * Sends HTTP GET and POST requests and returns the response body as a string, or null when the
 * request fails or the status is not 200. The Map overloads turn their entries into a query string
 * or form pairs and pass them to GET(url) or POST(url, nvps), which use the Apache client. The
 * multipart post streams files through HttpURLConnection instead. Each Apache call builds its own
 * client and shuts its connection manager down in finally. The only shared state is the static
 * timeout parameters.
 */
package com.framework.wujun.base.net;

import com.framework.wujun.base.unit.LOG;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HttpHelp Help Class
 */
public class HttpHelp {
	public static final String TAG = "HttpHelp";
	/**
	 * User-Agent header sent by POST(url, nvps) and GET(url); the multipart post sets its own.
	 */
	private static final String HEAD = "Mozilla/5.0 (Linux; U; Android x.x; en-us; Nexus One Build/FRF91)";
	private static final int timeoutConnection = 22000;
	private static final int timeoutSocket = 22000;
	/**
	 * Built once in the static block and set on every client that POST and GET create, so each
	 * request gets a 22000 ms connect timeout and a 22000 ms read timeout.
	 */
	private static HttpParams httpParameters;
	static {
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	}
	/* 
	 * NameValuePair Post 
	 * */
	public static String POST(String url, List<NameValuePair> nvps) { 
		// A null url returns null before any client is created; nvps is not checked for null.
		if(url == null){
			LOG.e(TAG, "Post find url is null");
			return null;
		}
		LOG.e(TAG, url);
		// A new client is made for every call, and the finally block shuts down its connection
		// manager on both success and failure.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		httpclient.setParams(httpParameters);
		HttpPost httpost = new HttpPost(url);
		httpost.setHeader("User-Agent", HEAD);
		String strResult = null;
		try {
			// Form body is URL-encoded in UTF-8, so the pairs (a, "x y") are sent as a=x+y.
			httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse httpResponse = httpclient.execute(httpost);
			int statuscode = httpResponse.getStatusLine().getStatusCode();
			// Only exactly 200 counts as success; any other status is logged and the result stays
			// null.
			if (statuscode == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());// http回应结果
				if(strResult == null){
					LOG.e(TAG, "http post result is null");
				}else{
					// Only POST does this: the body is trimmed and every &quot; entity becomes a
					// plain double quote.
					strResult = strResult.trim().replace("&quot;","\"");
				}
			}else{
				LOG.e(TAG, "http post back error errorid:"+statuscode);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LOG.e(TAG, "UnsupportedEncodingException ........");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			LOG.e(TAG, "ClientProtocolException ........");
		} catch (IOException e) {
			e.printStackTrace();
			LOG.e(TAG, "IOException ........");
		}finally{
			httpclient.getConnectionManager().shutdown();
		}
		return strResult;
	}
	
	/**
	 * Http.GET
	 * @param url  String
	 * @return
	 */
	public static String GET(String url) {
		// Returns the raw body on 200, with no trimming or &quot; replacement, unlike POST.
		if(url == null){
			LOG.e(TAG, "GET find url is null");
			return null;
		}
		LOG.e(TAG, url);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.setParams(httpParameters);
		HttpGet httpget = new HttpGet(url);
		httpget.setHeader("User-Agent", HEAD);
		String strResult = null;
		try {
			HttpResponse httpResponse = httpclient.execute(httpget);
			int statuscode = httpResponse.getStatusLine().getStatusCode();
			if (statuscode == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());// http回应结果
			}else{
				LOG.e(TAG, "http get back error errorid:"+statuscode);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			LOG.e(TAG, "ClientProtocolException ........");
		} catch (IOException e) {
			e.printStackTrace();
			LOG.e(TAG, "IOException ........");
		}finally{
			httpclient.getConnectionManager().shutdown();
		}
		return strResult;
	}
	
	/**
	 * Http.GET
	 * @param url  String
	 * @param params
	 * Map<String,String>
	 * @return
	 */
	public static String GET(String url, Map<String, String> params) {
		// A null or empty map leaves url unchanged.
		if (params != null && params.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("?");
			try {
				boolean isfirst = true;
				// Entries follow the map's iteration order, and entries with a null value are
				// skipped entirely; isfirst keeps the first written pair free of a leading "&".
				// For a map that iterates a="1", b=null, c="x y", the suffix is ?a=1&c=x+y. Keys
				// are appended without encoding.
				for (String key : params.keySet()) {
					String value = params.get(key);
					if(value != null){
						if (isfirst) {
							sb.append(key + "=" + URLEncoder.encode(params.get(key), "UTF-8"));
							isfirst = false;
						} else {
							sb.append("&" + key + "=" + URLEncoder.encode(params.get(key), "UTF-8"));
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				// An encoding failure returns null without sending any request.
				return null;
			}
			// sb always starts with "?", so url is expected to carry no query string of its own.
			url = url + sb.toString();
		}
		return GET(url);
	}
	/**
	 * Http.POST
	 * @param url
	 * @param params
	 * @return
	 */
	public static String POST(String url, Map<String, String> params) {
		// The 5 is only the initial capacity. A null map gives an empty list and so an empty form
		// body. Null values are kept as pairs here, unlike in the GET overload.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(5);
		if (params != null) {
			for (String key : params.keySet()) {
				nvps.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		return POST(url, nvps);
	}
	
	  /**
     * android上传文件到服务器
     * 当上传项有一项为文件时需要用到
     * @param actionUrl
     */
    public static String post(String actionUrl, List<File> files, String fileservername, Map<String,String> params) throws IOException {
    	// Appends params to the url as a query string, writes each file as one multipart part,
    	// then reads the whole response. Any exception is caught below and turns into a null
    	// return.
    	try {
    		String BOUNDARY = "------------------------7dc2fd5c0894"; // 定义数据分隔线
    		if (params != null && params.size() > 0) {
    			StringBuilder sb = new StringBuilder();
    			sb.append("?");
    			boolean isfirst = true;
    			// Unlike the GET overload, null values are not skipped, and the one-argument
    			// encode uses the platform default charset. A null value makes encode throw, and
    			// the outer catch then returns null.
    			for (String key : params.keySet()) {
    				if (isfirst) {
    					sb.append(key + "=" + URLEncoder.encode(params.get(key)));
    					isfirst = false;
    				} else {
    					LOG.e(TAG, key);
    					sb.append("&" + key + "=" + URLEncoder.encode(params.get(key)));
    				}
    			}
    			actionUrl = actionUrl + sb.toString();
    		}
    		StringBuilder endData = new StringBuilder();
    		
    		// Closing delimiter, written once after the last part: "--", boundary, "--", CRLF. The
    		// CRLF that ends each file begins it.
    		endData.append("--").append(BOUNDARY).append("--\r\n");
    		byte[] end_data = endData.toString().getBytes();
    		LOG.e(TAG, actionUrl);
    		URL url = new URL(actionUrl);
    		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    		conn.setDoOutput(true);// 是否输出参数
    		conn.setDoInput(true);
    		conn.setUseCaches(false);
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("connection", "Keep-Alive");
    		conn.setRequestProperty("user-agent", "Mozilla/5.0 (Linux; U; Android 2.1)");
    		conn.setRequestProperty("Charsert", "UTF-8");
    		 
    		// This boundary must match the one written before each part, where the body adds the
    		// leading "--".
    		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+ BOUNDARY);
    		// 上传文件
    		byte[] bufferOut;
    		StringBuilder sb;
    		OutputStream out = new DataOutputStream(conn.getOutputStream());
    		// Each part is "--" and the boundary, a CRLF, a Content-Disposition line that names
    		// the field fileservername and gives the file's own name, a fixed image content type,
    		// a blank line, and then the raw bytes. All files share the same field name.
    		for(File file : files){ 
    			sb = new StringBuilder();
    			sb.append("--"); 
    			sb.append(BOUNDARY); 
    			sb.append("\r\n");
    			sb.append("Content-Disposition: form-data;name=\""+fileservername+"\";filename=\"" + file.getName() + "\"\r\n");
    			sb.append("Content-Type:image/pjpeg\r\n\r\n");
    			out.write(sb.toString().getBytes());
    			DataInputStream in = new DataInputStream(
    					new FileInputStream(file));
    			bufferOut = new byte[1024];
    			int bytes = 0;
    			// Copies in chunks of up to 1024 bytes until read returns -1 at end of file.
    			while ((bytes = in.read(bufferOut)) != -1) {
    				out.write(bufferOut, 0, bytes);
    			} 
    			out.write("\r\n".getBytes());// 多个文件时，二个文件之间加入这个
    			in.close(); 
    		} 
    		// Closing delimiter after all parts; with an empty files list the body holds only
    		// this.
    		out.write(end_data);
    		out.flush();
    		out.close();
    		// 读取返回数据
    		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    		sb = new StringBuilder();
    		String line = null;
    		// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
    		while ((line = reader.readLine()) != null) {
    			sb.append(line);
    		}
    		reader.close();
    		conn.disconnect();
    		line = sb.toString();
    		LOG.e(TAG, line);
    		return line;
    	} catch (Exception e) {
    		System.out.println("发送POST请求出现异常！" + e);
    		e.printStackTrace();
    	}
    	return null;
    }
    
}
