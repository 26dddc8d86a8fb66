/*
 * Walks the handler's class and its superclasses, stopping at the first class under android. or
 * java., and sets annotated fields to views found under root. Each annotated method is wrapped in
 * one Listener, which is registered on the views of every id its annotations list. When an event
 * fires, the Listener passes that event's arguments to the method by reflection. The method's
 * parameters must therefore fit the event: (View) for clicks, (AdapterView, View, int, long) for
 * item clicks, (View, MotionEvent) for touches and (View, boolean) for focus changes.
 */
package org.galdara.cg.xutils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;
import org.galdara.cg.xutils.view.annotation.event.OnFocusChange;
import org.galdara.cg.xutils.view.annotation.event.OnItemClick;
import org.galdara.cg.xutils.view.annotation.event.OnTouch;

/**
 * Sets the {@code @ViewInject} fields of a handler to the views with their ids, and binds its
 * {@code @OnClick}, {@code @OnItemClick}, {@code @OnTouch} and {@code @OnFocusChange} methods as
 * listeners of the views with theirs. Fields and methods of superclasses count, private ones too.
 * An id with no view is skipped. Injecting again sets the same views and replaces the listeners.
 */
public class ViewUtils {
	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		// Searching from the decor view reaches every view of the window, so the content view must
		// already be set.
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Injects handler (a fragment, ...) from the views under root. */
	public static void inject(Object handler, View root) {
		// Subclass members are handled first; for a handler extending android.app.Activity, only
		// the handler's own classes are scanned.
		for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				View view = inject == null ? null : root.findViewById(inject.value());
				if (view != null) {
					try {
						// Needed for private fields and for fields of superclasses.
						field.setAccessible(true);
						field.set(handler, view);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick click = method.getAnnotation(OnClick.class);
				OnItemClick itemClick = method.getAnnotation(OnItemClick.class);
				OnTouch touch = method.getAnnotation(OnTouch.class);
				OnFocusChange focus = method.getAnnotation(OnFocusChange.class);
				if (click == null && itemClick == null && touch == null && focus == null)
					continue;
				// One listener serves every id and every event kind of this method.
				Listener listener = new Listener(handler, method);
				// An absent annotation yields an empty array, so its loop does nothing.
				for (int id : click == null ? new int[0] : click.value()) {
					View view = root.findViewById(id);
					if (view != null)
						view.setOnClickListener(listener);
				}
				for (int id : itemClick == null ? new int[0] : itemClick.value()) {
					View view = root.findViewById(id);
					// instanceof also rejects a missing view, and ids of views that are not
					// AdapterViews are skipped.
					if (view instanceof AdapterView)
						((AdapterView<?>) view).setOnItemClickListener(listener);
				}
				for (int id : touch == null ? new int[0] : touch.value()) {
					View view = root.findViewById(id);
					if (view != null)
						view.setOnTouchListener(listener);
				}
				for (int id : focus == null ? new int[0] : focus.value()) {
					View view = root.findViewById(id);
					if (view != null)
						view.setOnFocusChangeListener(listener);
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}

	/** Calls the handler's method with the event's arguments. */
	private static final class Listener implements View.OnClickListener, AdapterView.OnItemClickListener,
			View.OnTouchListener, View.OnFocusChangeListener {
		private final Object handler;
		private final Method method;

		Listener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
			// Done once here so that private methods can be invoked on each event.
			method.setAccessible(true);
		}

		@Override
		public void onClick(View v) {
			call(v);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			call(parent, view, position, id);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only a method that returns true consumes the touch; a void method returns null, so
			// the event goes on.
			return Boolean.TRUE.equals(call(v, event));
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			call(v, hasFocus);
		}

		private Object call(Object... args) {
			try {
				return method.invoke(handler, args);
			} catch (InvocationTargetException e) {
				// Unwrapping rethrows the handler's own runtime exceptions and errors unchanged;
				// checked ones are wrapped.
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException)
					throw (RuntimeException) cause;
				if (cause instanceof Error)
					throw (Error) cause;
				throw new IllegalStateException(cause);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
