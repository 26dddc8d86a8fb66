package org.galdara.cg.utils.meida.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The device's back camera, as the video recorder uses it: preview, hand-over to the
 * MediaRecorder, release.
 */
public class CameraWrapper {

	private Camera camera;

	public void openCamera() {
		camera = Camera.open();
		if (camera == null) {
			throw new RuntimeException("No back camera");
		}
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * Shows the preview on holder, turned by displayOrientation degrees.
	 */
	public void startPreview(SurfaceHolder holder, int displayOrientation) throws IOException {
		camera.setDisplayOrientation(displayOrientation);
		camera.setPreviewDisplay(holder);
		camera.startPreview();
	}

	/**
	 * The supported video size (preview size when the camera lists none) whose width is nearest
	 * to the given one.
	 */
	public RecordingSize getRecordingSize(int width) {
		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> sizes = params.getSupportedVideoSizes();
		if (sizes == null) {
			sizes = params.getSupportedPreviewSizes();
		}
		Camera.Size best = null;
		for (Camera.Size s : sizes) {
			if (best == null || Math.abs(s.width - width) < Math.abs(best.width - width)) {
				best = s;
			}
		}
		return best == null ? new RecordingSize(640, 480) : new RecordingSize(best.width, best.height);
	}

	/**
	 * Lets the MediaRecorder take the camera.
	 */
	public void unlock() {
		camera.unlock();
	}

	/**
	 * Takes the camera back from the MediaRecorder.
	 */
	public void lock() {
		camera.lock();
	}

	public void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
