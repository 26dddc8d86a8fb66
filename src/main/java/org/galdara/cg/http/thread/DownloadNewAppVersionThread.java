/*
 * Requests the newest app package from the getNewApp path on its own thread. When the internal
 * handler receives a non-null result, it shows that result's JSON in a long Toast.
 */
package org.galdara.cg.http.thread;

import android.content.Context;
import android.widget.Toast;

import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;

/**
 * 
 * 下载APP版本文件线程
 */
public class DownloadNewAppVersionThread extends Thread {
	private Context context; // 上下文
	private String fileName; // 文件名称
	private String filePath; // 下载文件路径

	/**
	 * 当下载文件请求服务器之后的Hander处理类
	 */
	private ThreadHandler handler = new ThreadHandler(
			new ThreadHandler.ThreadResult() {
				public void handleResult(ResponseResult result) {
					// 如果返回不为null的情况
					if (result != null) {
						// 弹出提示
						Toast.makeText(context, result.getJson().toString(),
								Toast.LENGTH_LONG).show();
					}
				}

			});

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public DownloadNewAppVersionThread(Context context) {
		// Only the context is assigned. fileName and filePath keep their default null, since no
		// code in this class sets them.
		this.context = context;
	}

	/**
	 * 线程执行方法
	 */
	public void run() {

		try {
			/**
			 * 1.构建请求封装对象
			 */
			RequestParameter requestParameter = new RequestParameter();
			/**
			 * 2.设置返回Handler
			 */
			requestParameter.setHandler(handler);
			/**
			 * 3.设置请求地址
			 */
			requestParameter
					.setPath("/appVersion/getNewApp/{appName}/{platform}/{version}/over");
			/**
			 * 4.下载的文件名称
			 */
			if (fileName != null && fileName.equals("")) {
				requestParameter.setFileName(fileName);
			}
			/**
			 * 5.下载的文件放置路径
			 */
			requestParameter.setFilePath(filePath);
			/**
			 * 请求服务器下载文件方法
			 */
			RequestFactory.RequestServerGetThread(requestParameter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
