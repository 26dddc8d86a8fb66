package org.galdara.cg.view.shadowview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a white rounded background that casts a shadow.
 */
public class ShadowViewHelper {

	/**
	 * Sets on view a background of a white rounded rectangle (corner radii rx, ry) inset by the
	 * shadow's size, with the shadow of property below it.
	 */
	public static void bindShadowHelper(final ShadowProperty property, View view, final int rx, final int ry) {
		// Shadow layers are drawn only in software.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		view.setBackground(new Drawable() {
			private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			private final RectF rect = new RectF();

			@Override
			public void draw(Canvas canvas) {
				int r = property.shadowRadius;
				rect.set(getBounds());
				rect.inset(r, r);
				rect.bottom -= property.shadowDy;
				paint.setColor(0xFFFFFFFF);
				paint.setShadowLayer(r, 0, property.shadowDy, property.shadowColor);
				canvas.drawRoundRect(rect, rx, ry, paint);
			}

			@Override
			public void setAlpha(int alpha) {
				paint.setAlpha(alpha);
			}

			@Override
			public void setColorFilter(ColorFilter colorFilter) {
				paint.setColorFilter(colorFilter);
			}

			@Override
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}
		});
	}
}
