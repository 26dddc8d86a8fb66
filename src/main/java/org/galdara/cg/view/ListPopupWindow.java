/*
 * A bottom popup that wraps one inflated layout in a PopupWindow and dims the host activity while
 * shown. The container is inflated once in the constructor and reused. Each show wires the
 * container's direct children to pass their view ids to OnItemClickListener, closes any earlier
 * popup, dims the window, and opens a new popup at the bottom. The dismiss listener restores full
 * opacity.
 */
package org.galdara.cg.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.galdara.cg.R;

/**
 * 底部弹出选择pop
 *
 */
public class ListPopupWindow {

    private PopupWindow popupWindow;
    private final Context context;
    private final View container;
    private OnItemClickListener listener;

    /**
     * context must be an Activity, because backgroundAlpha casts it to reach the window.
     */
    public ListPopupWindow(Context context, int resId) {
        this.context = context;
        this.container = View.inflate(context, resId, null);
    }

    /**
     * 判断Popupwindow是否显示
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void onPause() {
        if (popupWindow != null) {
            close();
        }
    }

    /**
     * Does nothing before the first show. Otherwise it dismisses the popup, which also restores
     * opacity through the dismiss listener.
     */
    public void close() {


        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }

    @SuppressWarnings("deprecation")
    public void show(View view) {

        // The layout root must be a LinearLayout. Only its direct children become items, and a tap
        // passes the child's id, so each item needs its own id.
        LinearLayout parent = (LinearLayout) container;
        int childCounts = parent.getChildCount();

        for (int i = 0; i < childCounts; i++) {
            View child = parent.getChildAt(i);
            child.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // listener is read at tap time, so a listener set after show still takes
                    // effect.
                    if (listener != null) {
                        listener.OnItemClick(arg0.getId());
                    }


                }
            });
        }

        // Closing first lets the old dismiss listener reset alpha to 1 before the new dim to 0.5.
        // In the reverse order, reopening would leave the window undimmed.
        close();
        backgroundAlpha(0.5f);

        // Passing true makes the popup focusable, so it takes key events and outside touches.
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setWindowLayoutMode(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new poponDismissListener());

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindow.update();
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 设置背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;

        ((Activity) context).getWindow().setAttributes(lp);
    }

    class poponDismissListener implements PopupWindow.OnDismissListener {

        //在dismiss中恢复透明度
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Unlike close, this needs show to have run first, because popupWindow starts null.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface OnItemClickListener {
        public void OnItemClick(int id);

    }
}
