/*
 * Sends form-encoded HTTP requests through HttpURLConnection and wraps each reply in an
 * HttpResponse. request logs the target, opens a connection via openConnection, writes the body
 * built by encodeParams, and loops until a 200 arrives, retrying server errors and IO failures
 * after a fixed pause. Retry count, pause and default timeouts are read from AppConfig once, when
 * the class loads, and every call shares them.
 */
package com.meltavik.scenemanager.model;

import com.meltavik.exception.AppException;
import com.meltavik.scenemanager.AppConfig;
import com.meltavik.scenemanager.tool.HttpUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Http client wrapper.
 */
public class HttpClient {
	private static int maxRetries = AppConfig.getRetryCount();
	private static int connectTimeout = AppConfig.getConnectionTimeout();
	private static int readTimeout = AppConfig.getReadTimeout();
	private static final boolean debug = AppConfig.isDebug();
	/**
	 * The configured seconds become milliseconds here, so a setting of 5 gives a 5000 ms sleep
	 * between attempts.
	 */
	private static int retryDelay = AppConfig.getRetryIntervalSecs() * 1000; // msecs
	
	/**
	 * 以POST方式提交请求，参数为空时返回null
	 */
	public static HttpResponse requestPost(String url,PostParameter[] postData) throws AppException {
		// A null array sends nothing and returns null, while an empty array still posts an empty
		// body.
		return null != postData ? request(url,postData, "POST") : null;
	}

	/**
	 * 发送请求，服务端错误(5xx)或IO异常时按配置重试
	 */
	public static HttpResponse request(String url,PostParameter[] postData, String method) throws AppException {
		
		//拼接用于日志输出的请求地址
		StringBuilder sb = new StringBuilder(url);
		sb.append("?");
		if (postData != null) for (PostParameter postParameter : postData) {
			sb.append(postParameter.name+"="+postParameter.value+"&");
		}
		String logUrl = sb.toString();
		
		HttpUtil.logMessage("Url:", postData!=null&&postData.length>0?logUrl.substring(0, logUrl.length()-1):logUrl);
		
		HttpURLConnection con;
		
		HttpResponse res = null;
		
		// Attempts run from 0 to maxRetries inclusive, so maxRetries 2 allows three tries. A
		// negative count skips the loop and returns null.
		for (int retry = 0; retry <= maxRetries; retry++) {
			int responseCode = -1;
			try {
				con = openConnection(url);
				if (con == null) throw new IOException("cannot open " + url);
				con.setDoInput(true);
				// These fixed values, 6 s to connect and 30 s to read, replace the configured
				// timeouts that openConnection just set.
				con.setConnectTimeout(6 * 1000);
				con.setReadTimeout(30 * 1000);
				
				prepareConnection(url,postData, con, method);
				
				// Any non-null parameter array forces POST, whatever method was passed.
				if (postData != null || "POST".equals(method)) {
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
					
					con.setDoOutput(true);
					
					//拼接请求参数
					String enHttpParams = "";
					if(null != postData){
						enHttpParams = encodeParams(postData);
					}
					//将编码转为utf-8格式
					byte[] bytes = enHttpParams.getBytes("UTF-8");//设置请求编码格式
					con.setRequestProperty("Content-Length",Integer.toString(bytes.length));
					
					OutputStream out = null;
					try {
						out = con.getOutputStream();
						out.write(bytes);
						out.flush();
					} finally {
						try {
							out.close();
						} catch (Exception e) {
						}
					}
				} else {
					if ("DELETE".equals(method)) {
						con.setRequestMethod("DELETE");
					} else {
						con.setRequestMethod("GET");
					}
				}
				// The HttpResponse constructor asks for the response code itself, which sends the
				// request, so the status is known before getResponseCode is called here.
				res = new HttpResponse(con);
				responseCode = con.getResponseCode();
				
				if (debug) {
					Map<String, List<String>> headers = con.getHeaderFields();
					for (String key : headers.keySet()) {
						for (String value : headers.get(key)) {
							if (key != null) {
								logDebug(key + ": " + value);
							} else {
								logDebug(value);
							}
						}
					}
				}
				// A 200 ends the loop. Any other status below 500 throws at once with the body. A
				// 5xx status is retried until the last attempt, where it throws too.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					break;
				} else if (responseCode < 500 || retry == maxRetries) {
					throw new AppException(describeStatus(responseCode) + "\n" + res.getBody(), responseCode);
				}
			} catch (IOException ioe) {
				// IO failures, including a null connection, are retried. Only the last one becomes
				// an AppException, carrying the status or -1 if none was read.
				if (retry == maxRetries) {
					throw new AppException(ioe.getMessage(), ioe, responseCode);
				}
			}
			// Only retriable outcomes reach this pause. In debug mode the previous body is read
			// first, which closes its stream and disconnects.
			try {
				if (debug)
					if (res != null)
						res.getBody();
				logDebug("Sleeping " + retryDelay + " millisecs for next retry.");
				Thread.sleep(retryDelay);
			} catch (InterruptedException ignore) {
			}
		}
		return res;
	}
	
	private static String describeStatus(int statusCode) {
		String text = null;
		// The result is "code:text". Codes without a case get empty text, so 418 yields "418:".
		switch (statusCode) {
			case 400:
				text = "The request was invalid.  An accompanying error message will explain why. This is the status code will be returned during rate limiting.";
				break;
			case 304:
				break;
			case 401:
				text = "Authentication credentials were missing or incorrect.";
				break;
			case 403:
				text = "The request is understood, but it has been refused.  An accompanying error message will explain why.";
				break;
			case 404:
				text = "The URI requested is invalid or the resource requested, such as a user, does not exists.";
				break;
			case 406:
				text = "Returned by the Search API when an invalid format is specified in the request.";
				break;
			case 500:
				text = "Something is broken.  Please post to the group so the Tming  team can investigate.";
				break;
			case 502:
				text = "Tming is down or being upgraded.";
				break;
			case 503:
				text = "Service Unavailable: The Tming servers are up, but overloaded with requests. Try again later. The search and trend methods use this to indicate when you are being rate limited.";
				break;
			default:
				text = "";
		}
		return statusCode + ":" + text;
	}
	
	//生成post提交字符串
	public static String encodeParams(PostParameter params[]) {
		if (params != null) {
			StringBuffer buf = new StringBuffer();
			for (int j = 0; j < params.length; j++) {
				HttpUtil.logMessage("httpParams:", params[j].toString());
				// Parameters with a null name or value are left out. Both parts are UTF-8
				// URL-encoded, so "a b" with "x&y" becomes "a+b=x%26y".
				if (params[j].name != null && params[j].value != null) {
					if (j != 0) {
						buf.append("&");
					}
					try {
						buf.append(URLEncoder.encode(params[j].name, "UTF-8")).append("=").append(URLEncoder.encode(params[j].value, "UTF-8"));
					} catch (UnsupportedEncodingException neverHappen) {
					}
				}
			}
			return buf.toString();
		} else {
			return "";
		}
	}
	//打开连接
	public static HttpURLConnection openConnection(String url) {
		HttpURLConnection con = null;
		
		try {
			// A malformed URL or a failure to open is printed and returns null, which request
			// turns into a retriable IOException. Only positive configured timeouts are applied.
			con = (HttpURLConnection) new URL(url).openConnection();
			
			if (connectTimeout > 0)
				con.setConnectTimeout(connectTimeout);
			if (readTimeout > 0)
				con.setReadTimeout(readTimeout);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return con;
	}
	
	private static void prepareConnection(String url,PostParameter[] postData, HttpURLConnection con, String method) {

	}
	
	private static void logDebug(String message) {
		if (debug) {
			System.out.println("[" + new Date() + "]" + message);
		}
	}
}
