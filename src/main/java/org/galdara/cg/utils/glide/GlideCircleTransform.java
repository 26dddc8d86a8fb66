/*
 * Glide bitmap transformation that passes each source bitmap to ImageUtil.toCircle and returns
 * what that gives back.
 */
package org.galdara.cg.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import org.galdara.cg.utils.ImageUtil;

/**
 * Glide transformation that crops an image to a centred circle.
 */
public class GlideCircleTransform extends BitmapTransformation {

	public GlideCircleTransform(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		return ImageUtil.toCircle(source);
	}

	@Override
	public String getId() {
		// Glide keys cached results by this id, so the class name makes every instance share one
		// key.
		return getClass().getName();
	}
}
