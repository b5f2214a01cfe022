/*
 * Tests the app's HTTP client and its scene-list parsing against a loopback HttpServer that each
 * test starts fresh. Each test queues canned answers. The server hands them out in order by its
 * hit counter, repeats the last one once the list runs out, and keeps the latest request body in
 * posted so the form encoding can be checked. HttpClient's retry settings are static, so start
 * swaps in two retries through reflection. stop puts the old values back and clears the api_url
 * property that the parsing test sets.
 */
package com.meltavik.scenemanager.model;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;

import com.meltavik.exception.AppException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpClient, HttpResponse and SceneApi's parsing, against canned answers (status, encoding, body) in turn; the image holder. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

	HttpServer http;
	String url;
	/**
	 * Each entry is {status, Content-Encoding or null, body bytes}, added by answer.
	 */
	final List<Object[]> answers = new ArrayList<>();
	/**
	 * Counts every request the server receives; tests read it to tell how many tries the client
	 * made.
	 */
	final AtomicInteger hits = new AtomicInteger();
	/**
	 * Written on the server's thread and read on the test's thread, hence volatile.
	 */
	volatile String posted;
	Object retries, delay;

	@Before
	public void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			posted = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			// Clamping to the last index lets one answer serve every retry, so a single 503
			// answers all three tries.
			Object[] a = answers.get(Math.min(hits.getAndIncrement(), answers.size() - 1));
			byte[] body = (byte[]) a[2];
			if (a[1] != null) ex.getResponseHeaders().set("Content-Encoding", (String) a[1]);
			ex.sendResponseHeaders((Integer) a[0], body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/SceneServer/";
		// Two retries mean three requests in all before a failure, the count that expectFailure
		// checks for 5xx answers.
		retries = set("maxRetries", 2);
		delay = set("retryDelay", 0);
	}

	@After
	public void stop() throws Exception {
		http.stop(0);
		set("maxRetries", retries);
		set("retryDelay", delay);
		System.clearProperty("api_url");
	}

	/**
	 * Swaps a private static field of HttpClient by reflection and returns the former value so
	 * stop can restore it.
	 */
	static Object set(String name, Object value) throws Exception {
		Field f = HttpClient.class.getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, value);
		return old;
	}

	void answer(int status, String encoding, byte[] body) {
		answers.add(new Object[] { status, encoding, body });
	}

	static byte[] gzip(String s) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (GZIPOutputStream z = new GZIPOutputStream(b)) {
			z.write(s.getBytes(UTF_8));
		}
		return b.toByteArray();
	}

	/**
	 * The null-valued "skip" parameter and the space inside the Chinese name test how the form
	 * body is built.
	 */
	String post() throws AppException {
		return HttpClient.requestPost(url, new PostParameter[] { new PostParameter("name", "中 文"),
				new PostParameter("skip", (String) null), new PostParameter("n", 3) }).getBody();
	}

	/**
	 * Checks that the post fails with a message starting with the given text and that the server
	 * saw that many requests in all, counting earlier calls in the same test.
	 */
	void expectFailure(String message, int requests) {
		try {
			post();
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
		assertEquals(requests, hits.get());
	}

	/** 200 passes with its (gzipped) body; a status under 500 fails at once with "code:text" and the error body. */
	@Test
	public void okGzipAndClientErrors() throws Exception {
		// Null parameters give null. The 404 check below counts 3 hits for two posts and one
		// failure, so this call sent no request.
		assertNull(HttpClient.requestPost(url, null));
		answer(200, null, "好".getBytes(UTF_8));
		answer(200, "gzip", gzip("压缩"));
		answer(404, null, "missing".getBytes(UTF_8));
		assertEquals("好\n", post());
		// The null parameter is left out, the UTF-8 characters are percent-encoded and the space
		// becomes '+'.
		assertEquals("name=%E4%B8%AD+%E6%96%87&n=3", posted);
		assertEquals("压缩\n", post());
		// This is the third hit: the 404 is not retried, so the count rises by one only.
		expectFailure("404:The URI requested is invalid or the resource requested, such as a user, does not exists.\nmissing\n", 3);

		// Both are reset so the GET below gets the fresh answer as hit 0.
		answers.clear();
		hits.set(0);
		answer(200, null, "取".getBytes(UTF_8));
		assertEquals("取\n", HttpClient.request(url, null, "GET").getBody()); // a GET without parameters
	}

	/** An image's holder goes whole through a Bundle that is written out, as between processes. */
	@Test
	public void bitmapHolderInParcel() {
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(1, 1, Color.RED);
		Bundle b = new Bundle();
		b.putSerializable("image", new BitmapHolder(bitmap));
		Parcel p = Parcel.obtain();
		b.writeToParcel(p, 0);
		// Rewinds the parcel so readBundle starts at the data just written.
		p.setDataPosition(0);
		Bundle read = p.readBundle(getClass().getClassLoader());
		assertTrue(bitmap.sameAs(((BitmapHolder) read.getSerializable("image")).bitmap));
	}

	/** 5xx and IO errors (here a body that is not gzip) are retried up to maxRetries, then fail. */
	@Test
	public void serverAndIoErrorsRetried() throws Exception {
		answer(503, null, "busy".getBytes(UTF_8));
		// One first try plus two retries, all answered by the same 503.
		expectFailure("503:Service Unavailable", 3);

		answers.clear();
		hits.set(0);
		answer(500, null, "x".getBytes(UTF_8));
		answer(200, null, "ok".getBytes(UTF_8));
		// The 500 is retried once, and the clamped list then hands out the 200, giving 2 hits.
		assertEquals("ok\n", post());
		assertEquals(2, hits.get());

		answers.clear();
		hits.set(0);
		// The header claims gzip but the body is plain text, so decoding fails with a
		// ZipException, which is retried like a 5xx.
		answer(200, "gzip", "plain".getBytes(UTF_8));
		try {
			post();
			fail();
		} catch (AppException e) {
			assertTrue(e.getCause() instanceof ZipException);
		}
		assertEquals(3, hits.get());
	}

	/**
	 * Closes a record: two rings, then the record's own closing brace.
	 */
	static final String RINGS = ",\"rings\":[{\"ringName\":\"A\",\"ringSysId\":\"1\"},{\"ringName\":\"B\",\"ringSysId\":\"2\"}]}";

	static String scenes(SceneInfo s) {
		return s.sceneId + " " + s.sceneName + " " + s.icon + " " + s.smallIcon + " " + s.middleIcon + " " + s.rings + " " + s.mode;
	}

	/** Records as an array or as text, the icon fallbacks, "name=id|" rings; one bad record discards the list. */
	@Test
	public void sceneListParsing() throws Exception {
		// Points SceneApi at the test server; stop clears the property.
		System.setProperty("api_url", url);
		answer(200, null, ("{\"records\":[{\"scene\":1,\"scenename\":\"会议\",\"icon\":\"i1\"" + RINGS
				+ ",{\"scene\":2,\"scenename\":\"开车\",\"icon\":\"i2\",\"smallIcon\":\"s2\",\"rings\":[]}"
				+ ",{\"scene\":3,\"scenename\":\"睡觉\",\"icon\":\"i3\",\"smallIcon\":\"s3\",\"middleIcon\":\"m3\"" + RINGS + "]}").getBytes(UTF_8));
		List list = new SceneApi().getSceneList(0);
		assertTrue(posted.endsWith("&opr=1&default=0"));
		assertEquals(3, list.size());
		// Record 1 has only icon, so the small and middle icons fall back to it. Its rings become
		// "A=1|B=2|", and mode is the 0 passed to getSceneList.
		assertEquals("1 会议 i1 i1 i1 A=1|B=2| 0", scenes((SceneInfo) list.get(0)));
		// Record 2 lacks middleIcon, which falls back to smallIcon "s2"; its empty ring array
		// gives an empty string.
		assertEquals("2 开车 i2 s2 s2  0", scenes((SceneInfo) list.get(1)));
		assertEquals("3 睡觉 i3 s3 m3 A=1|B=2| 0", scenes((SceneInfo) list.get(2)));

		answers.clear();
		// Here records is a string holding the JSON array, and it is parsed the same way.
		answer(200, null, "{\"records\":\"[{\\\"scene\\\":4,\\\"scenename\\\":\\\"x\\\",\\\"icon\\\":\\\"i\\\",\\\"rings\\\":[]}]\"}".getBytes(UTF_8));
		list = new SceneApi().getSceneList(1);
		assertEquals("4 x i i i  1", scenes((SceneInfo) list.get(0)));

		answers.clear();
		answer(200, null, ("{\"records\":[{\"scene\":1,\"scenename\":\"会议\",\"icon\":\"i1\"" + RINGS
				+ ",{\"scene\":5,\"scenename\":\"x\",\"icon\":\"i\"}]}").getBytes(UTF_8));
		// Record 5 has no rings, so the whole list comes back null instead of that one record
		// being dropped.
		assertNull(new SceneApi().getSceneList(0));
	}
}
