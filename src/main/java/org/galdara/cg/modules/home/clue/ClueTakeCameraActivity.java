/*
 * The camera is opened in onResume and released in onPause, so it is held only while the screen is
 * in front. The preview starts from whichever comes last: onResume with a valid surface, or
 * surfaceCreated. The shutter button calls takePicture with this activity as the JPEG callback.
 * onPictureTaken then writes the bytes, sets the result and finishes. Subclasses change only the
 * file, through outputPath.
 */
package org.galdara.cg.modules.home.clue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.galdara.cg.R;
import org.galdara.cg.utils.Contents;

/**
 * Takes one photo with the device's back camera (portrait preview). The JPEG is written to
 * outputPath() and returned as RESULT_OK with that path in the "uri" extra.
 */
public class ClueTakeCameraActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener, Camera.PictureCallback {

	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycamera);
		holder = ((SurfaceView) findViewById(R.id.surface_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.takePic).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open returns null when there is no back camera and throws when the camera is
			// busy; in both cases the screen closes.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Turning 90 degrees fits the preview to the portrait layout, and setRotation asks for the
		// saved JPEG to be turned the same way.
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		parameters.setRotation(90);
		camera.setParameters(parameters);
		// On the first start the surface may not exist yet; in that case surfaceCreated starts the
		// preview.
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.takePic) {
			if (camera != null) {
				// The button is disabled so that a second tap cannot call takePicture while one is
				// running. It is never enabled again, because the screen finishes after the
				// picture.
				v.setEnabled(false);
				camera.takePicture(null, null, this);
			}
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera c) {
		String path = outputPath();
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("uri", path));
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** Where the photo is written: a new file under the app's camera folder. */
	protected String outputPath() {
		return Contents.SDPATH + "camera/" + System.currentTimeMillis() + ".jpg";
	}
}
