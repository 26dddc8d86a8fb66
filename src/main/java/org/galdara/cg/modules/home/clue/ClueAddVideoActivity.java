/*
 * Full-screen activity that records one video clip into a VideoFile through VideoRecorder, then
 * lets the user play it back, accept it or discard it. The recorder reports through the
 * VideoRecorderInterface callbacks, which switch the layout between the idle, recording and
 * finished states. Accepting returns the clip path in the "path" extra with RESULT_OK, and Back or
 * decline returns RESULT_CANCELED. A recorder failure returns RESULT_ERROR with the message under
 * EXTRA_ERROR_MESSAGE. Whether a clip was recorded survives recreation through the saved instance
 * state, so a recreated activity opens in the finished state with the thumbnail.
 */
package org.galdara.cg.modules.home.clue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.galdara.cg.R;
import org.galdara.cg.utils.meida.CLog;
import org.galdara.cg.utils.meida.MoviePlayer;
import org.galdara.cg.utils.meida.VideoFile;
import org.galdara.cg.utils.meida.camera.CameraWrapper;
import org.galdara.cg.utils.meida.recorder.VideoRecorder;
import org.galdara.cg.utils.meida.recorder.VideoRecorderInterface;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.view.annotation.ViewInject;

public class ClueAddVideoActivity extends Activity implements
		VideoRecorderInterface, View.OnClickListener {
	public final static String EXTRA_ERROR_MESSAGE = "com.jmolsmobile.extraerrormessage";
	/**
	 * Custom result code handed to the caller alongside RESULT_OK and RESULT_CANCELED.
	 */
	public final static int RESULT_ERROR = 753245;

	private final static String SAVED_RECORDED_BOOLEAN = "com.jmolsmobile.savedrecordedboolean";

	@ViewInject(R.id.videocapture_preview_sv)
	private SurfaceView mSurfaceView;
	@ViewInject(R.id.videocapture_recordbtn_iv)
	private ImageView mRecordBtnIv;
	@ViewInject(R.id.videocapture_acceptbtn_iv)
	private Button mAcceptBtnIv;
	@ViewInject(R.id.videocapture_declinebtn_iv)
	private Button mDeclineBtnIv;
	@ViewInject(R.id.surfaceView_player)
	private SurfaceView surfaceView_player;
	@ViewInject(R.id.videocapture_preview_iv)
	private ImageView mThumbnailIv;
	@ViewInject(R.id.btn_ler_play)
	private Button btn_ler_play;

	@ViewInject(R.id.time_view)
	private TextView mTimeView;

	private MoviePlayer mPlayer;
	private VideoRecorder mVideoRecorder;
	/**
	 * Set only by onRecordingSuccess and saved in onSaveInstanceState; it decides which UI state
	 * initializeRecordingUI shows.
	 */
	private boolean mVideoRecorded = false;

	private VideoFile mVideoFile = new VideoFile();
	boolean isRecording;
	/**
	 * Start position handed to MoviePlayer.play; nothing in this class changes it from 0.
	 */
	private int playTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CLog.toggleLogging(this);

		// Hide title bar of this activity
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hide status bar of this activity
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Window features must be requested before content is set, which is why setContentView
		// comes after the two window calls above.
		setContentView(R.layout.activity_videocapture);
		// 将下面视图与代码绑定
		ViewUtils.inject(this);

		// The player is given a TextView that is never added to the layout, so anything it writes
		// there stays off screen.
		mPlayer = new MoviePlayer(btn_ler_play, new TextView(this));
		// 设置监听事件
		mRecordBtnIv.setOnClickListener(this);
		mAcceptBtnIv.setOnClickListener(this);
		mDeclineBtnIv.setOnClickListener(this);
		btn_ler_play.setOnClickListener(this);

		// The restored flag must be read before initializeRecordingUI, which uses it to choose the
		// starting state.
		initializeCaptureConfiguration(savedInstanceState);

		initializeRecordingUI();
	}

	private void initializeCaptureConfiguration(Bundle savedInstanceState) {
		mVideoRecorded = generateVideoRecorded(savedInstanceState);
	}

	private void initializeRecordingUI() {
		Configuration mConfiguration = getResources().getConfiguration();
		int oriention;
		// The recorder receives 90 in portrait and 0 in any other orientation.
		if (mConfiguration.orientation == mConfiguration.ORIENTATION_PORTRAIT)
			oriention = 90;
		else
			oriention = 0;
		// The recorder shows its preview on mSurfaceView, receives mTimeView, and calls back into
		// this activity through VideoRecorderInterface.
		mVideoRecorder = new VideoRecorder(this, mVideoFile,
				new CameraWrapper(), getPreviewSurfaceHolder(), oriention,
				mTimeView);

		if (mVideoRecorded) {
			// After recreation, the earlier clip's thumbnail is shown instead of the live preview.
			updateUIRecordingFinished(getVideoThumbnail());
		} else {
			updateUINotRecording();
		}
	}

	public SurfaceHolder getPreviewSurfaceHolder() {
		return mSurfaceView.getHolder();
	}

	public void updateUINotRecording() {
		mRecordBtnIv.setSelected(false);
		mRecordBtnIv.setVisibility(View.VISIBLE);

		mAcceptBtnIv.setVisibility(View.GONE);
		mDeclineBtnIv.setVisibility(View.GONE);

		mThumbnailIv.setVisibility(View.GONE);
		mSurfaceView.setVisibility(View.VISIBLE);
	}

	public void updateUIRecordingOngoing() {
		mRecordBtnIv.setSelected(true);
		mRecordBtnIv.setVisibility(View.VISIBLE);

		mAcceptBtnIv.setVisibility(View.GONE);
		mDeclineBtnIv.setVisibility(View.GONE);

		mThumbnailIv.setVisibility(View.GONE);
		mSurfaceView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the player surface and play button next to accept and decline; a null thumbnail leaves
	 * the image view's previous content in place.
	 */
	public void updateUIRecordingFinished(Bitmap thumbnail) {
		surfaceView_player.setVisibility(View.VISIBLE); // 增加播放视图
		mRecordBtnIv.setVisibility(View.INVISIBLE);
		mAcceptBtnIv.setVisibility(View.VISIBLE);
		mDeclineBtnIv.setVisibility(View.VISIBLE);

		mThumbnailIv.setVisibility(View.VISIBLE);
		btn_ler_play.setVisibility(View.VISIBLE);
		mSurfaceView.setVisibility(View.GONE);

		if (thumbnail != null) {
			mThumbnailIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mThumbnailIv.setImageBitmap(thumbnail);
		}
	}

	@Override
	protected void onPause() {
		// A running recording is stopped and the recorder released whenever the activity is
		// paused, before super.onPause.
		if (mVideoRecorder != null)
			mVideoRecorder.stopRecording(null);

		releaseAllResources();

		super.onPause();

	}

	@Override
	public void onBackPressed() {
		finishCancelled();
	}

	@Override
	public void onRecordingStarted() {
		updateUIRecordingOngoing();
	}

	@Override
	public void onRecordingStopped(String message) {
		if (message != null)
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();

		updateUIRecordingFinished(getVideoThumbnail());
		releaseAllResources();
		isRecording = false;
	}

	@Override
	public void onRecordingSuccess() {
		// Only a successful recording marks the clip as present for state saving; a stop without
		// success still shows the finished UI.
		mVideoRecorded = true;
	}

	@Override
	public void onRecordingFailed(String message) {
		finishError(message);
	}

	private void finishCompleted() {
		Intent result = new Intent();
		// The caller reads the clip location from the "path" extra.
		result.putExtra("path", mVideoFile.getFullPath());
		setResult(RESULT_OK, result);
		finish();
	}

	private void finishCancelled() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void finishError(String message) {
		Log.v("tag", "Can't capture video: " + message);
		Toast.makeText(getApplicationContext(), "糟糕，好像出错了。",
				Toast.LENGTH_LONG).show();
		Intent result = new Intent();
		result.putExtra(EXTRA_ERROR_MESSAGE, message);
		setResult(RESULT_ERROR, result);
		finish();
	}

	private void releaseAllResources() {
		if (mVideoRecorder != null)
			mVideoRecorder.releaseAllResources();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Read back by generateVideoRecorded when the activity is recreated.
		savedInstanceState.putBoolean(SAVED_RECORDED_BOOLEAN, mVideoRecorded);
		super.onSaveInstanceState(savedInstanceState);
	}

	private boolean generateVideoRecorded(Bundle savedInstanceState) {
		// A fresh start has no bundle, so no clip is assumed.
		if (savedInstanceState != null) {
			return savedInstanceState
					.getBoolean(SAVED_RECORDED_BOOLEAN, false);
		}
		return false;
	}

	public Bitmap getVideoThumbnail() {
		// Builds a frame from the clip file and returns null if none can be made;
		// updateUIRecordingFinished accepts null.
		Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(
				mVideoFile.getFullPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
		if (thumbnail == null)
			CLog.d("VideoCapture_Activity",
					"Failed to generate video preview");

		return thumbnail;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videocapture_recordbtn_iv:
			// The same button starts and stops recording; toggleRecording switches the state, and
			// the recorder's callbacks then update the UI.
			isRecording = true;
			mVideoRecorder.toggleRecording();
			mRecordBtnIv.setImageResource(R.drawable.home_top_lxan);
			break;
		case R.id.videocapture_declinebtn_iv:// 返回按钮
			finishCancelled();
			break;
		case R.id.videocapture_acceptbtn_iv:
			finishCompleted();
			break;
		case R.id.btn_ler_play: // 播放
			mThumbnailIv.setVisibility(View.GONE);
			mSurfaceView.setVisibility(View.GONE);
			surfaceView_player.setVisibility(View.VISIBLE);
			// Playback starts at playTime on the separate player surface; the preview and
			// thumbnail are hidden first so the player is visible.
			mPlayer.play(mVideoFile.getFullPath(), surfaceView_player, playTime);
			break;

		default:
			break;
		}
	}
}
