/*
 * Shows a popup list of four route preferences and reports the chosen one to a registered
 * listener. Only the one-argument constructor calls init, which inflates the list, fills it from
 * beans through PolicyAdapter, and makes the window full-width, outside-touchable and focusable. A
 * tap checks the row's radio button, calls the listener method for that row position, passes the
 * row label to setPolicyText, and closes the popup. setOnSwitchPolicyListener must be called
 * before the first tap, because onItemClick calls the listener directly.
 */
package org.galdara.cg.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import org.galdara.cg.R;
import org.galdara.cg.modules.home.shark.adapter.PolicyAdapter;

public class RoutePolicyWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	ListView mListView;
	View contentView;
	PolicyAdapter mAdapter;
	OnSwitchPolicyListener mListener;
	public RoutePolicyWindow(Context context) {
		super(context);
		init(context);
	}
	/**
	 * Unlike the one-argument constructor, these constructors do not call init, so content, list
	 * and item listener stay unset.
	 */
	public RoutePolicyWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RoutePolicyWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RoutePolicyWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public void init(Context context){
		contentView = LayoutInflater.from(context).inflate(R.layout.policy_listview, null);
		setContentView(contentView);
		mListView = (ListView)contentView.findViewById(R.id.route_policy_list);
		mAdapter = new PolicyAdapter(context, beans);
		mListView.setAdapter(mAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// ARGB 0x90000000 is black at alpha 0x90 (144 of 255), which gives a translucent dark
		// backdrop. A background is set so that touches outside the popup can dismiss it.
		ColorDrawable dw = new ColorDrawable(0x90000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		mListView.setOnItemClickListener(this);
	}
	public void setOnSwitchPolicyListener(OnSwitchPolicyListener listener){
		mListener = listener;
	}
	@Override
	public void dismiss(){
		super.dismiss();
	}

	/**
	 * The order must match the switch in onItemClick: 0 is time-first, 1 transfer-first, 2
	 * walk-first and 3 no subway. The same index picks the label passed to setPolicyText.
	 */
	private String[] beans = {"时间短","少换乘","少步行","不坐地铁"};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RelativeLayout rl = (RelativeLayout) parent.getChildAt(position);
		// Index 1 assumes each row is a RelativeLayout whose second child is the RadioButton.
		RadioButton radio = (RadioButton)rl.getChildAt(1); 
		radio.setChecked(true);
		switch (position) {
		case 0:
			mListener.setTimeFirst();
			break;
		case 1:
			mListener.setTransferFirst();
			break;
		case 2:
			mListener.setWalkFirst();
			break;
		case 3:
			mListener.setNoSubWay();
			break;
		default:
			break;
		}
		// The position indexes beans directly, so the list must never show more rows than beans
		// has entries.
		mListener.setPolicyText(beans[position]);
		this.dismiss();
	}
	
	public interface OnSwitchPolicyListener{
		public void setNoSubWay();
		public void setTransferFirst();
		public void setWalkFirst();
		public void setTimeFirst();
		public void setPolicyText(String s);
	}
	
	
}
