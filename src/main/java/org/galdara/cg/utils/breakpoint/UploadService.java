/*
 * Uploads a local file from a given byte offset in one HTTP POST, on its own thread. The
 * constructor opens the file through FileAccessI and stores the offset in the static nStartPos.
 * run appends that offset as a "start" query parameter, streams the chunks from getContent into
 * the request body and logs the reply. nStartPos is updated after each chunk, so after a stop it
 * holds the next offset to send; after a full upload it returns to 0.
 */
package org.galdara.cg.utils.breakpoint;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.galdara.cg.utils.Logger;

public class UploadService extends Thread {
	/**
	 * Static, so all instances share one offset; constructing a new service overwrites the value a
	 * running one is updating.
	 */
	static Long nStartPos = 0L;
	FileAccessI fileAccessI = null;
	boolean isUpStop = false;
	/**
	 * Stays 0 when FileAccessI cannot be opened, so run sends no body bytes.
	 */
	Long length = 0L;
	String sURL = "";
	private Handler myHandler;
	
	public UploadService(Handler myHandler,String name, String sURL, long start) {
		try {
			fileAccessI = new FileAccessI(name, start);
			Logger.i("test", "start position: " + start);
			// 下次起始点
			nStartPos = start;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 上传长度
		if (fileAccessI != null)
			length = fileAccessI.getFileLength();
		this.sURL = sURL;
		this.myHandler = myHandler;
	}

	@Override
	public void run() {
		HttpURLConnection hc = null;
		URL url;
		try {
			url = new URL(sURL + "?start=" + nStartPos);
			hc = (HttpURLConnection) url.openConnection();
			hc.setRequestMethod("POST");
			// 设置超时时间
			hc.setConnectTimeout(60*1000);
			hc.setReadTimeout(60*1000);
			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setUseCaches(false);
			hc.setInstanceFollowRedirects(true);
			DataOutputStream os = new DataOutputStream(hc.getOutputStream());

			long nStart = nStartPos;
			int i = 0;
			while (nStart < length && !isUpStop) {
				Logger.i(getClass().getSimpleName(), isUpStop);
				// i resets on each multiple of 20, so the position is logged on the first chunk
				// and then on every twentieth.
				if (i % 20 == 0) { // 每传送20块打印一次
					i = 0;
					Logger.i("test", "current position: " + nStartPos);
				}
				i++;
				FileAccessI.Detail detail = fileAccessI.getContent(nStart);
				long nRead = detail.length;
				byte[] b = detail.b;
				nStart += nRead;
				nStartPos = nStart; // 为了方便保存位置信息,单独保存
				os.write(b);
			}
			Logger.i("test", "end position: " + nStartPos);
			// Only a completed upload resets the offset; a stopped one keeps it so the next
			// service can resume there.
			if (!isUpStop)
				nStartPos = 0L;
			os.flush(); // 防止未传送完就关闭,导致数据没有到达服务器
			os.close();

			int rc = hc.getResponseCode();
			if (rc != 200) {
				Logger.i("test", "error");
			} else {
				String response = convertStreamToString(hc.getInputStream());
				Logger.i("test", response);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeHttpConnection(hc);
			if (fileAccessI != null)
				fileAccessI.close();
		}
	}

	// 获取远程文件大小
	public static long getFileSize() {
		int nFileLength = -1;
		try {
			URL url = new URL("http://203.0.113.124:8080/files/test1.zip");
			HttpURLConnection httpConnection = (HttpURLConnection) url
					.openConnection();
			httpConnection.setRequestProperty("User-Agent", "NetFox");
			int responseCode = httpConnection.getResponseCode();
			if (responseCode >= 400) {
				return 0; // 请求错误
			}
			String sHeader;
			// Header keys are walked from index 1 until a null key. A missing Content-Length
			// returns -1, and an error status returns 0.
			for (int i = 1;; i++) {
				sHeader = httpConnection.getHeaderFieldKey(i); // 内容长度
				if (sHeader != null) {
					// The name matches regardless of case.
					if (sHeader.equalsIgnoreCase("content-length")) {
						nFileLength = Integer.parseInt(httpConnection
								.getHeaderField(sHeader));
						break;
					}
				} else
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nFileLength;

	}

	public static String convertStreamToString(InputStream is) { // 读取内容
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing space in place of its line break, so the lines "a" and
				// "b" become "a b ".
				sb.append(line + " ");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static void closeHttpConnection(HttpURLConnection httpConn) {
		// 关闭网络连接
		if (httpConn != null) {
			httpConn.disconnect();
		}
	}
}
