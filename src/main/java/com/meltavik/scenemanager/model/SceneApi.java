/*
 * Calls a remote scene and ringtone service over HttpClient. Most methods build a POST form
 * holding the API key and an "opr" code, send it through execute to baseUrl plus an endpoint name,
 * and pick fields out of the JSON reply. Network errors, HTTP errors and missing JSON keys are
 * logged and turned into a null result. isRingtoneSet differs: it throws when no response arrives.
 */
package com.meltavik.scenemanager.model;

import com.meltavik.exception.AppException;
import com.meltavik.scenemanager.AppConfig;
import com.meltavik.scenemanager.tool.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneApi {

	/**
	 * Read per instance from AppConfig. Endpoint names such as "user" are appended with no
	 * separator.
	 */
	private String baseUrl;
	private static final String apiKey = AppConfig.getApiKey();
	
	public SceneApi() {
		baseUrl = AppConfig.getApiUrl();
	}
	
	public HttpResponse execute(String url,PostParameter[] postData){
		HttpResponse response = null;
		try {
			// requestPost throws AppException for a non-200 status, and in that case the null
			// response is returned. Otherwise getBody reads and caches the body here. This is what
			// lets later getJson and getCachedBody calls work after the stream is closed.
			response = HttpClient.requestPost(url,postData);
			HttpUtil.logMessage("SceneHttp", response.getBody());
		} catch (AppException e) {
			HttpUtil.logMessage("SceneHttp", e.getMessage());
		}
		return response;
	}
	
	
	/**
	 * 根据imsi查询用户状态
	 */
	public String queryUserByImsi(String imsi){
		
		String ringUrl = baseUrl + "user";
		
		PostParameter[] postData = {
				
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "1"),
				new PostParameter("imsi",imsi)
		};
		
		HttpResponse response = execute(ringUrl, postData);
		
		String status = null;//用户确认状态
		
		if(response != null){
			try {
				HttpUtil.logMessage("SceneHttp", response.getBody());
				JSONObject json = response.getJson();
				// org.json's getString throws when the key is missing, so an absent "response"
				// lands in the catch and the method returns null.
				if(json != null && json.getString("response") != null){
					status = json.getString("response");
				}
			} catch (Exception e) {
				e.printStackTrace();
				HttpUtil.logMessage("SceneHttp", e.getMessage());
			}
		}
		
		return status;
		
	}
	
	
	/**
	 * 保存场景
	 */
	public String saveScene(String number,String startTime,String endTime,int mode1,int mode2,String ringId1,String ringId2){
		
		String sceneUrl = baseUrl + "scene";
		
		// A null ring id is left out of the form by encodeParams rather than sent empty.
		PostParameter[] postData = {
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "3"),
				new PostParameter("number",number),
				new PostParameter("waitstart",startTime),
				new PostParameter("waitend",endTime),
				new PostParameter("ringid1",ringId1),
				new PostParameter("ringid2",ringId2),
				new PostParameter("mode1",mode1),
				new PostParameter("mode2",mode2)
		};
		
		HttpResponse response = execute(sceneUrl, postData);
		
		String info = null;//保存状态
		
		if(response != null){
			
			try {
				
				JSONObject json = response.getJson();
				
				// Returns the server's "info" text. The result is null when the key is absent, the
				// reply is not JSON, or the request failed.
				if(json != null && json.has("info")){
					info = json.getString("info");
				}
			
			} catch (Exception e) {
				HttpUtil.logMessage("SceneHttp", e.getMessage());
			}
			
		}
		return info;
	}	
	
	/**
	 * 查询场景列表
	 */
	public List getSceneList(int sceneType) {
		
		String sceneUrl = baseUrl + "scene";
		
		PostParameter[] postData = {
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "1"),
				new PostParameter("default",sceneType)
		};
		
		HttpResponse response = execute(sceneUrl, postData);
		
		ArrayList<SceneInfo> list = null;
		
		if(response != null){
			try {
				JSONObject json = response.getJson();
				// The "records" value is fetched as text and parsed again as an array. An empty
				// array gives an empty list, while an unusable reply gives null.
				if(json != null && json.getString("records") != null){
					JSONArray array = new JSONArray(json.getString("records"));
					list = new ArrayList<SceneInfo>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						int scene = object.getInt("scene");
						String sceneName = object.getString("scenename");
						String icon = object.getString("icon");

						// Missing icon sizes fall back down a chain: no smallIcon uses icon, and
						// no middleIcon uses smallIcon. With both absent, all three are icon.
						String smallIcon = object.has("smallIcon")?object.getString("smallIcon"):icon;
						String middleIcon = object.has("middleIcon")?object.getString("middleIcon"):smallIcon;
						
						StringBuffer sb = new StringBuffer();
						JSONArray ringsArray = object.getJSONArray("rings");
						// Rings are flattened into name=id pairs, each closed by "|", so rings A/1
						// and B/2 give "A=1|B=2|".
						for (int j = 0; j < ringsArray.length(); j++) {
							JSONObject object2 = ringsArray.getJSONObject(j);
							sb.append(object2.getString("ringName")+"=");
							sb.append(object2.getString("ringSysId"));
							sb.append("|");
						}
						list.add(new SceneInfo(scene,icon,smallIcon,middleIcon,sb.toString(),sceneName,sceneType));
					}
				}
			} catch (Exception e) {
				HttpUtil.logMessage("SceneHttp", e.getMessage());
				// One bad record discards the whole list rather than returning the scenes parsed
				// so far.
				list = null;
			}
		}
		return list;
	}


	/**
	 * 通过网络获取最新的应用版本信息
	 */
	public String[] getVersionInfo() {
		
		String sceneUrl = baseUrl + "version";
		
		PostParameter[] postData = {
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "1")
		};
		
		HttpResponse response = execute(sceneUrl, postData);
		
		String[] data = null;
		
		if(response != null){
			try {
				JSONObject json = response.getJson();
				if(json != null && json.getString("records") != null){
					JSONArray array = new JSONArray(json.getString("records"));
					// Only the first record is read. The slots hold versionCode, versionName,
					// updateDesc, downloadUrl (null when absent) and forceUpdate, which defaults
					// to "0". An empty array throws and yields null.
					data = new String[5];
					data[0] = array.getJSONObject(0).getString("versionCode");
					data[1] = array.getJSONObject(0).getString("versionName");
					data[2] = array.getJSONObject(0).getString("updateDesc");
					if(array.getJSONObject(0).has("downloadUrl")){
						data[3] = array.getJSONObject(0).getString("downloadUrl");
					}
					if(array.getJSONObject(0).has("forceUpdate")){
						data[4] = array.getJSONObject(0).getString("forceUpdate");
					}else{
						data[4] = "0";
					}
					
				}
			} catch (Exception e) {
				HttpUtil.logMessage("SceneHttp", e.getMessage());
				data = null;
			}
		}
		return data;
	}

	/**
	 * 彩铃状态值查询
	 */
	public String[] checkRingtone(String number,String ringSysId) {

		String sceneUrl = baseUrl + "ringtone";
		
		PostParameter[] postData = {
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "2"),
				new PostParameter("number",number),
				new PostParameter("code",ringSysId)
		};
		
		HttpResponse response = execute(sceneUrl, postData);
		
		String[] data = null;
		
		if(response != null){
			try {
				JSONObject json = response.getJson();
				// Returns {code, desc} only when both keys are present; otherwise the result is
				// null.
				if(json != null && json.has("code") && json.has("desc")){
					data = new String[]{json.getString("code"),json.getString("desc")};
				}
			} catch (Exception e) {
				HttpUtil.logMessage("SceneHttp", e.getMessage());
			}
		}
		
		return data;
	}

	/**
	 * 取消指定的铃音
	 */
	public String[] cancelRingtone(String number, String ringId ,String code) {

		String sceneUrl = baseUrl + "ringtone";
		
		PostParameter[] postData = {
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "6"),
				new PostParameter("number",number),
				new PostParameter("code",code),
				new PostParameter("ringid",ringId)
		};
		
		HttpResponse response = execute(sceneUrl, postData);
		
		String[] data = null;
		
		if(response != null){
			try {
				JSONObject json = response.getJson();
				if(json != null && json.has("code") && json.has("desc")){
					// A "404" code is returned as null, the same as a failed request, so callers
					// cannot tell the two apart.
					if(!"404".equals(json.getString("code"))){
						data = new String[]{json.getString("code"),json.getString("desc")};
					}
				}
			} catch (Exception e) {
				HttpUtil.logMessage("SceneHttp", e.getMessage());
			}
		}
		return data;
	}

	/**
	 * 根据手机号查询用户状态
	 */
	public String queryUserByNumber(String number) {
		String ringUrl = baseUrl + "user";
		
		PostParameter[] postData = {
				
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "2"),
				new PostParameter("number",number)
		};
		
		HttpResponse response = execute(ringUrl, postData);
		
		String status = null;//用户确认状态
		
		if(response != null){
			try {
				JSONObject json = response.getJson();
				// Parsing matches queryUserByImsi, but the number is sent with opr 2 instead of
				// the imsi.
				if(json != null && json.getString("response") != null){
					status = json.getString("response");
				}
			} catch (Exception e) {
				HttpUtil.logMessage("SceneHttp", e.getMessage());
			}
		}
		
		return status;
	}

	/**
	 * 判断当前铃音是否设置成功
	 */
	public boolean isRingtoneSet(String number,String ringSysId) {
		try {
			boolean flag = false;
			
			String sceneUrl = baseUrl + "ringtone";
			
			PostParameter[] postData = {
					new PostParameter("apikey", apiKey),
					new PostParameter("opr", "7"),
					new PostParameter("number",number),
					new PostParameter("ringid",ringSysId)
			};
			
			HttpResponse response = execute(sceneUrl, postData);
			
			if(response != null){
				
				JSONObject json = response.getJson();
				// True only when the "response" value reads "200". A JSON reply without that key,
				// or a non-JSON reply, gives false.
				if(json != null && json.has("response"))
					flag = json.getString("response").equals("200");
				
			}else{
				// A missing response is the one case that reaches the caller as an exception
				// rather than as false.
				throw new Exception("no respone");
			}
			
			return flag;
		} catch (Throwable t) {
			// 受检异常不经声明直接抛给调用者
			throw sneakyThrow(t);
		}
		
	}

	/**
	 * 获取客户端更新信息
	 */
	public String[] getLatestVersion() {
		String sceneUrl = baseUrl + "version";
		
		PostParameter[] postData = {
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "2")
		};
		
		HttpResponse response = execute(sceneUrl, postData);
		
		String[] data = null;
		if(response != null){
			try {
				JSONObject json = response.getJson();
				if(json != null && json.has("records")){
					JSONArray jsonArray = json.getJSONArray("records");
					// Only the first record is used. The result is {updateTime,
					// sceneVersionStatus, sceneVersionId}, or null when a key is missing or the
					// array is empty.
					JSONObject object = jsonArray.getJSONObject(0);
					data = new String[]{object.getString("updateTime"),object.getString("sceneVersionStatus"),object.getString("sceneVersionId")};
				}
			} catch (Exception e) {
				HttpUtil.logMessage("SceneHttp", e.getMessage());
			}
		}
		return data;
	}

	/**
	 * 根据手机号，查询铃音
	 */
	public String[] getRingtoneInfo(String number) {
		
		String sceneUrl = baseUrl + "ringtone";
		
		PostParameter[] postData = {
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "1"),
				new PostParameter("number",number)
		};
		
		HttpResponse response = execute(sceneUrl, postData);
		
		String[] data = null;
		
		if(response != null){
			try {
				JSONObject json = response.getJson();
				// Returns the same {code, desc} pair as checkRingtone, queried with opr 1 by
				// number alone.
				if(json != null && json.has("code") && json.has("desc")){
					data = new String[]{json.getString("code"),json.getString("desc")};
				}
			} catch (Exception e) {
				HttpUtil.logMessage("SceneHttp", e.getMessage());
			}
		}
		
		return data;
	}
	
	/**
	 * The ring id goes out as "imsi". A null JSON body ends in the catch and returns null.
	 */
	public String[] queryRingBox(String number,String ringId) {
		String ringUrl = baseUrl + "ringBox";
		
		PostParameter[] postData = {
				
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "2"),
				new PostParameter("number",number),
				new PostParameter("imsi", ringId)
		};
		
		HttpResponse response = execute(ringUrl, postData);

		if(response != null){
			try {
				JSONObject json = response.getJson();
				if(json.has("code") && json.has("response")){
					return new String[]{json.getString("code"),json.getString("response")};
				}
			} catch (Exception e) {
				// The exception itself goes to logError, not just its message as in most methods
				// here.
				HttpUtil.logError("SceneHttp", e);
			}
		}
		
		return null;
	}

	public String verifyOrder(String orderId, String checkCode) {
		String ringUrl = baseUrl + "ringBox";
		
		PostParameter[] postData = {
				
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "3"),
				new PostParameter("orderid",orderId),
				new PostParameter("checkcode",checkCode)
		};
		
		HttpResponse response = execute(ringUrl, postData);

		if(response != null){
			try {
				// execute already cached the body, so this prints it. The method returns null
				// whatever the reply holds.
				System.err.println(response.getCachedBody());
			} catch (Exception e) {
				HttpUtil.logError("SceneHttp", e);
			}
		}
		
		return null;
	}


	public String[] getRingtoneDetail(String number) {

		String ringUrl = baseUrl + "ringtone";
		
		PostParameter[] postData = {
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "3"),
				new PostParameter("number",number)
		};
		
		HttpResponse response = execute(ringUrl, postData);
		
		String[] data = null;
		
		if(response != null){
			try {
				JSONObject json = response.getJson();
				if(json != null && json.has("response")){
					// Here "response" must be a nested object. The result is {crbtId, ringName,
					// playMode}, or null if any key is missing.
					JSONObject res = json.getJSONObject("response");
					data = new String[]{res.getString("crbtId"),res.getString("ringName"),res.getString("playMode")};
				}
			} catch (Exception e) {
				HttpUtil.logMessage("SceneHttp", e.getMessage());
			}
		}
		
		return data;
	
	}

	public String getUserResponse(String number) {
		String ringUrl = baseUrl + "user";
		
		PostParameter[] postData = {
				
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "3"),
				new PostParameter("number",number)
		};
		
		HttpResponse response = execute(ringUrl, postData);

		if(response != null){
			try {
				JSONObject json = response.getJson();
				// A missing key, or a non-JSON reply that leaves json null, falls into the catch
				// and returns null.
				return json.getString("response");
			} catch (Exception e) {
				HttpUtil.logError("SceneHttp", e);
			}
		}
		
		return null;
	}

	public void confirmUserCode(String number, String code) {
		String ringUrl = baseUrl + "user";
		
		PostParameter[] postData = {
				
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "4"),
				new PostParameter("number",number),
				new PostParameter("code",code)
		};
		
		HttpResponse response = execute(ringUrl, postData);

		if(response != null){
			// Only logs the body cached by execute. The server's answer is not returned.
			HttpUtil.log(response.getCachedBody());
		}
	}

	public String printRingBox(String number) {
		String ringUrl = baseUrl + "ringBox";
		
		PostParameter[] postData = {
				
				new PostParameter("apikey", apiKey),
				new PostParameter("opr", "1"),
				new PostParameter("number",number)
		};
		
		HttpResponse response = execute(ringUrl, postData);

		if(response != null){
			try {
				// toString returns the cached body, since execute already read it. The method
				// returns null either way.
				System.err.println(response);
			} catch (Exception e) {
				HttpUtil.logError("SceneHttp", e);
			}
		}
		
		return null;
	}

	public String buildRingUrl(String code) {
		// Builds a link rather than sending a request. The key and code are appended without URL
		// encoding, after baseUrl, "scenering?apikey=", "&opr=1&ringid=".
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl).append("scenering?");
		sb.append("apikey").append("=").append(apiKey).append("&");
		sb.append("opr").append("=1&");
		sb.append("ringid").append("=").append(code);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler accepts throwing any
		// Throwable without a throws clause. The cast is erased, so the original exception
		// propagates unchanged. The return type exists only so callers can write "throw".
		throw (T) thrown;
	}
	
}
