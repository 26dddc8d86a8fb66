/*
 * A compound input row made of a label, an edit box, an optional right icon and an underline,
 * configured from XML attributes. The two-argument constructor inflates the layout and applies the
 * styled attributes. The view listens to its own edit box and icon: focus switches the underline
 * colour, each finished edit calls IOnTextChanged, and icon taps go to IIconClickListener.
 */
package org.galdara.cg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.galdara.cg.R;

/**
 * 左边文字,中间输入框,右边可自定义按钮的控件
 */
public class LabelEditText extends RelativeLayout implements OnFocusChangeListener, OnClickListener, TextWatcher
{

    /**
     * Inflates nothing and applies no attributes, so every child view stays null; a usable row
     * comes only from the XML constructor.
     */
    public LabelEditText(Context context)
    {
        super(context);
    }

    public LabelEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs)
    {
        mView = LayoutInflater.from(context).inflate(R.layout.label_edit_layout, this, true);
        labelView = (TextView) mView.findViewById(R.id.label);
        mEditText = (EditText) mView.findViewById(R.id.edit_text);
        rightIcon = (ImageView) mView.findViewById(R.id.r_icon);
        unline = (TextView) mView.findViewById(R.id.unline);
        // Attributes are read by raw position in the LabelEditText styleable array, so reordering
        // that array changes which value each index returns.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelEditText);
        label = ta.getString(0);
        hint = ta.getString(1);
        // The default of 16 is in pixels, not scaled pixels: getDimensionPixelSize returns pixels,
        // and setTextSize below uses unit 0, which is TypedValue.COMPLEX_UNIT_PX.
        labelTextSize = ta.getDimensionPixelSize(2, 16);
        // A colour default of 0 is fully transparent, so leaving labelColor, editTextColor or an
        // underline colour unset makes that part invisible.
        labelColor = ta.getColor(3, 0);
        buttonBGResId = ta.getResourceId(4, 0);
        unlineColor = ta.getColor(5, 0);
        unlineCheckedColor = ta.getColor(6, 0);
        unlineHeight = ta.getDimensionPixelSize(7, 0);
        isShowRightBtn = ta.getBoolean(8, false);
        editTextSize = ta.getDimensionPixelSize(9, 16);
        editTextColor = ta.getColor(10, 0);
        // A default of 0 equals InputType.TYPE_NULL.
        inputType = ta.getInt(11, 0);
        // The TypedArray must not be read after recycle, so every value is copied into a field
        // first.
        ta.recycle();
        labelView.setText(label);
        mEditText.setHint(hint);
        labelView.setTextSize(0, labelTextSize);
        labelView.setTextColor(labelColor);
        rightIcon.setImageResource(buttonBGResId);
        unline.setBackgroundColor(unlineColor);
        unline.setHeight(unlineHeight);
        if (isShowRightBtn)
        {
            rightIcon.setVisibility(View.VISIBLE);
        } else
        {
            // INVISIBLE hides the icon but keeps its space in the row.
            rightIcon.setVisibility(View.INVISIBLE);
        }
        mEditText.setTextSize(0, editTextSize);
        mEditText.setTextColor(editTextColor);
        mEditText.setInputType(inputType);
        mEditText.setOnFocusChangeListener(this);
        mEditText.addTextChangedListener(this);
        rightIcon.setOnClickListener(this);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Registered only on mEditText, so it follows the focus of the inner edit box. The underline
     * switches between its checked and normal colours.
     */
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            unline.setBackgroundColor(unlineCheckedColor);
        } else
        {
            unline.setBackgroundColor(unlineColor);
        }
    }

    /**
     * 获得输入框中输入的值
     */
    public String getText()
    {
        return mEditText.getText().toString();
    }

    /**
     * 设置输入框中的内容
     */
    public void setText(String text)
    {
        mEditText.setText(text);
    }

    public void onClick(View v)
    {
        if (clickListener != null)
        {
            clickListener.onClick(v);
        }
    }

    /**
     * Overloads View.setOnClickListener rather than overriding it. It takes an IIconClickListener
     * and covers only taps on the right icon, which reach onClick with the icon view.
     */
    public void setOnClickListener(IIconClickListener listener)
    {
        clickListener = listener;
    }

    public void setOnTextChanged(IOnTextChanged listener)
    {
        textChanged = listener;
    }

    public IOnTextChanged textChanged;//文本变化后监听
    public IIconClickListener clickListener;//点击事件
    public String label;//左边文字部分
    public String hint;//编辑框的提示语
    public int unlineColor;//下线的颜色
    public int unlineCheckedColor;
    public int unlineHeight;//下线的高度
    public boolean isShowRightBtn;//是否显示右边的图标
    public View mView;
    public TextView labelView;
    public int labelColor;
    public int labelTextSize;
    public int buttonBGResId;
    public EditText mEditText;
    public ImageView rightIcon;
    public TextView unline;
    public int editTextSize;
    public int inputType;
    public int editTextColor;


    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * Fires after every edit, setText calls included, and passes no text, so the listener must
     * call getText itself.
     */
    public void afterTextChanged(Editable s)
    {
        if (textChanged != null)
        {
            textChanged.onTextChanged();
        }
    }

    public static interface IIconClickListener
    {
        public abstract void onClick(View view);
    }

    public static interface IOnTextChanged
    {
        public abstract void onTextChanged();
    }
}
