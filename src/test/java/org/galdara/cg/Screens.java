package org.galdara.cg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a screen shows: its visible text, a PNG under target/screens/, and waiting on the main
 * looper for work that background threads (HTTP, XMPP) hand back to it.
 */
public final class Screens {

	private Screens() {
	}

	/**
	 * The visible text of a view tree, one line per shown text view not hidden under an opaque
	 * sibling; an empty field shows its hint in [].
	 */
	public static String text(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	/** The activity's window plus a dialog showing over it. */
	public static String text(Activity a) {
		String s = text(a.getWindow().getDecorView());
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? s + "-- dialog --\n" + text(d.getWindow().getDecorView()) : s;
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().toString().trim();
			if (s.isEmpty() && t instanceof EditText && t.getHint() != null)
				s = "[" + t.getHint() + "]";
			if (!s.isEmpty())
				sb.append(s.replace('\n', ' ')).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			int first = 0;
			for (int i = 0; i < g.getChildCount(); i++)
				if (g.getChildAt(i).isShown() && covers(g.getChildAt(i), g))
					first = i;
			for (int i = first; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), sb);
		}
	}

	/** Whether c lies opaque over the whole of parent, hiding the children drawn before it. */
	private static boolean covers(View c, ViewGroup parent) {
		if (c.getTranslationX() != 0 || c.getTranslationY() != 0 || c.getLeft() > 0 || c.getTop() > 0
				|| c.getRight() < parent.getWidth() || c.getBottom() < parent.getHeight() || parent.getWidth() == 0)
			return false;
		if (c.getBackground() != null && c.getBackground().getOpacity() == PixelFormat.OPAQUE)
			return true;
		return c instanceof ViewGroup && ((ViewGroup) c).getChildCount() == 1 && covers(((ViewGroup) c).getChildAt(0), (ViewGroup) c);
	}

	/** Draws the view tree at its laid-out size into target/screens/NAME.png. */
	public static File png(View root, String name) {
		idle();
		int w = root.getWidth(), h = root.getHeight();
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File f = new File("target/screens", name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	/** Prints the screen's text under a heading and saves its picture; returns the text. */
	public static String show(Activity a, String name) {
		String s = text(a);
		File f = png(a.getWindow().getDecorView(), name);
		System.out.println("== " + name + " (" + a.getClass().getSimpleName() + ", " + f.getPath() + ")\n" + s);
		return s;
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets ms of (the main looper's) time pass, running what falls due. */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Idles the main looper in 50 ms steps, real time and looper time together, until the
	 * condition holds or timeoutMs of real time passed; returns whether it holds.
	 */
	public static boolean waitFor(long timeoutMs, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
			idleFor(50);
		}
	}
}
