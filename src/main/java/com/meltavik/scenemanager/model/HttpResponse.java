/*
 * Holds one HTTP reply and reads its body at most once. The constructor picks the error stream or
 * the input stream and unzips gzip content. getBody drains the stream into a cached string, closes
 * it and disconnects. After that, getStream refuses, and getJson and toString use the cached text.
 */
package com.meltavik.scenemanager.model;

import com.meltavik.exception.AppException;
import com.meltavik.scenemanager.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * 封装Http请求的返回信息
 * 
 */
public class HttpResponse {
	
	private int statusCode;
	private Document document = null;
	private HttpURLConnection connection;
	private InputStream stream;
	private String responseString = null;
	private boolean consumed = false;
	private static final boolean debug = AppConfig.isDebug();
	private static Pattern pattern = Pattern.compile("&#([0-9]{3,5});");
	
	public HttpResponse(HttpURLConnection con) throws IOException {
		this.connection = con;
		this.statusCode = con.getResponseCode();
		// getErrorStream is null for a successful reply, and only in that case is the normal input
		// stream used.
		this.stream = con.getErrorStream();
		if (this.stream == null) {
			this.stream =  con.getInputStream();
		}
		if (this.stream!=null && "gzip".equals(con.getContentEncoding())) {
			// the response is gzipped
			this.stream = new GZIPInputStream(this.stream);
		}
	}
	
	public HttpResponse() {
		
	}
	
	private void logDebug(String message) {
		if (debug) {
			System.out.println("[" + new Date() + "]" + message);
		}
	}

	/**
	 * Returns the response stream.
	 * This method cannot be called after the body has been read by getBody().
	 * 
	 * @return response body stream
	 * @see #getBody()
	 */
	public InputStream getStream() {
		// Once getBody has run, the stream is closed, so handing it out again is refused.
		if (consumed) {
			throw new IllegalStateException("Stream has already been consumed.");
		}
		return stream;
	}
	
	/**
	 * The second getBody call returns the cached string. Text that is not a JSON object yields
	 * null rather than an exception.
	 */
	public JSONObject getJson() throws AppException {
		JSONObject json = null;
		try {
			logDebug("json::"+getBody());
			json = new JSONObject(getBody());
		} catch (JSONException e) {
		}
		return json;
	}
	
	 /**
	 * Returns the response body as string.
	 * 
	 * @return response body
	 */
	public String getBody() throws AppException {
		BufferedReader br;
		logDebug(this.responseString);
		// Only the first call reads. Later calls return the cached string. Lines are rejoined with
		// "\n", so "a\r\nb" becomes "a\nb\n".
		if (null == this.responseString) {
			try {
				InputStream stream = getStream();
				if (null == stream) {
					return null;
				}
				
				br = new BufferedReader(new InputStreamReader(stream,"UTF-8"), 2048);
				StringBuffer buf = new StringBuffer();
				String line;
				while (null != (line = br.readLine())) {
					buf.append(line).append("\n");
				}
				this.responseString = buf.toString();
				logDebug(this.responseString);
				stream.close();
				connection.disconnect();
				consumed = true;
			} catch (NullPointerException npe) {
				throw new AppException(npe.getMessage(), npe);
			} catch (IOException ioe) {
				throw new AppException(ioe.getMessage(), ioe);
			} finally {
				// A read that fails still releases the stream and the connection.
				if (!consumed && this.stream != null) {
					try {
						this.stream.close();
					} catch (IOException e) {
					}
					connection.disconnect();
				}
			}
		}
		return responseString;
	}

	 /**
	  * This is null until getBody has read the body. It never reads the stream itself.
	  */
	 public String getCachedBody() {
	        return responseString;
	    }

	@Override
	public String toString() {
		// Once the body has been read, the text itself is returned instead of the field summary.
		if (responseString!=null) {
			return responseString;
		}
		return "Response{" +
		"statusCode=" + statusCode +
		", response=" + document +
		", responseString='" + responseString + '\'' +
		", is=" + stream +
		", con=" + connection +
		'}';
	}
}
