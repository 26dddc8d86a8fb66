/*
 * Lists report types and opens the clue screen for the one picked. Picking a row pushes an entry
 * onto the app's page stack and replaces this fragment with a ViewClueInfo built from that row's
 * code, handing on backListener. The back button goes back through backListener or, when it is
 * null, removes this fragment by tag, and then pops the page stack.
 */
package org.galdara.cg.modules.home.remessrecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.galdara.cg.App;
import org.galdara.cg.MainActivity;
import org.galdara.cg.R;
import org.galdara.cg.modules.home.BackListener;
import org.galdara.cg.modules.home.clue.ViewClueInfo;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class RemessTypeSelect extends BaseFragment {
	@ViewInject(R.id.remess_type_select_ListView)
	private ListView listView;
	AdapterRemessType adpater = null;
	
	/**
	 * Handed on to the ViewClueInfo opened from a row; when it is null, back removes this fragment
	 * by its tag.
	 */
	public BackListener backListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = init(inflater, R.layout.remess_type_select);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//加入当前页面栈
				App.getInstance().stack
						.push("ViewClueInfo,HomeFragment");
				// The row's code selects which report type the clue screen shows.
				ViewClueInfo viewClue = new ViewClueInfo(adpater.getItem(position).code);
				viewClue.backListener = backListener;
				replaceFragment(RemessTypeSelect.this, viewClue, "ViewClueInfo");
				//传递当前页面
				((MainActivity)getActivity()).index = 8;
			}
		});
		
		adpater = new AdapterRemessType(getActivity());
		listView.setAdapter(adpater);
		return view;
	}
	
	@OnClick(R.id.view_setting_personal_info_duty_back)
	public void onButtonClick(View v) {
		switch(v.getId()) {
			case R.id.view_setting_personal_info_duty_back: {
				//判断监听是否为空
				if(backListener != null)
					backListener.back(this, getFragmentManager());
				else
					removeFragment("RemessTypeSelect");
				//弹出栈中的fragment
				App.getInstance().stack.pop();
				break;
			}
			default: {
				break;
			}
		}
	}
}
