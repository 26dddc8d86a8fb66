/*
 * Combines an EditText and a clear icon, both inflated from R.layout.my_edittext into this layout,
 * and shows the icon only while there is text to clear. Both constructors inflate first, then look
 * up the two child views, then attach listeners, because the listeners use the views found in the
 * lookup. Text changes and focus changes show or hide the icon, and a tap on it empties the field.
 * The public methods pass hint, input type and error through to the inner EditText and read its
 * text back.
 */
package org.galdara.cg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.galdara.cg.R;

public class MyEditText extends LinearLayout{
	
	private Context mContext;
	private EditText mEditText;
	private ImageView clear;
	private String hinttext;
	private String msg;
	private Drawable dr;
	
	public MyEditText(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.my_edittext, this,true);
		findView();
		SetListener();
	}
	
	public MyEditText(Context context,AttributeSet attrSet){
		super(context, attrSet);
		mContext = context;
		// Attributes are read with a null namespace, so they match only unprefixed attribute names
		// in the layout XML.
		hinttext = attrSet.getAttributeValue(null, "hinttext");
		msg = attrSet.getAttributeValue(null, "msg");
		LayoutInflater.from(mContext).inflate(R.layout.my_edittext, this,true);
		findView();
		SetListener();
	}

	private void findView() {
		mEditText = (EditText) findViewById(R.id.my_edit);
		clear = (ImageView) findViewById(R.id.my_edittext_clear);
	}

	private void SetListener() {
		
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the icon once any character is present and hides it when the text becomes
				// empty, for example after the last character is deleted.
				if(!s.toString().isEmpty()){
					if(clear.getVisibility()!=View.VISIBLE){
						clear.setVisibility(View.VISIBLE);
					}
				}else {
					clear.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The icon shows only when the field is both focused and non-empty, so leaving the
				// field hides it even when text remains.
				if(hasFocus && !mEditText.getText().toString().isEmpty()){
					clear.setVisibility(View.VISIBLE);
				}else {
					clear.setVisibility(View.GONE);
				}
			}
		});
		
		clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clear();
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void clear() {
		// Setting empty text fires onTextChanged, which hides the icon. The explicit GONE below
		// covers the case where the text was already empty and no change event fires.
		if(!mEditText.getText().toString().isEmpty()){
			mEditText.setText("");
		}
		clear.setVisibility(View.GONE);
	}
	
	public void setHint(CharSequence hint){
		mEditText.setHint(hint);
	}
	
	public String getmEditTextString(){
		String str = mEditText.getText().toString();
		return str;
	}
	
	public void setEditTextError(String error){
		// setError with an icon needs the icon's bounds set first; here they are fixed at 35 by 35
		// pixels.
		if(dr != null){
			dr.setBounds(0, 0, 35, 35);
		}
		mEditText.setError(error, dr);
	}
	
	public void setEditTextInputType(int Type){
		mEditText.setInputType(Type);
	}
}
