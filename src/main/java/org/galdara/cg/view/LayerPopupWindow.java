/*
 * A popup that offers three display modes in a radio group and reports the choice through
 * OnSwitchLayerListener. Only the context-only constructor runs init. init inflates the layout,
 * makes the popup focusable and closable by an outside touch, and subscribes to the radio group.
 * The other constructors skip init and set no content. show sets the popup's size and drops it
 * below a button.
 */
package org.galdara.cg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import org.galdara.cg.R;

/**
 * 图层切换
 *
 */
public class LayerPopupWindow extends PopupWindow implements
        RadioGroup.OnCheckedChangeListener {
    OnSwitchLayerListener mListener;

    public static interface OnSwitchLayerListener {
        public void setModePlain();

        public void setModeSatellite();

        public void setMode3D();
    }

    View contentView;

    public LayerPopupWindow(Context context) {
        super(context);
        init(context);
    }

    public LayerPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LayerPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LayerPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context) {
        // The root of layer_layout must itself be a RadioGroup, because it is cast to one below.
        contentView = LayoutInflater.from(context).inflate(R.layout.layer_layout, null);
        setContentView(contentView);
        //设置窗口显示动画
        setAnimationStyle(R.style.popwin_anim_style);
        //set空白背景
        ColorDrawable cd = new ColorDrawable(0x00000000);
        setBackgroundDrawable(cd);
        setOutsideTouchable(true);
        setFocusable(true);
        ((RadioGroup) contentView).setOnCheckedChangeListener(this);

    }

    /**
     * The four-argument showAsDropDown with a gravity needs API level 19, which is why the lint
     * check is suppressed. The popup sits 6 pixels below the button at the given width.
     */
    @SuppressLint("NewApi")
    public void show(CompoundButton button,int width) {

        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        showAsDropDown(button, 0, 6, 1);
        update();
    }

    public void setOnSwitchLayerListener(OnSwitchLayerListener listener) {
        mListener = listener;
    }

    /**
     * mListener is called with no null check, so a listener must be set before the user picks a
     * mode. Unknown ids are ignored, and tapping the already-checked button fires nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.btn_mode_plain:
                mListener.setModePlain();
                break;
            case R.id.btn_mode_3d:

                mListener.setMode3D();
                break;
            case R.id.btn_mode_satellite:
                mListener.setModeSatellite();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
