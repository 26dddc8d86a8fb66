// Stand-in for the RecMicToMp3 microphone-to-MP3 recorder: no MP3 encoder is served in this build.
package com.uraroji.garage.android.mp3recvoice;

import android.os.Handler;

/** start() reports MSG_ERROR_AUDIO_ENCODE to the handler, since nothing here can encode MP3. */
public class RecMicToMp3 {
	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 1;
	public static final int MSG_ERROR_CREATE_FILE = 2;
	public static final int MSG_ERROR_REC_START = 3;
	public static final int MSG_ERROR_AUDIO_RECORD = 4;
	public static final int MSG_ERROR_AUDIO_ENCODE = 5;
	public static final int MSG_ERROR_WRITE_FILE = 6;
	public static final int MSG_ERROR_CLOSE_FILE = 7;

	private Handler handler;

	public RecMicToMp3(String filePath, int sampleRate) {
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	public void start() {
		if (handler != null) {
			handler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
		}
	}

	public void stop() {
	}
}
