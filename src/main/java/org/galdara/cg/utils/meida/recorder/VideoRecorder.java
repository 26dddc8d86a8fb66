package org.galdara.cg.utils.meida.recorder;

import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.widget.TextView;

import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.meida.STimer;
import org.galdara.cg.utils.meida.VideoFile;
import org.galdara.cg.utils.meida.camera.CameraWrapper;
import org.galdara.cg.utils.meida.camera.RecordingSize;
import org.galdara.cg.utils.meida.preview.CapturePreviewInterface;

/**
 * Records a video from the camera preview on the surface into a new VideoFile, counting the
 * seconds in the time view, and reports to the recording callback.
 */
public class VideoRecorder implements CapturePreviewInterface, SurfaceHolder.Callback {

	private static final String TAG = "VideoRecorder";
	private final VideoRecorderInterface callback;
	private final VideoFile videoFile;
	private final CameraWrapper camera;
	private final SurfaceHolder holder;
	private final int orientation;
	private final STimer timer;
	private MediaRecorder recorder;
	private boolean recording;
	private boolean previewing;

	/**
	 * orientation is the clockwise turn in degrees of the preview and the recorded video.
	 */
	public VideoRecorder(VideoRecorderInterface callback, VideoFile videoFile, CameraWrapper camera,
			SurfaceHolder holder, int orientation, TextView timeView) {
		this.callback = callback;
		this.videoFile = videoFile;
		this.camera = camera;
		this.holder = holder;
		this.orientation = orientation;
		this.timer = new STimer(timeView, 0);
		holder.addCallback(this);
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			startPreview();
		}
	}

	private void startPreview() {
		if (previewing) {
			return;
		}
		try {
			if (camera.getCamera() == null) {
				camera.openCamera();
			}
			camera.startPreview(holder, orientation);
			previewing = true;
		} catch (Exception e) {
			Logger.e(TAG, "Preview failed", e);
			onCapturePreviewFailed();
		}
	}

	@Override
	public void onCapturePreviewFailed() {
		callback.onRecordingFailed("Unable to show camera preview");
	}

	/**
	 * Starts recording, or stops the recording under way.
	 */
	public void toggleRecording() {
		if (recording) {
			stopRecording(null);
		} else {
			startRecording();
		}
	}

	private void startRecording() {
		try {
			if (!previewing) {
				startPreview();
			}
			RecordingSize size = camera.getRecordingSize(640);
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera.getCamera());
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setVideoSize(size.width, size.height);
			recorder.setOrientationHint(orientation);
			recorder.setOutputFile(videoFile.getFile().getAbsolutePath());
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Logger.e(TAG, "Recording failed to start", e);
			releaseRecorder();
			callback.onRecordingFailed("Unable to record video");
			return;
		}
		recording = true;
		timer.startAdd();
		callback.onRecordingStarted();
	}

	/**
	 * Ends the recording under way, if any, and reports it stopped with message (null for none).
	 */
	public void stopRecording(String message) {
		if (!recording) {
			return;
		}
		recording = false;
		timer.stop();
		try {
			recorder.stop();
			callback.onRecordingSuccess();
		} catch (RuntimeException e) {
			// Stopped before any data was recorded: the file holds no video.
			Logger.e(TAG, "Stop failed", e);
		}
		releaseRecorder();
		callback.onRecordingStopped(message);
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
			if (camera.getCamera() != null) {
				camera.lock();
			}
		}
	}

	/**
	 * Frees the recorder and the camera.
	 */
	public void releaseAllResources() {
		releaseRecorder();
		camera.releaseCamera();
		previewing = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!recording) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (!recording) {
			releaseAllResources();
		}
	}
}
