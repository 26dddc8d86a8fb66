/*
 * Checks the server for a newer build of the app and decides what to show. It can say the app is
 * current, report a download in progress, offer to install an APK already on disk, or offer a
 * download. run reads the installed version name and starts a second thread that performs an HTTP
 * GET. The JSON reply or an error code comes back as a Message to handler, which fills the
 * server-version fields and calls updatePrepare. Those fields are shared with the dialogs' click
 * listeners, which are only built after the reply has been handled.
 */
package org.galdara.cg.http.thread;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.modules.service.DownloadService;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.FileUtil;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.StringUtil;

public class GetNewAppVersionThread extends Thread {
	private Context context;
	/**
	 * True when the caller is the settings screen; only then is an "already newest" notice shown,
	 * so a background check stays silent when there is no update.
	 */
	private boolean isSettingActivity;
	/**
	 * Set in run from the package's versionName and null until run has read it.
	 */
	private String version; // 当前使用的版本号

	// 服务器获取的版本信息
	private String latestVersion;// 服务器上最新版本号
	private String updateTips;
	private String apkLocation = "";// apk在服务器上的位置
	private AlertDialog dialog;// 提示框
	/**
	 * Created when this object is built, so it delivers to the Looper of the constructing thread.
	 * The object must therefore be built on a thread with a Looper, normally the UI thread,
	 * because the callbacks show dialogs and toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1 is the only success code set by RequestServerGetThread; 0 (non-200 status), 2
			// (connect failure), 3 (other I/O such as a timeout) and 4 (anything else) all fall to
			// the network toast.
			switch (msg.what) {
			case 1:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// The reply is read as {"msg": {"version", "url", "content"}}; if a key is
					// missing, the fields read before it keep their new values and the rest keep
					// their old ones.
					JSONObject jo1 = obj.getJSONObject("msg");
					latestVersion = jo1.getString("version");
					apkLocation = jo1.getString("url");
					updateTips = jo1.getString("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse failure, so the result is still decided by whatever
				// latestVersion holds at that point.
				updatePrepare();
				break;
			default:
				Toast.makeText(context, "无法连接到网络!", 1).show();
			}
		}
	};

	public GetNewAppVersionThread(Context context, boolean isSettingActivity) {
		this.context = context;
		this.isSettingActivity = isSettingActivity;
	}

	private void updatePrepare() {
		SharedPreferences preferences = context.getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
		// A missing IS_DOWNLOADING key in "client_preferences" counts as not downloading.
		boolean isDownloading = false;
		if (preferences.contains("IS_DOWNLOADING")) {
			isDownloading = preferences.getBoolean("IS_DOWNLOADING", false);
		}
		// Equal strings skip the comparison. Otherwise FileUtil.maxVersionOf decides which is
		// higher, and the server build counts as newer only if its string is returned, e.g.
		// installed 1.0.2 against server 1.0.3.
		if (StringUtil.isNotBlank(latestVersion)&&!latestVersion.equals(version)) {// 如果有新版本
			String maxVer = FileUtil.maxVersionOf(latestVersion, this.version);
			if (maxVer.equals(latestVersion)) {// 最大版本号是新版（以服务器的版本为新版）

				App.isNewest = false;
				// 发送广播
				Intent intent = new Intent(
						"android.intent.action.new_version");
				// App.isNewest is cleared and the new_version broadcast sent before any dialog is
				// chosen, so both happen whatever the user later picks.
				context.sendBroadcast(intent);
				// 更新apk文件所存放的文件夹
				File updatedir = new File(Contents.SDPATH
						+ "/update");
				// The update folder under Contents.SDPATH holds downloaded APKs and is where the
				// existing file is looked for below.
				if (!updatedir.exists()) {
					updatedir.mkdirs();
				}
				// 判断本地是否已经下载了该文件
				File file = new File(updatedir, context
						.getString(R.string.apk_name)
						+ latestVersion + ".apk");
				// Precedence: a running download beats an existing file, which beats a fresh
				// download offer.
				if (isDownloading == true) {
					displayMessage(context.getResources().getString(
							R.string.downloading));

				} else if (file.exists()) {
					showDialogInstall(file);
				} else {
					showDialogDownload();
				}
			} else {
				// The installed version is the higher one here, and it is handled the same as
				// being current.
				if (isSettingActivity) {
					displayMessage(context.getResources().getString(
							R.string.has_version_newest));
					App.isNewest = true;
				}
			}
		} else {
			if (isSettingActivity) {
				displayMessage(context.getResources().getString(
						R.string.has_version_newest));
				App.isNewest = true;
			}
		}
	}

	/**
	 * 显示信息不再提示就删除下载的APK文件
	 * 
	 * @param file
	 *            要删除的apk文件
	 */
	private void showDialogInstall(final File file) {
		// Kept in the dialog field and not dismissable by tapping outside, so the user must choose
		// install or delete.
		dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.info)
				.setMessage(R.string.update_success_local)
				.setPositiveButton("好的",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface mDialog,
									int which) {
								// 让进度表消失
								NotificationManager notificationManager0 = (NotificationManager) context
										.getSystemService(Context.NOTIFICATION_SERVICE);
								// Clears every notification posted by this app, including any
								// download progress, before handing the file path to the receiver
								// of the downloadSuccessReceiver action.
								notificationManager0.cancelAll();
								Intent i = new Intent(
										"android.intent.action.downloadSuccessReceiver");// 直接安装
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.putExtra("UPDATE_APK_LOCATION", file.getPath());
								context.sendBroadcast(i);
								mDialog.dismiss();
							}
						})
				.setNegativeButton("不再提示",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Deleting the local APK means the next check no longer finds it
								// and offers a download instead.
								File tmpFile = new File(file.getPath());
								tmpFile.delete();
								dialog.dismiss();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** 检测到有新的版本显示的对话框 */
	public void showDialogDownload() {
		// Uses the server's update notes when present, otherwise a generic message with the app
		// name and the new version.
		dialog = new AlertDialog.Builder(context).setTitle("有新版本啦")
				.setMessage(StringUtil.isBlank(updateTips)
						? context.getString(R.string.app_name) + "有新版本了：v" + latestVersion
								+ "， 请点击更新" 
						: "最新版本："+latestVersion+"\n\n更新内容\n"+updateTips)
				.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(context
										.getApplicationContext(),
										DownloadService.class);
								// DownloadService gets the server URL and the version from the
								// parsed reply.
								intent.putExtra("apk_url", apkLocation);
								intent.putExtra("version", latestVersion);
								context.startService(intent);
							}
						}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Declining only clears App.autoUpdateFlag; since nothing is
								// stored, the next check offers the update again.
								App.autoUpdateFlag = false;
								arg0.dismiss();
							}
						}).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/** 显示提示信息 */
	private void displayMessage(String message) {
		// Single-button info dialog, used for both the "downloading" and "already newest" notices.
		new AlertDialog.Builder(context).setTitle(R.string.info)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * 检测APP更新的线程
	 */
	public void run() {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			// getPackageInfo can throw NameNotFoundException. Any exception in this block is only
			// printed and no Message is sent, so the user sees nothing.
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
			Log.v("tag", "version--->" + version);
			String appName = "惠民城管通";
			String platform = "Android";
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("appName", appName);
			map.put("platform", platform);
			map.put("version", version);
			RequestParameter requestParameter = new RequestParameter();
			requestParameter.setMap(map);
			requestParameter.setHandler(handler);
			// The braced segments match the map's keys; template and map are handed on together so
			// the final URL can be built from them.
			requestParameter.setPath("/appVersion/getNewApp/{appName}/{platform}/{version}/over");
			// Returns at once; the request runs on another thread and the answer arrives later
			// through handler.
			RequestServerGetThread(requestParameter);


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 以GET方式在新线程中请求服务器，结果发送给handler
	private synchronized void RequestServerGetThread(final RequestParameter p) {
		new Thread() {
			@Override
			public synchronized void run() {
				// The Message is taken before the request so the finally block can always send it,
				// whichever branch set what.
				Message msg = handler.obtainMessage();
				long time = System.currentTimeMillis();
				Logger.e("服务器请求开始:", System.currentTimeMillis() + "");
				// 创建HttpclientObj，相当于打开一个浏览器
				HttpClient httpclient = new DefaultHttpClient();
				// Connect and read both time out after 10 seconds, which surfaces as an
				// IOException and gives code 3.
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				String path;
				// 相当输入地址，封装一个HttpGet请求
				Logger.e("RequestFactory", "传输请求的参数" + p.getMap());
				// With parameters, the path goes through getRequestPostPath and then
				// getRequestGetPath with the map; without them, only getRequestPostPath is
				// applied.
				if (StringUtil.isNotBlank(p.getMap())) {
					path = RequestPathFactory.getRequestGetPath(
							RequestPathFactory.getRequestPostPath(p.getPath()),
							p.getMap());
					Logger.e("网络请求url:", path);
				} else {
					path = RequestPathFactory.getRequestPostPath(p.getPath());
				}
				HttpGet request;
				HttpResponse response;
				// 封装访问后的结果
				try {

					request = new HttpGet(path);
					Logger.i("RequestServerGetThread", path);
					// 通过浏览器访问网络
					response = httpclient.execute(request);
					// Only status 200 counts as success. The body is decoded as UTF-8 and must be
					// a JSON object, or the JSONException lands in the generic catch with code 4.
					if (response.getStatusLine().getStatusCode() == 200) {
						// 提取访问网址读取的内容
						String msgJson = EntityUtils.toString(
								response.getEntity(), "UTF-8");
						JSONObject object = new JSONObject(msgJson);
						msg.obj = object;
						msg.what = 1;
						Logger.i("RequestServerGetThread-----Response", msgJson);
					} else {
						msg.what = 0;
						Logger.e(
								"http请求错误代码:"
										+ response.getStatusLine()
												.getStatusCode(), "HTTP");

					}
				} catch (ConnectException ce) {
					// ConnectException is a subclass of IOException, so it has to be caught first
					// to keep its own code 2.
					msg.what = 2;
					ce.printStackTrace();
					Logger.v("tag", "ConnectException");
				} catch (IOException e) {
					msg.what = 3;// 连接超时
					Logger.e("网络连接超时", "");
				} catch (Exception e) {
					msg.what = 4;
					e.printStackTrace();
				} finally {
					// Sent in finally so every outcome reaches handler as one message.
					handler.sendMessage(msg);
				}
				Logger.i("RequestServerGetThread1",
						(System.currentTimeMillis() - time));
			}
		}.start();
	};
}
