package org.galdara.cg.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.galdara.cg.utils.ImageUtil;
import org.galdara.cg.xutils.BitmapUtils;

/**
 * Shows the loaded bitmap with rounded corners (radius a tenth of its shorter side).
 */
public class RoundBtimapLoadCallBack implements BitmapUtils.LoadCallBack {

	@Override
	public void onLoadCompleted(ImageView view, String uri, Bitmap bitmap) {
		view.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f));
	}
}
