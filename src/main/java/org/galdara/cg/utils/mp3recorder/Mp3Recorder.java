package org.galdara.cg.utils.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.pocketdigi.utils.FLameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the microphone (mono, 8000 Hz) to an MP3 file: the samples go to a raw PCM file while
 * recording, which is encoded when recording stops.
 */
public class Mp3Recorder {

	private static final int RATE = 8000;
	private volatile boolean recording;
	private Thread thread;

	public boolean isRecording() {
		return recording;
	}

	/**
	 * Starts recording into dir/name, making dir.
	 */
	public void startRecording(String dir, String name) throws IOException {
		new File(dir).mkdirs();
		final File mp3 = new File(dir, name);
		final File raw = new File(dir, name + ".raw");
		final OutputStream out = new FileOutputStream(raw);
		final int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
		audio.startRecording();
		recording = true;
		thread = new Thread() {
			@Override
			public void run() {
				byte[] buf = new byte[size];
				try {
					while (recording) {
						int n = audio.read(buf, 0, size);
						if (n > 0) {
							out.write(buf, 0, n);
						}
					}
					out.close();
					new FLameUtils(1, RATE, 96).raw2mp3(raw.getPath(), mp3.getPath());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					audio.stop();
					audio.release();
					raw.delete();
				}
			}
		};
		thread.start();
	}

	/**
	 * Stops recording and returns once the MP3 file is written.
	 */
	public void stopRecording() {
		recording = false;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
	}
}
