/*
 * Full-screen landscape screen that records one video clip, previews it and returns its path and
 * thumbnail path to the caller. A single record button starts and stops MovieRecorder. Stopping
 * saves a thumbnail next to the video and shows the play, delete and confirm controls, while play
 * drives MoviePlayer through its isPlay states. mRecorder.videFile doubles as the marker that a
 * clip exists. The delete, re-record and back paths remove that file after a confirmation, and
 * screen-off removes it without asking. Home finishes the screen only while recording or when no
 * clip is on disk, and both listeners are unregistered in onDestroy.
 */
package org.galdara.cg.modules.home.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.FileUtil;
import org.galdara.cg.utils.HomeListener;
import org.galdara.cg.utils.ScreenObserver;
import org.galdara.cg.utils.meida.MoviePlayer;
import org.galdara.cg.utils.meida.MovieRecorder;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class AddVideoActivity extends Activity {

	@ViewInject(R.id.surfaceView_record)
	private SurfaceView surfaceView_record;
	@ViewInject(R.id.surfaceView_player)
	private SurfaceView surfaceView_player;
	@ViewInject(R.id.record_time)
	private TextView timeView;
	@ViewInject(R.id.video_thumbnail)
	private ImageView video_thumbnail;
	// 录制视频的类
	private MovieRecorder mRecorder;
	// 视频文件路径
	private String video_path;
	// 缩略图路径
	private String thumbnail;
	// 播放的总时长
	private int playTime = 0;
	private AlertDialog lossDialog;
	private AlertDialog backDialog;
	private HomeListener mHomeWatcher;
	private ScreenObserver mScreenObserver;
	@ViewInject(R.id.ler_start_video)
	private Button startVideo;
	@ViewInject(R.id.btn_ler_play)
	private Button btn_ler_play;
	// 视频播放
	MoviePlayer mPlayer;
	private int recordStatus = 0;
	@ViewInject(R.id.ler_video_delete)
	private Button ler_video_delete;
	@ViewInject(R.id.ler_play_ok)
	private Button ler_play_ok;

	@OnClick(value = { R.id.ler_video_delete })
	public void delete(View v) {
		final Intent intent = new Intent();
		if (mRecorder.videFile != null) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("将丢弃之前已拍摄的视频")
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mRecorder.videFile.delete();
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}
	}

	@OnClick(value = { R.id.ler_start_video })
	public void startVideo(View v) {
		surfaceView_player.setVisibility(View.GONE);
		surfaceView_record.setVisibility(View.VISIBLE);
		video_thumbnail.setVisibility(View.GONE);
		btn_ler_play.setVisibility(View.GONE);
		if (!mRecorder.isRecording) {

			// An existing clip makes this a re-record. The dialog is built once and reused, and
			// only its OK button deletes the old file and starts recording.
			if (mRecorder.videFile != null) {
				if (lossDialog == null) {
					lossDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("重拍将丢弃之前已拍摄的视频")
							.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									mRecorder.videFile.delete();
									mRecorder.startRecording();
									mRecorder.isRecording = true;
									ler_video_delete.setVisibility(View.GONE);
									ler_play_ok.setVisibility(View.GONE);
								}
							}).setNegativeButton(R.string.cancel, null).setCancelable(false).create();
					lossDialog.show();
				} else {
					if (!lossDialog.isShowing()) {
						lossDialog.show();
					}
				}
			} else {

				startVideo.setBackgroundResource(R.drawable.ler_record_press);
				mRecorder.startRecording();
				mRecorder.isRecording = true;
			}
		} else {
			String time = timeView.getText().toString();
			// Stopping is allowed only when the number after the first colon is greater than 1.
			// For a timer text of "00:05", the split gives ["00","05"], t is 5 and recording
			// stops; for "00:01" the press is ignored.
			String[] times = time.split(":", time.length() - 1);

			int t = Integer.valueOf(times[1]);
			if (t > 1) {
				startVideo.setBackgroundResource(R.drawable.ler_record);
				surfaceView_player.setVisibility(View.VISIBLE);
				surfaceView_record.setVisibility(View.GONE);
				mRecorder.stopRecording();
				mRecorder.isRecording = false;
				if (mRecorder.videFile != null) {
					video_path = mRecorder.videFile.getAbsolutePath();
				}
				// mlCount becomes the total length handed to MoviePlayer.play.
				playTime = mRecorder.mlCount;
				// If no thumbnail can be made, thumbnail keeps its previous value, which is null
				// the first time, and that value is what playOK returns.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video_path, MediaStore.Images.Thumbnails.MINI_KIND);
				if (bitmap != null) {
					// The thumbnail path comes from replacing "mp4" with "png" in the video path,
					// so "/record/a.mp4" becomes "/record/a.png".
					thumbnail = FileUtil.saveVideoImage(bitmap, video_path.replace("mp4", "png"));
					FileUtil.showThumImage(thumbnail, video_thumbnail);
				}
				video_thumbnail.setVisibility(View.VISIBLE);
				btn_ler_play.setVisibility(View.VISIBLE);
				ler_video_delete.setVisibility(View.VISIBLE);
				ler_play_ok.setVisibility(View.VISIBLE);
			}
		}
	}

	@OnClick(value = { R.id.ler_play_ok })
	public void playOK(View v) {
		Intent intent = new Intent();
		intent.putExtra("path", video_path);
		intent.putExtra("thumbnail", thumbnail);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@OnClick(value = { R.id.btn_ler_play })
	public void play(View v) {
		// isPlay 0 pauses, 2 resumes with start, and 1 plays video_path on the player surface. Any
		// other value only hides the thumbnail.
		if (mPlayer.isPlay == 0) {
			mPlayer.pause();
		} else if (mPlayer.isPlay == 2) {
			mPlayer.start();
		} else if (mPlayer.isPlay == 1) {
			surfaceView_record.setVisibility(View.GONE);
			mPlayer.play(video_path, surfaceView_player, playTime);
		}
		video_thumbnail.setVisibility(View.GONE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 窗口对齐屏幕宽度
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(R.layout.activity_chat_video);
		// The annotated view fields are resolved here, so this call must come after setContentView
		// and before anything uses those fields.
		ViewUtils.inject(this);
		// 录制存放的路径
		String RECORD_PATH = Contents.SDPATH + App.logonUser.account + "/record/";
		File file = new File(RECORD_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		// 初始化录制视频这个类
		mRecorder = new MovieRecorder(surfaceView_record, timeView, RECORD_PATH, this);
		mPlayer = new MoviePlayer(btn_ler_play, timeView);
		video_thumbnail.setVisibility(View.GONE);
		btn_ler_play.setVisibility(View.GONE);
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

			@Override
			public void onScreenOn() {
				doSomethingOnScreenOn();

			}

			@Override
			public void onScreenOff() {

				doSomethingOnScreenOff();

			}
		});
		mHomeWatcher = new HomeListener(this);
		// 设置监听器。
		mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				// 短按Home要做的操作。
				doHomeSomething();
			}

			@Override
			public void onHomeLongPressed() {
				// 长按Home要做的操作。
			}
		});
		mHomeWatcher.startWatch();
	}

	/**
	 * home键处理
	 */
	public void doHomeSomething() {
		// When a finished clip exists on disk and recording has stopped, the screen stays open and
		// the file is kept.
		if (mRecorder.isRecording || (mRecorder.videFile == null || !mRecorder.videFile.exists())) {
			finish();
		}
	}

	public void buttonClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		default:
			break;

		}

	}

	private void doSomethingOnScreenOn() {

	}

	private void doSomethingOnScreenOff() {
		// finish does not end this method, so the clip file is still deleted after it.
		finish();
		if (mRecorder.videFile != null && mRecorder.videFile.exists()) {
			mRecorder.videFile.delete();
		}

	}

	@Override
	protected void onDestroy() {
		mHomeWatcher.stopWatch();
		// The recorder is released only if it ever created a file.
		if (mRecorder != null && mRecorder.videFile != null) {
			try {
				mRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mPlayer != null) {
			mPlayer.release();
		}
		mScreenObserver.stopScreenStateUpdate();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		

		// Same confirm-and-delete flow as delete, with the dialog cached. With no clip, back
		// behaves normally.
		if (mRecorder.videFile != null) {
			if (backDialog == null) {
				backDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("将丢弃之前已拍摄的视频")
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mRecorder.videFile.delete();
								setResult(RESULT_OK, new Intent());
								
								finish();
							}
						}).setNegativeButton(R.string.cancel, null).create();
				backDialog.show();
			} else {
				if (!backDialog.isShowing()) {
					backDialog.show();
				}
			}

		} else {
			super.onBackPressed();
		}
	}
}
