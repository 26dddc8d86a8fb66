/*
 * Records mono 16-bit PCM from the microphone on a thread of its own into the raw file named by
 * AudioName, then converts that file to MP3 and deletes the raw file. The constructor sets up the
 * AudioRecord and sets the volatile recording flag. Starting the thread runs run(), which loops
 * until stopRecord clears that flag. stopRecord then joins the thread and calls writeMP3, which
 * shows a progress dialog through the handler around the conversion. release stops capture if
 * needed and frees the AudioRecord.
 */
package org.galdara.cg.view.recordview;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.galdara.cg.utils.Logger;

public class AudioRecordUtil extends Thread {

	ProgressDialog progressDialog;
	int minBufferSize;
	AudioRecord audioRecord;
	private volatile boolean isRecording = false;
	static int frequency = 8000;
	static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	static final int audioEncodeing = AudioFormat.ENCODING_PCM_16BIT;
	private String AudioName;
	private ArrayList<short[]> inBuf = new ArrayList<short[]>();
	private final int ProgressDialogShow = 0x01;
	private final int ProgressDialogDismiss = 0x02;

	public AudioRecordUtil(String AudioName, Context context) {
		progressDialog = new ProgressDialog(context);
		minBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncodeing);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncodeing, minBufferSize);
		this.isRecording = true;
		this.AudioName = AudioName;
	}

	@Override
	public void run() {
		try {
			// The buffer holds minBufferSize shorts, and each read asks for at most that many.
			short[] buffer = new short[minBufferSize];
			audioRecord.startRecording();
			File file = new File(AudioName);
			if (file.exists())
				file.delete();
			DataOutputStream fos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			while (isRecording) {
				// res is the number of shorts read, so a negative error code makes the inner loop
				// do nothing while the outer loop keeps reading.
				int res = audioRecord.read(buffer, 0, minBufferSize);
				for (int i = 0; i < res; i++) {
					// Little-endian, as the MP3 encoder reads raw PCM; DataOutputStream writes the
					// high byte first, so the bytes are swapped before.
					fos.writeShort(Short.reverseBytes(buffer[i]));
				}
			}
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			audioRecord.stop();
		} catch (Exception e) {
			// Any failure, such as the file not opening, is only logged and run returns.
			Logger.i("Rec E", e.toString());
		}
	}

	/**
	 * The handler is created with the object, so it delivers on the Looper of the constructing
	 * thread; this lets writeMP3 show and dismiss the dialog from the calling thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ProgressDialogShow:
				progressDialog.setMessage(msg.obj.toString());
				progressDialog.show();
				break;
			case ProgressDialogDismiss:
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	public void stopRecord() {
		// Clearing the flag ends the run loop after its current read.
		this.isRecording = false;
		// The recording thread closes the file before it is converted.
		try {
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		inBuf.clear();
		File file = new File(AudioName);
		if (file != null && file.exists()) {
			// For example, a path ending in a.raw gives a.mp3 beside it, because every ".raw" in
			// the path is replaced.
			writeMP3(AudioName, AudioName.replace(".raw", ".mp3"));
		}
	}

	/**
	 * The conversion runs on the calling thread between the show message and a dismiss posted 500
	 * ms later.
	 */
	public void writeMP3(String AudioName, String MP3Name) {
		Message msg = new Message();
		msg.what = ProgressDialogShow;
		msg.obj = "转换中......";
		handler.sendMessage(msg);
		File file = new File(AudioName);
		if (file.exists()) {
			FLameUtils localfFLameUtils = new FLameUtils(1, 8000, 96);
			localfFLameUtils.raw2mp3(AudioName, MP3Name);
			Message msg1 = new Message();
			msg1.what = ProgressDialogDismiss;
			handler.sendMessageDelayed(msg1, 500);
			file.delete();
		}
	}

	public void writeMp3() {
		final String mp3 = AudioName.replace(".raw", ".mp3");
		synchronized (mp3) {
			writeMP3(AudioName, mp3);
		}
	}

	/**
	 * Capture is stopped only while the flag is still set, but the AudioRecord is always freed;
	 * nulling it makes a second call do nothing.
	 */
	public void release() {
		if (audioRecord != null) {
			if (this.isRecording) {
				audioRecord.stop();
				this.isRecording = false;
				inBuf.clear();
			}
			audioRecord.release();
			audioRecord = null;
		}
	}
}
