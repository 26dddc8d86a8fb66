package org.galdara.cg.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import org.galdara.cg.xutils.BitmapUtils;

/**
 * Shows the loaded bitmap cut to a circle (the centre square of the image).
 */
public class CircularBitmapCallBack implements BitmapUtils.LoadCallBack {

	@Override
	public void onLoadCompleted(ImageView view, String uri, Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix centre = new Matrix();
		centre.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(centre);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		view.setImageBitmap(circle);
	}
}
