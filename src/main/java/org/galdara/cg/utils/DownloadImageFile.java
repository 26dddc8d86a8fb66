/*
 * Downloads one image on a background thread into a local file, then shows it as a view's
 * background. startDownLoad stores the URL, target path and view in fields, then starts a thread
 * that runs DownFile. DownFile posts message 2 or -1 to mHandler, which calls downLoadFileOK or
 * downLoadFileFailed. The worker thread shares those fields, so an instance should handle one
 * download at a time.
 */
package org.galdara.cg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.galdara.cg.App;
import org.galdara.cg.R;

public class DownloadImageFile {
    
	private final String TAG = "DownloadImageFile";
    /**
     * Size of each read; the first 256-byte chunk is also the data that the HTML check inspects.
     */
    private final int BUFFER_SIZE = 256; //开始读取 的 流 数组的长度
    
    private IDownListener listener;
    
    private String url ;                    //文件的URl地址
    private String fileAbsolutePath ;       //文件存储的绝对路径
    private ProgressBar loading;
    private View view;
    
    public DownloadImageFile(){

    }
    
    /**
     * With this constructor, the bar is hidden on both success and failure; otherwise loading
     * stays null and both results skip it.
     */
    public DownloadImageFile(ProgressBar loading){
    	this.loading = loading;
    }
    
    /** 开始下载文件 - 专用于下载图片 */
    public  void startDownLoad(String url , String fileAbsolutePath ,View view){
    	this.url                = url ;
        this.fileAbsolutePath   = fileAbsolutePath ;
        this.view = view;
        File file = new File(fileAbsolutePath);   
        if(file.exists()){
        	file.delete();
        }  
        new Thread(downloadRun).start();
    }
    
    private  Runnable downloadRun = new Runnable() {
		@Override
		public void run() {
			 DownFile(url , fileAbsolutePath) ;
		}
	};
	
	public void downLoadFileOK(){
		/* 表示下载图文件成功*/
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills options with the image bounds; with inSampleSize 1, the
		// second decode loads the image at full size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileAbsolutePath, options);
		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
	    Bitmap btp = BitmapFactory.decodeFile(fileAbsolutePath, options);
	    // decodeFile returns null when the file is not a decodable image, so the default portrait
	    // drawable is shown instead.
	    if (btp == null) {
	    	view.setBackgroundResource(R.drawable.headportrait);
		}else{
		    BitmapDrawable bmpDraw = new BitmapDrawable(App.getRes(), btp);
		    view.setBackgroundDrawable(bmpDraw);
		}
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}
	public void downLoadFileFailed(){
		/* 表示下载图文件失败*/
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
		if (listener != null) {
			listener.onDownLoadFailed();
		}
	}
    
    //外界可用下载监听
	public interface IDownListener{
	    void onDownLoadFailed();
	}
	public void setOnDownLoadListener(IDownListener listener){
		this.listener = listener;
	}
    
    /**
	 * 
	 * @param urlString
	 *            文件的URL地址
	 * @param fileAbsolutePath
	 *            本地存储文件的绝对路径
	 * @return 本地文件路径
	 */
	private String DownFile(String urlString, String fileAbsolutePath) {
		Log.d(TAG, "urlString is " + urlString);
		Log.d(TAG, "DownFile file is " + fileAbsolutePath);
		URL url = null;
		URLConnection conn = null;
		// 下载文件的父目录
		String path = fileAbsolutePath.substring(0, fileAbsolutePath.lastIndexOf("/"));
		Log.d(TAG, "path is " + path);
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		boolean isDownFailed = false; 			// 存在不可知原因下载乱码文件问题
		long alreadyDownedFileLength = 0l; 		// 已经下载的文件长度
		int length = 0; 						// 本次获取的文件流长度
		byte[] buff = new byte[BUFFER_SIZE]; 	// 流数组
		InputStream is = null;
		try {
			url = new URL(urlString);
			conn = url.openConnection();
			// Both timeouts are 3 seconds; on any connection error, is stays null and the download
			// is treated as failed.
			conn.setConnectTimeout(3 * 1000);// 设置请求超时
			conn.setReadTimeout(3 * 1000); // 有数据流读取超时
			is = conn.getInputStream();
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		String videoLocalPath = fileAbsolutePath;
		File file = new File(videoLocalPath);
		try {
			if (is != null) {
				OutputStream output = new FileOutputStream(file);
				{
					length = is.read(buff);
					// Bytes 6 to 11 of the first chunk, decoded as UTF-8, are compared
					// case-insensitively with "<html>" to detect a web page instead of image data.
					String str = new String(Arrays.copyOfRange(buff, 6, 12), "UTF-8");
					Log.d(TAG, "str is " + str);
					// 服务器返回的是网页而不是图片
					if(length == -1 || str.equalsIgnoreCase("<html>"))
					{
						isDownFailed = true;
					}
					if(!isDownFailed)
					{
						// 向本地写数据
						output.write(buff, 0, length);
						// The first chunk was already written above, so the loop continues from
						// the second read until the end of the stream.
						while (is != null && (length = is.read(buff)) != -1) {
							// 就是累加下载
							alreadyDownedFileLength += length;
							output.write(buff, 0, length);
						}	
						Log.d(TAG, "alreadyDownedFileLength is " + alreadyDownedFileLength);
					}
	
				}
				output.close();
				is.close();
			} else {
				isDownFailed = true;
			}
			if(isDownFailed){
				file.delete();
				// 发送一个失败的消息
				Message msg = new Message();
				msg.what = -1;
				mHandler.sendMessage(msg);
				
			}
			else{
				// 发送一个成功的消息
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		} catch (FileNotFoundException e) {
			// An exception here sends the failure message, so downLoadFileFailed runs and loading
			// is hidden.
			e.printStackTrace();
			mHandler.sendEmptyMessage(-1);
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(-1);
		}
		return videoLocalPath;
	}
	
	/**
	 * A Handler built without a Looper argument binds to the thread that constructs this object,
	 * so that thread needs a Looper, and downLoadFileOK's view changes run there.
	 */
	private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) 
    		{
    		// 下载大图片成功 
    		case 2:
    			downLoadFileOK();
    			break;
    		// 下载图片失败
    		case -1:
    			downLoadFileFailed();
    			break;
    		default:
    			break;
    		}
    	} 
    };
}
