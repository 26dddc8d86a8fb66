package org.galdara.cg.view.recordview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.galdara.cg.App;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.mp3recorder.Mp3Recorder;

/**
 * Record control panel class
 * 
 */
public class RecordHelper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/** Error types */
	public static final int NO_ERROR = 0;
	public static final int SDCARD_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;
	public static final int IN_CALL_RECORD_ERROR = 3;

	/** Status values */
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;

	static final String SAMPLE_PATH_KEY = "sample_path";
	static final String SAMPLE_LENGTH_KEY = "sample_length";

	private static String TAG = "RecordHelper";
	private Mp3Recorder mMp3Recorder;

	/**
	 * Starts IDLE. It changes only through setState, which notifies the listener.
	 */
	int mState = IDLE_STATE;

	/**
	 * Callbacks run synchronously on whichever thread changes the state or reports the error.
	 */
	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onError(int error);
	}

	OnStateChangedListener mOnStateChangedListener = null;

	long mSampleStart = 0; // time at which latest record or play operation
							// started
	int mSampleLength = 0; // length of current sample
	File mSampleFile = null;

	/**
	 * Constructor. Takes the shared MP3 recorder from the app.
	 */
	public RecordHelper() {
		this.mMp3Recorder = App.getMp3Recorder();
	}

	/**
	 * Store the sample path and length in the given bundle.
	 */
	public void saveState(Bundle recorderState) {
		// Call only after startRecording. Before that mSampleFile is null.
		recorderState.putString(SAMPLE_PATH_KEY, mSampleFile.getAbsolutePath());
		recorderState.putInt(SAMPLE_LENGTH_KEY, mSampleLength);
	}

	/**
	 * Mock the maximum of current amplitude value.
	 */
	public int getMaxAmplitude() {
		// Gives 0 unless recording, otherwise a random 0..99999, so AudioView shows varying
		// levels.
		if (mState != RECORDING_STATE)
			return 0;
		// Mute value of mock is 0
		return (int) (Math.random() * 100000); // Mock maximum of current
												// amplitude
	}

	/**
	 * set OnStateChangedListener to the new callback
	 * 
	 * @param listener
	 *            OnStateChangedListener
	 */
	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}

	/**
	 * Media record status.
	 */
	public int state() {
		return mState;
	}

	/**
	 * Calculate play or recoding time duration.
	 */
	public int progress() {
		if (mState == RECORDING_STATE || mState == PLAYING_STATE) {
			// Whole seconds since the last start, for example 2500 ms gives 2.
			return (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
		}
		return 0;
	}

	/**
	 * sample length.
	 */
	public int sampleLength() {
		return mSampleLength;
	}

	/**
	 * sample file path.
	 */
	public File sampleFile() {
		return mSampleFile;
	}

	/**
	 * get sd card path.
	 */
	public static String getSDcardPath() {
		String DefaultPath;
		// Internal data path used when external storage is not mounted.
		DefaultPath = Environment.getDataDirectory() + "/data/org.galdara.cg/";

		Logger.i(TAG, DefaultPath);
		{
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			// 判断sd卡是否存在
			if (sdCardExist) {
				DefaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";// 获取跟目录
			}
		}
		return DefaultPath;
	}

	/**
	 * Start sample recording.
	 */
	public void startRecording(String username, String extension, Context context) {
		// The file name is the current time in milliseconds plus extension, for example "12345" +
		// ".mp3".
		String aString = (System.currentTimeMillis()) + "";
		String str = Contents.SDPATH + username + "/audio";
		File file = new File(str);
		if (!file.exists()) {
			// mkdir creates only the last folder, so Contents.SDPATH + username must already
			// exist.
			file.mkdir();
		}
		File sampleDir = new File(str);

		// If the shared recorder is busy, only a toast appears. State, start time and
		// mSampleFile stay the same.
		if (mMp3Recorder.isRecording()) {
			Toast.makeText(context, "正在录制音频,请稍候...", Toast.LENGTH_SHORT).show();
		} else {
			mSampleFile = new File(sampleDir, aString + extension);// 创建录音保存文件
			try {
				mMp3Recorder.startRecording(str, aString + extension);
			} catch (IOException e) {
				e.printStackTrace();
				setError(INTERNAL_ERROR);
				return;
			}
			mSampleStart = System.currentTimeMillis();
			setState(RECORDING_STATE);
		}
	}

	/**
	 * Stop recording and save the sample.
	 */
	public void stopRecording() {
		mMp3Recorder.stopRecording();
		// Whole seconds since the last start. It runs even if no recording was started.
		mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
		setState(IDLE_STATE);
	}

	/**
	 * Ensure recording is stopped.
	 */
	public void stop() {
		stopRecording();
	}

	/**
	 * when error, set state to IDLE_STATE, and call setError(SDCARD_ACCESS_ERROR);
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Any player error is reported as SDCARD_ACCESS_ERROR.
		stop();
		setError(SDCARD_ACCESS_ERROR);
		return true;
	}

	/**
	 * when completion, call stop()
	 */
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	/**
	 * set state to new state
	 * 
	 * @param state
	 *            new state
	 */
	private void setState(int state) {
		// Repeating the current state does not notify the listener.
		if (state == mState) {
			return;
		}

		mState = state;
		signalStateChanged(mState);
	}

	/**
	 * set new state and call overrided onStateChanged method
	 * 
	 * @param signal
	 *            new state
	 */
	private void signalStateChanged(int signal) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(signal);
		}
	}

	/**
	 * call overrided onError method
	 * 
	 * @param error
	 *            error position
	 */
	private void setError(int error) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onError(error);
		}
	}

	public void destroy() {
		Logger.d("ForDebug", getClass().getSimpleName() + "=== destroy()");
	}
}
