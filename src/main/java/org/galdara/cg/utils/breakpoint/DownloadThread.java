/*
 * Fetches one byte range of a URL into a shared local file at the matching offset, as a worker of
 * DownloadFile. It requests the range with a Range header and lines the stream up if the server
 * sends the whole body instead. It writes until its range is covered, the stream ends or the owner
 * is paused. startPosition advances with each write, so the owner can poll it as the resume point.
 */
package org.galdara.cg.utils.breakpoint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.galdara.cg.utils.Logger;

public class DownloadThread extends Thread {
	private String url;// 下载地址

	private String fileName;// 下载文件名称

	private DownloadFile mainThread;// 主线程

	private long startPosition;// 下载开始位置

	private long endPosition;// 下载结束位置

	private long recevie;// 存放线程接收的字节

	private static int BUFFER_SIZE = 1024 * 512;

	public DownloadThread(DownloadFile mainThread, String url,
			long startPosition, long endPosition, String fileName) {
		this.url = url;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.fileName = fileName;
		this.mainThread = mainThread;
	}

	@Override
	public void run() {
		HttpURLConnection httpConnection = null;
		RandomAccessFile randomAccessFile = null;

		URL url = null;
		InputStream ioInputStream = null;
		try {
			url = new URL(this.url);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("Range", "bytes="
					+ startPosition + "-" + endPosition);
			File file = new File(fileName);
			randomAccessFile = new RandomAccessFile(file, "rw");
			// Seeking first makes the writes land at the range start even though several workers
			// share one file.
			randomAccessFile.seek(startPosition);

			httpConnection.connect();
			ioInputStream = httpConnection.getInputStream();
			// 服务器未按Range返回部分内容时才需要跳过已下载部分
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				// A reply other than 206 carries the body from byte 0, so startPosition bytes are
				// discarded to match the file offset. When skip makes no progress, one byte is
				// read instead, and the end of the stream stops the loop.
				long toSkip = startPosition;
				while (toSkip > 0) {
					long skipped = ioInputStream.skip(toSkip);
					if (skipped <= 0) {
						if (ioInputStream.read() == -1) {
							break;
						}
						skipped = 1;
					}
					toSkip -= skipped;
				}
			}
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = -1;
			// Each write also adds its length to the owner's total, which drives the owner's
			// progress and completion check.
			while (startPosition < endPosition) {
				len = ioInputStream.read(buffer);
				if (len == -1 || mainThread.isPause()) {
					break;
				}
				randomAccessFile.write(buffer, 0, len);
				startPosition += len;
				mainThread.recevied(len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					Logger.e("DownloadThread.run()",
							"randomAccessFile关闭异常" + e.getMessage());
				}
			}

			if (ioInputStream != null) {
				try {
					ioInputStream.close();
				} catch (IOException e) {
					Logger.e("DownloadThread.run()",
							"ioInputStream关闭异常" + e.getMessage());
				}
			}

			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}

	public long getRecevie() {
		return recevie;
	}

	public void setRecevie(long recevie) {
		this.recevie = recevie;
	}

	public long getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(long startPosition) {
		this.startPosition = startPosition;
	}

	public long getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(long endPosition) {
		this.endPosition = endPosition;
	}
}
