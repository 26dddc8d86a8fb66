/*
 * Downloads one HTTP resource into a local file on its own thread, with resume support.
 * getNetFileInfo probes the length and creates the target and a ".position" file. mutipleDownload
 * then splits the range among DownloadThread workers, which write at their own offsets and add to
 * the shared byte total. Every 1.5 s it broadcasts a percentage and saves each worker's range,
 * stopping on completion, on pause or when no bytes arrive. A non-empty position file makes the
 * next run resume from the saved ranges.
 */
package org.galdara.cg.utils.breakpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.galdara.cg.db.entity.SessionInfo;
import org.galdara.cg.utils.Logger;

public class DownloadFile extends Thread {

	/**
	 * Static, so every instance shares it, and the last constructor call decides the directory
	 * that all paths are built from.
	 */
	private static String DIR = null;
	/**
	 * 是否暂停，默认false
	 */
	private boolean isPause = false;

	/**
	 * 存放各线程的开始位置
	 */
	private long[] startPositions;

	/**
	 * 存放各线程的结束位置
	 */
	private long[] endPositions;

	/**
	 * Sizes the position arrays in the constructor; readPositions overwrites it with the count
	 * stored in the file.
	 */
	private int threadNum = 1;

	private String url;

	/**
	 * Sum of the bytes written by all workers, raised only through the synchronized recevied
	 * method.
	 */
	private long recevied;

	private long receviedcheck;// 用来监听是否是网络中断（下载失败）

	private Handler myHandler;

	private SessionInfo info;

	private Context mContext;

	private String fileN;
	
	public DownloadFile(Handler myHandler, String url, String dir, String fileName, SessionInfo info,Context context) {
		// A null or empty dir falls back to the external storage root; if that is null too, DIR
		// keeps its earlier value.
		if (checkString(dir)) {
			DIR = dir;
		} else {
			File sd = Environment.getExternalStorageDirectory();
			if (sd != null) {
				DIR = sd.getPath();
			}
		}
		// 文件夹不存在创建
		File file = new File(DIR);
		if (!file.exists()) {
			file.mkdir();
		}
		this.url = url;
		// 设置线程个数
		this.startPositions = new long[threadNum];
		this.endPositions = new long[threadNum];
		this.myHandler = myHandler;
		this.fileN = fileName;
		this.info = info;
		mContext = context;
	}

	public boolean isPause() {
		return isPause;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	/**
	 * 接收的字节数
	 * 
	 * @param len
	 *            接收的字节
	 */
	public synchronized void recevied(long len) {
		this.recevied = this.recevied + len;
	}

	@Override
	public void run() {
		downloadFile(url);
	}

	/**
	 * A null probe result, from a bad URL or an unknown length, ends the download without starting
	 * any worker.
	 */
	public void downloadFile(String url) {
		NetFile netFile = getNetFileInfo(url);
		if (netFile != null) {
			try {
				mutipleDownload(netFile);
			} catch (InterruptedException e) {
				Logger.e("SiteFileFetch.downloadFile()", e.getMessage());
			} catch (IOException e) {
				Logger.e("SiteFileFetch.downloadFile()", e.getMessage());
			}

		}
	}

	/**
	 * 检查字符串
	 * 
	 * @param str
	 * @return 合法返回true,否则返回false
	 */
	public static boolean checkString(String str) {
		if (str != null && !"".equals(str)) {
			return true;
		}
		return false;
	}

	/**
	 * 根据网址得到文件名
	 * 
	 * @param url
	 */
	public String getFileName(String url) {
		String fileName = null;
		if (url != null) {
			// The slash is kept, so a URL ending in "/a/b.zip" gives "/b.zip"; a URL with no slash
			// gives null.
			int position = url.lastIndexOf("/");
			if (position != -1) {
				fileName = url.substring(position);
			}
		}
		return fileName;
	}

	/**
	 * 获取网络资源的文件名，大小，并在本地创建对应文件
	 * 
	 * @param url
	 *            网络资源文件
	 */
	public NetFile getNetFileInfo(String url) {
		NetFile netFile = null;
		try {
			if (checkString(url)) {
				netFile = new NetFile();
				netFile.setUrl(url);
				URL siteUrl = new URL(url);
				HttpURLConnection httpUrl = (HttpURLConnection) siteUrl
						.openConnection();

				httpUrl.setConnectTimeout(20000);// 设置超时间为20秒

				httpUrl.setReadTimeout(20000);

				httpUrl.setRequestProperty("User-Agen", "NetFox");
				if (httpUrl.getResponseCode() > 400) {
					Logger.i(getClass().getSimpleName(), "连接失败");
				}
				// 得到资源大小
				long length = httpUrl.getContentLength();
				// A value of -1 means there is no Content-Length; without a size the range cannot
				// be split, so nothing is created and null is returned.
				if (length < 0) {
					httpUrl.disconnect();
					return null;
				}
				// 获得文件名
				String fileName = 	fileN==null?getFileName(url):fileN;
				// 设置大小和文件名
				netFile.setLength(length);
				netFile.setFileName(fileName);
				netFile.setPositionFileName(fileName + ".position");

				netFile.setSavePath(DIR);

				File file = new File(DIR + "//" + fileName);
				File filePosition = new File(DIR + "//" + fileName
						+ ".position");
				// 文件不存在创建
				if (!file.exists()) {
					// The position file is created empty, so a first run is treated as a fresh
					// start, since mutipleDownload resumes only from a non-empty one.
					file.createNewFile();
				}
				if (!filePosition.exists()) {
					filePosition.createNewFile();
				}
				httpUrl.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			netFile = null;
		} catch (IOException e) {
			e.printStackTrace();
			netFile = null;
		} catch (Exception e) {
			e.printStackTrace();
			netFile = null;
		}
		return netFile;
	}

	/**
	 * 根据资源信息开启多线程下载
	 * 
	 * @param netFile
	 *            net资源信息
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public void mutipleDownload(NetFile netFile) throws InterruptedException,
			IOException {
		// 初始化参数
		long size = netFile.getLength();// 得到资源的总长度信息
		// With threadNum 2 and size 1000, block is 500 and the ranges are 0–500 and 500–1000; the
		// default single worker gets 0 to size.
		long block = size / threadNum;// 每个线程负责的块大小
		boolean isFirst = true;// 第一次启动为true
		String url = netFile.getUrl();// 得到下载链接
		String filePath = netFile.getSavePath() + "/" + netFile.getFileName();
		DownloadThread[] dts = new DownloadThread[threadNum];// 开启线程数
		File positionFile = new File(netFile.getSavePath() + "/"
				+ netFile.getPositionFileName());// 根据路径初始化文件
		File file = new File(netFile.getSavePath() + "/" + netFile.getFileName());

		if (positionFile.exists() && positionFile.length() > 0) {
			// 文件存在且不为空
			isFirst = false;
		}
		if (isFirst) {
			// 第一次下载
			for (int i = 0; i < threadNum; i++) {
				this.startPositions[i] = i * block;
				this.endPositions[i] = (i + 1) * block;
				if (endPositions[i] > size) {
					// 避免超出大小
					this.endPositions[i] = size;
				}
			}
		} else {
			// 不是第一次下载
			readPositions(positionFile);// 读取进度文件中的信息
		}

		// 启动各线程下载
		for (int i = 0; i < threadNum; i++) {
			dts[i] = new DownloadThread(this, url, startPositions[i],
					endPositions[i], filePath);
			dts[i].start();
		}
		/*
		 * 以上是下载逻辑
		 */
		long start = System.currentTimeMillis();
		int pre = 0;
		// 监控进度并保存断点信息
		while (true) {
			// On resume, recevied starts at the saved count, so completion is still measured
			// against the full size.
			if (recevied >= size) {
				break;
			}
			receviedcheck = recevied;
			// Uses float division, e.g. 250 of 1000 bytes gives 25.
			pre = (int) (recevied * 1.0f / size * 100);

			sendPregress(pre); // 广播当前进度
			// 实时获取断点信息
			for (int i = 0; i < threadNum; i++) {
				// Workers advance startPosition as they write, so copying it here records where
				// each one would resume.
				this.startPositions[i] = dts[i].getStartPosition();
				this.endPositions[i] = dts[i].getEndPosition();
			}
			// 中间状态写文件
			writePositions(positionFile);

			// Checked after the save so the file holds the latest offsets; workers poll the same
			// flag and stop.
			if (isPause) {
				break;
			}
			Thread.sleep(1500);
			// No new bytes in 1.5 s counts as a lost connection. The range threads are stopped as on a
			// pause, and the partial file and the position file are deleted.
			if (receviedcheck == recevied) { // 间隔1.5秒接收到的数据和之前相比较，如果一样，则检测为连接中断
				isPause = true;
				file.delete();
				positionFile.delete();
				break;
			}
		}

		pre = (int) ((recevied * 1.0f / size) * 100);
		sendPregress(pre);

		long end = System.currentTimeMillis();
		// Splits the elapsed milliseconds into minutes and seconds, e.g. 125000 gives 2 and 5.
		int temp = (int) ((end - start) / 1000 / 60);
		int second = (int) ((end - start) / 1000 - temp * 60);
		Logger.i(getClass().getSimpleName(), "总用时：" + temp + "分" + second
				+ "秒");
		// 未暂停时删除进度文件
		if (!isPause) {
			positionFile.delete();
		}
	}

	/**
	 * 写各线程停止的位置
	 * 
	 * @param positionFile
	 *            保存进度的文件
	 */
	public void writePositions(File positionFile) {
		try {
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(
					positionFile));
			// Layout: the byte total as a long, the worker count as an int, then a start and an
			// end long per worker. readPositions reads them in the same order, and each call
			// rewrites the file from the start.
			dos.writeLong(recevied);
			dos.writeInt(threadNum);
			for (int i = 0; i < threadNum; i++) {
				dos.writeLong(startPositions[i]);
				dos.writeLong(endPositions[i]);
			}
			dos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取各线程上次停止的位置
	 * 
	 * @param positionFile
	 * @throws IOException
	 */
	public void readPositions(File positionFile) throws IOException {
		// A file shorter than that layout makes readLong throw EOFException, which downloadFile
		// logs.
		DataInputStream dis = new DataInputStream(new FileInputStream(
				positionFile));
		this.recevied = dis.readLong();
		this.threadNum = dis.readInt();
		for (int i = 0; i < threadNum; i++) {
			this.startPositions[i] = dis.readLong();
			this.endPositions[i] = dis.readLong();
		}
		dis.close();
	}

	public void sendPregress(int pre) {
		Intent intent = new Intent();
		// Receivers match this action; the SessionInfo goes as the "info" extra, with downLoadper
		// set to text such as "25%".
		intent.setAction("android.intent.action.fileDownloadReceivcer");
		info.downLoadper = pre + "%";
		intent.putExtra("info", info); // 将下载信息添加到Intent
		mContext.sendBroadcast(intent); // 发送广播

	}

}
