/*
 * Takes the JPEG bytes from a Camera capture, writes them to a timestamped file in a per-account
 * clue folder, finishes the hosting activity and starts reporting the picture as a clue. The
 * report has two stages. UploadOnlyClueInfoThread sends the clue record, and ClueHanlder reports
 * back through handlerListener. On successCallBack(Clue), startUpLoadAttachment vibrates, posts an
 * in-progress notification and queues UploadClueAttachment on the shared pool, handing it
 * upLoadOver, which posts a success notification under the same ID. The attach field carries state
 * from uploadClue to startUpLoadAttachment, so uploadClue must run first.
 */
package org.galdara.cg.modules.handler;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import pelrelio.demo.GPSService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.App;
import org.galdara.cg.MainActivity;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.ClueAttachmentDao;
import org.galdara.cg.db.dao.ClueDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.http.thread.UploadOnlyClueInfoThread;
import org.galdara.cg.modules.home.clue.ClueHanlder;
import org.galdara.cg.modules.home.clue.ClueThreadPoolManager;
import org.galdara.cg.modules.home.clue.UploadClueAttachment;
import org.galdara.cg.utils.Contents;

public class PhotoHandler implements Camera.PictureCallback {

	private final Context context;
	/**
	 * Built once when the instance is created, from Contents.SDPATH and Constants.Account. A later
	 * change to the account does not move where this instance saves.
	 */
	private final String dir = Contents.SDPATH
			+ Constants.Account + File.separator
			+ "clue/";
	private Activity act;
	private ClueAttachmentDao clueAttachmentDao;
	private ClueDao clueDao;
	private ClueAttachment attach;
        /**
         * A null activity is rejected because onPictureTaken calls finish on it on every path that
         * writes.
         */
        public PhotoHandler(Context context,Activity act) {
                this.context = context;
				if (act==null) {
					throw new IllegalArgumentException("act not NULL");
				}
				this.act = act;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        	Log.d("tag", "data---");
            File pictureFileDir = new File(dir);
            // mkdirs also creates missing parent folders. The error branch runs only when the
            // folder is absent and cannot be made.
            if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
            
                // On this path the camera is released and no file is written.
                camera.release();
                Toast.makeText(context, "Can't create directory to save image.",Toast.LENGTH_LONG).show();
              
            }else{
	            // The name has one-second resolution. For example, a capture at 09:05:07 ends in
	            // 090507.jpg, and two captures in the same second get the same name, so the second
	            // overwrites the first.
	            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	            String date = dateFormat.format(new Date());
	            String photoFile = "Picture_" + date + ".jpg";
	            String filename = pictureFileDir.getPath() + File.separator + photoFile;
	            File pictureFile = new File(filename);
	            
	            System.out.println("filename is "+filename);
	            try {
	                FileOutputStream fos = new FileOutputStream(pictureFile);
	                fos.write(data);
	                fos.close();
	                // The activity is closed before the upload starts. The finally block also
	                // calls finish, so the activity closes even when the write throws.
	                act.finish();
	                uploadClue(filename);
	                Toast.makeText(context, "New Image saved:" + photoFile,Toast.LENGTH_LONG).show();
	            } catch (Exception error) {
	            	
	                // An exception from the write or from uploadClue lands here and shows the
	                // failure toast, even when the file was already written.
	                Toast.makeText(context, "Image could not be saved.",Toast.LENGTH_LONG).show();
	            }
	            finally{
	            	act.finish();
	            }
        }
    }
       

        /**
         * Builds a Clue with a fixed case type, the logged-in user's name, the current time to the
         * minute and the current GPS position, plus an attachment for the saved file. Only the
         * clue-info upload starts here; the attachment waits for the success callback.
         */
        public void uploadClue(String path) {
    		
    		final String imagePath = path;
        	long shootTime = System.currentTimeMillis();
        	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    		Clue clue = new Clue();
    		clue.setCaseTypeName("X战键");
    		clue.setCaseTypeId(507L);
    		clue.remessExplain = App.logonUser.name +"通过X战键向您求援";
    		clue.remessAddress = "未知";
    		clue.remessTime = df.format(new Date(shootTime));
    		// Concatenating with "" turns each coordinate into its decimal string form.
    		clue.lat = GPSService.getLocationData().getLatitude()+"";
    		clue.lng = GPSService.getLocationData().getLongitude()+"";
    		clue.remessAddress = "未知";
    		clue.setIsAnonymous(0);
    		// attach is stored in a field because startUpLoadAttachment reads it later from the
    		// callback. A second capture on this instance before that callback would replace it.
    		attach = new ClueAttachment();
    		attach.clue=clue;
    		attach.filePath = imagePath;
    		attach.fileType= ClueAttachment.pictureType;
    		
    		clueDao = new ClueDao(context);
    		clueAttachmentDao = new ClueAttachmentDao(context);
    		
    		// handlerListener is a field initializer, so it is already set when uploadClue runs,
    		// even though it is declared further down.
    		ClueHanlder handler = new ClueHanlder(clueDao,context, handlerListener);	
    		
    		UploadOnlyClueInfoThread uploadClueInfoThread = new UploadOnlyClueInfoThread(null, clue, handler);
    		uploadClueInfoThread.start();
    		
    	}
        
      
        
        /**
         * Only successCallBack(Clue) does any work. A failure or an ID-only success produces no
         * attachment upload and no notification.
         */
        ClueHanlder.HandlerListener handlerListener = new ClueHanlder.HandlerListener() {
			
			@Override
			public void failCallBack() {
				
			}
			
			@Override
			public void successCallBack(long simpleClueId) {
				
				
			}
			
			@Override
			public void successCallBack(Clue clue) {
				startUpLoadAttachment(clue);
				
			}
		};
		
		/**
		 * Runs on whatever thread ClueHanlder uses to deliver callbacks. It vibrates, posts the
		 * in-progress notification, then queues the attachment upload on the pool returned by
		 * ClueThreadPoolManager.
		 */
		public void startUpLoadAttachment(Clue clue) {

			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);
			
			
			NotificationManager mNM = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The same ID is used for the in-progress and success notifications, so the success
			// notification replaces this one.
			int mId = 153512351;
			// The PendingIntent to launch our activity if the user selects
			// this notification
			CharSequence from = "正在上传线索";
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = from;
			Intent notificationIntent = new Intent(context, MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(
					context, 0, notificationIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			notification.defaults = Notification.DEFAULT_VIBRATE;
			notification.vibrate = new long[] { 1000, 1000, 1000, 1000 };// 震动提醒
			notification.setLatestEventInfo(context, context
					.getString(R.string.app_name), "正在上传线索", contentIntent);
			mNM.notify(mId, notification);
			
			ExecutorService exec = ClueThreadPoolManager.getExecutorService();
			exec.execute(new UploadClueAttachment(attach, clue,upLoadOver,null,1f));
		}

		/**
		 * Initialized when the instance is created and captures context. It is passed to each
		 * UploadClueAttachment task.
		 */
		private Runnable upLoadOver = new Runnable() {
			
			@Override
			public void run() {
				Log.d("tag", "shangchuanchenggong");
				Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				int mId = 153512351;
				// The PendingIntent to launch our activity if the user selects this notification
				CharSequence from = "悄悄的上传线索成功";
				Notification notification  = new Notification();
				notification.icon = R.drawable.ic_launcher;
				notification.tickerText = from;
				Intent notificationIntent = new Intent(context,MainActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context,
						0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				notification.defaults = Notification.DEFAULT_VIBRATE;
				notification.vibrate  = new long []{1000, 1000, 1000,1000};//震动提醒
				
				notification.setLatestEventInfo(context, context.getString(R.string.app_name),"悄悄的上传线索成功" , contentIntent);
				mNM.notify(mId, notification);
				
			}
		};

}
