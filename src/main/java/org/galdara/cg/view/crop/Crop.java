package org.galdara.cg.view.crop;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Crops a picture: Crop.of(source, destination).asSquare().start(fragment) opens CropImageActivity,
 * which answers request 6709 with the written destination (getOutput). pickImage asks the system
 * for a picture under request 9162.
 */
public class Crop {

	private static final int REQUEST_PICK = 9162;
	private static final int REQUEST_CROP = 6709;
	private final Intent intent = new Intent();

	private Crop(Uri source, Uri destination) {
		intent.setData(source);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
	}

	public static Crop of(Uri source, Uri destination) {
		return new Crop(source, destination);
	}

	/** Crops a square instead of a free rectangle. */
	public Crop asSquare() {
		intent.putExtra("square", true);
		return this;
	}

	public void start(Fragment fragment) {
		intent.setClass(fragment.getActivity(), CropImageActivity.class);
		fragment.startActivityForResult(intent, REQUEST_CROP);
	}

	public static void pickImage(Fragment fragment) {
		fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
	}

	public static Uri getOutput(Intent result) {
		return (Uri) result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}
}
