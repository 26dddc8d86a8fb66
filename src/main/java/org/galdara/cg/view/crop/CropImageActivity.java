package org.galdara.cg.view.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.galdara.cg.R;

/**
 * The crop screen Crop starts: shows the picture of the intent's data with a frame the finger
 * moves; "完成" writes the framed part as JPEG to the EXTRA_OUTPUT Uri and returns it.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	/** Longest side, in pixels, the picture is decoded to. */
	private static final int MAX_SIZE = 1024;
	private CropImageView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop__activity_crop);
		cropView = (CropImageView) findViewById(R.id.crop_image);
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		Bitmap bitmap = decode(getIntent().getData());
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropView.setImage(bitmap, getIntent().getBooleanExtra("square", false));
	}

	@Override
	public void onClick(View v) {
		setResult(RESULT_CANCELED);
		if (v.getId() == R.id.btn_done) {
			Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try {
				OutputStream out = getContentResolver().openOutputStream(output);
				cropView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	/** Decodes the picture, halved until its longer side is at most MAX_SIZE; null if unreadable. */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
