package org.galdara.cg.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import org.galdara.cg.xutils.BitmapUtils;

/**
 * Shows the loaded bitmap with rounded corners (radius a tenth of its shorter side).
 */
public class RoundBtimapLoadCallBack implements BitmapUtils.LoadCallBack {

	@Override
	public void onLoadCompleted(ImageView view, String uri, Bitmap bitmap) {
		Bitmap round = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
		new Canvas(round).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		view.setImageBitmap(round);
	}
}
