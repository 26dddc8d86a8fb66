package org.galdara.cg.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.galdara.cg.utils.ImageUtil;
import org.galdara.cg.xutils.BitmapUtils;

/**
 * Shows the loaded bitmap cut to a circle (the centre square of the image).
 */
public class CircularBitmapCallBack implements BitmapUtils.LoadCallBack {

	@Override
	public void onLoadCompleted(ImageView view, String uri, Bitmap bitmap) {
		view.setImageBitmap(ImageUtil.toCircle(bitmap));
	}
}
