/*
 * Combines a search text field, a clear button and a search label inflated from
 * R.layout.view_search, and turns typing and the keyboard search key into callbacks. Each text
 * change shows or hides the clear button and, when an AutoSearchListener is set, passes the
 * current text to it. The IME search action passes the trimmed text to an ActionSearchListener.
 * Either listener may be set at any time, because each callback checks for null when it fires. The
 * inner views are also reachable through public fields and getters.
 */
package org.galdara.cg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galdara.cg.R;

public class SearchButton extends LinearLayout {
	
	public EditText search_content;
	public ImageButton search_clear;
	public TextView searchBtn;
	public View view;
	private boolean isShowBtn;
	public AutoSearchListener searchListener;
	public ActionSearchListener actionListener;
	
	public void setSearchListener(AutoSearchListener searchListener) {
		this.searchListener = searchListener;
	}

	public void setActionSearchListener(ActionSearchListener actionListener) {
		this.actionListener = actionListener;
	}

	public SearchButton(Context context) {
		// Passes a null attribute set, so the styled attributes fall back to their defaults and
		// isShowBtn becomes false.
		this(context,null);
	}
	
	public SearchButton(final Context context, AttributeSet attrSet) {
		super(context,attrSet);
		view = LayoutInflater.from(context).inflate(R.layout.view_search, this,true);
		search_content = (EditText) view.findViewById(R.id.search_content);
		searchBtn = (TextView) view.findViewById(R.id.search_btn);
		TypedArray typedArray = context.obtainStyledAttributes(attrSet, R.styleable.SearchButton);
		typedArray.getText(0);
		
		// Index 1 of R.styleable.SearchButton defaults to false when the attribute is absent.
		isShowBtn = typedArray.getBoolean(1, false);
		
		if(search_content!=null){
			// The watcher uses search_clear, which is assigned further down. This works because
			// the watcher first runs on a text change after construction, when search_clear is
			// already set.
			search_content.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if(s.length()>0){
						search_clear.setVisibility(View.VISIBLE);
					}else{
						search_clear.setVisibility(View.GONE);
					}
					if (searchListener!=null) {
						searchListener.autoSearch(s);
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
		}
		search_content.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					if (actionListener!=null) {
						actionListener.actionSearch(textView.getText().toString().trim());
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the callback.
				return false;
			}});
		search_clear = (ImageButton) view.findViewById(R.id.search_clear);
		if(search_clear!=null){
			search_clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String content = search_content.getText().toString();
					if(content.length()>0){
						// Clearing fires onTextChanged with empty text, which hides this button
						// and passes the empty text to any auto-search listener.
						search_content.setText("");//清空输入框
					}
				}
			});
		}
	}
	public void setHint(CharSequence hint){
		search_content.setHint(hint);
	}
	public TextView getBtn(){
		return searchBtn;
	}
	
	public EditText getEdit(){
		return search_content;
	}
	
	public interface AutoSearchListener{
		public void autoSearch(CharSequence s);
	}
	
	public interface ActionSearchListener{
		public void actionSearch(String searchStr);
	}
}
