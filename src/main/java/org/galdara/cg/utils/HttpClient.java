/*
 * Static helpers that send the app's server requests through one shared AsyncHttpClient with a
 * 20-second timeout, plus one blocking upload that builds its own Apache client. Each helper puts
 * its arguments into a map or JSON object, gets the endpoint from RequestPathFactory using a
 * RequestPath constant, logs it, and hands the response to the caller's AsyncHttpResponseHandler.
 * The JSON posts add headers to the shared client, so those headers also go out with later
 * requests it makes. File chunks go either asynchronously as a raw PUT body or synchronously as a
 * multipart PUT, and the reported status decides the boolean result.
 */
package org.galdara.cg.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.xutils.http.client.multipart.MultipartEntity;
import org.galdara.cg.xutils.http.client.multipart.content.ContentBody;
import org.galdara.cg.xutils.http.client.multipart.content.FileBody;

public class HttpClient
{

	private static final String TAG = "网络请求url";

	/**
	 * Shared by every asynchronous helper here; being public and static, any caller can change its
	 * headers or timeout for all of them.
	 */
	public static AsyncHttpClient client;
	static
	{
		client = new AsyncHttpClient();
		// The value is in milliseconds, so requests give up after 20 seconds.
		client.setTimeout(20000);
	}

	public static void requestNearByPeople(AsyncHttpResponseHandler responseHandler, double lat, double lng,
			long myId)
	{
		RequestParameter requestParameter = new RequestParameter();
		HashMap<String, Object> jo = new HashMap<String, Object>();
		jo.put("lat", lat);
		jo.put("lng", lng);
		jo.put("userId", myId);
		requestParameter.setMap(jo);
		// The three values travel as parameters. The map goes to getRequestGetPath along with the
		// base path from getRequestPostPath, and the built path is fetched with GET.
		String path = RequestPathFactory.getRequestGetPath(RequestPathFactory.getRequestPostPath(RequestPath.getNearbyPeople), requestParameter.getMap());
		Logger.e("RequestFactory", "请求的参数" + requestParameter.getMap());
		Log.i(TAG, path);
		client.get(path, responseHandler);

	}

	public static void submitUserLocation(AsyncHttpResponseHandler responseHandler, double lat, double lng,
			long myId)
	{
		RequestParameter requestParameter = new RequestParameter();
		HashMap<String, Object> jo = new HashMap<String, Object>();
		jo.put("lat", lat);
		jo.put("lng", lng);
		jo.put("userId", myId);
		requestParameter.setMap(jo);
		// Uses the same map shape as the nearby-people request. The position is submitted with a
		// GET to a different endpoint rather than as a request body.
		String path = RequestPathFactory.getRequestGetPath(RequestPathFactory.getRequestPostPath(RequestPath.submitMyPosition), requestParameter.getMap());
		Logger.e("RequestFactory", "请求的参数" + requestParameter.getMap());
		Log.i(TAG, path);
		client.get(path, responseHandler);

	}

	// 上传线索信息
	public static void UploadRemessInfo(Context mContext, AsyncHttpResponseHandler responseHandler,
			Clue clue, int remessCount)
	{
		try
		{
			JSONObject joClueInfo = new JSONObject();
			joClueInfo.put("remessExplain", clue.remessExplain);
			// Requires a logged-in user: if App.logonUser is not set, the exception ends in
			// onFailure.
			joClueInfo.put("userId", App.logonUser.serverId);
			joClueInfo.put("lat", clue.lat);
			joClueInfo.put("lng", clue.lng);
			joClueInfo.put("remessType", "");
			joClueInfo.put("remessAddress", clue.remessAddress);
			joClueInfo.put("remessTime", clue.remessTime);
			joClueInfo.put("remessCount", remessCount);// 附件数量

			// 获取json字符串
			String jsonString = joClueInfo.toString();
			String path = RequestPathFactory.getRequestPostPath(RequestPath.createRemessInfo);
			Log.i(TAG, path + " " + jsonString);
			client.addHeader("Content-Type", "application/json");
			client.addHeader("charset", "UTF-8");
			StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
			client.post(mContext, path, stringEntity, "application/json", responseHandler);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure while building the body, such as a null clue, is reported through
			// onFailure on the caller's thread, and no request is sent.
			responseHandler.onFailure(e);
		}
	}

	/**
	 * 上传附件信息
	 * @param fileName
	 *            附件名称
	 * @param type
	 *            附件类型
	 * 
	 * @param serverRemessId
	 *            附件对应的线索的serverId
	 */
	public static void UploadAccessoryInfo(Context mContext, AsyncHttpResponseHandler responseHandler,
			String fileName, int type, String serverRemessId)
	{
		try
		{
			JSONObject joClueInfo = new JSONObject();
			joClueInfo.put("fileName", fileName);
			joClueInfo.put("type", type);
			joClueInfo.put("serverRemessId", serverRemessId);

			// 获取json字符串
			String jsonString = joClueInfo.toString();
			String path = RequestPathFactory.getRequestPostPath(RequestPath.uploadAccessoryInfo);
			Log.i(TAG, path + " " + jsonString);
			client.addHeader("Content-Type", "application/json");
			client.addHeader("charset", "UTF-8");
			StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
			client.post(mContext, path, stringEntity, "application/json", responseHandler);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			responseHandler.onFailure(e);
		}
	}

	/**
	 * 异步上传文件
	 * 
	 * @param mContext
	 * @param responseHandler
	 * @param count
	 *            总共上传几个文件
	 * @param counti
	 *            第几次
	 * @param manaFileId
	 *            srverId
	 * @param filePath
	 *            文件路径
	 */
	public static void asyncUploadFiles(Context mContext, AsyncHttpResponseHandler responseHandler,
			int count, int counti, String manaFileId, String filePath)
	{
		try
		{
			File file = new File(filePath);

			java.util.HashMap<String, Object> hashmap = new java.util.HashMap<String, Object>();
			hashmap.put("counti", counti);
			hashmap.put("manaFileId", manaFileId);
			hashmap.put("count", count);
			// File.length() returns 0 for a missing file, so a bad path gives filelength 0 here
			// rather than an error.
			hashmap.put("filelength", file.length());
			// counti is this chunk's index and count is the total number of chunks; both go into
			// the query with the server id.
			String path = RequestPathFactory.getRequestGetPath(RequestPathFactory.getRequestPostPath(RequestPath.uploadFiles), hashmap);
			Log.i(TAG, path);
			FileEntity fileEntity = new FileEntity(file, "application/octet-stream");
			// The file is streamed as the raw PUT body, unlike UploadFiles, which wraps it in a
			// multipart part.
			client.put(mContext, path, fileEntity, "application/octet-stream", responseHandler);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			responseHandler.onFailure(e);
		}
	}

	/**
	 * 上传文件，同步阻塞方法,此方法调用必须在子线程
	 * 
	 * @param mContext
	 * @param count
	 *            总共上传几个文件
	 * @param counti
	 *            第几个文件
	 * @param manaFileId
	 *            srverId
	 * @param filePath
	 *            文件路径
	 */
	public static boolean UploadFiles(Context mContext, int count, int counti, String manaFileId,
			String filePath)
	{

		// Stays false unless the whole exchange succeeds and the server's JSON reports status
		// "200".
		boolean result = false;

		File file = new File(filePath);

		System.out.println("文件路径：" + filePath);

		java.util.HashMap<String, Object> hashmap = new java.util.HashMap<String, Object>();
		hashmap.put("counti", counti);
		hashmap.put("manaFileId", manaFileId);
		hashmap.put("count", count);
		hashmap.put("filelength", file.length());
		String path = RequestPathFactory.getRequestGetPath(RequestPathFactory.getRequestPostPath(RequestPath.uploadFiles), hashmap);
		Log.i(TAG, path);

		try
		{
			// A fresh Apache client is created for each call, so the shared client's headers and
			// timeout do not apply. execute blocks the calling thread, which is why this must run
			// off the main thread.
			org.apache.http.client.HttpClient httpclient = new DefaultHttpClient();
			HttpPut httpput = new HttpPut(path);
			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody cbFile = new FileBody(file, "image/jpeg");
			mpEntity.addPart("file", cbFile);
			httpput.setEntity(mpEntity);

			HttpResponse response = httpclient.execute(httpput);
			String responseResult = EntityUtils.toString(response.getEntity());
			Log.e("responseResult", responseResult);

			JSONObject json = new JSONObject(responseResult);
			// This is a string comparison: "200" gives true and any other status gives false. A
			// missing status or a non-JSON body throws and also yields false.
			result = json.getString("status").equals("200");
		}
		catch (Exception e)
		{
			// Network, parsing and server errors are only logged; the caller learns of them solely
			// through the false return.
			e.printStackTrace();
		}

		return result;
	}

  
}
