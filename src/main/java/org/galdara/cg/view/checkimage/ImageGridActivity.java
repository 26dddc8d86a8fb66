package org.galdara.cg.view.checkimage;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import org.galdara.cg.view.pictureselector.MultiImageSelectorActivity;

/**
 * Picks one picture of the device's media store; it comes back as the result's data, a file Uri.
 */
public class ImageGridActivity extends MultiImageSelectorActivity {

	@Override
	protected void finishWith(ArrayList<String> paths) {
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(paths.get(0)))));
		finish();
	}
}
