/*
 * Lists the stored shake history. initData loads every record through ShakeHistoryDao and either
 * shows the empty-state text or binds HistoryAdapter, which reads the shared list field on each
 * call. cleanUp asks for confirmation, deletes all records and reruns initData to switch to the
 * empty state. Rows render differently by record type.
 */
package org.galdara.cg.modules.home.shark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.ui.widget.AlwaysMarqueeTextView;

import java.util.Collections;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.dao.ShakeHistoryDao;
import org.galdara.cg.db.entity.ShakeHistory;
import org.galdara.cg.utils.ScreenUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.ViewHolder;
import org.galdara.cg.utils.glide.GlideLoader;
import org.galdara.cg.xutils.exception.DbException;

/**
 * @Title: ShakeHistoryActivity.java
 * @Package org.galdara.cg.modules.home.shark
 * @Description: 摇一摇的历史记录
 */

public class ShakeHistoryActivity extends Activity{
	ListView historyListView;
	TextView clear,blankText;
	ShakeHistoryDao historyDao;
	List<ShakeHistory> list;
	HistoryAdapter mAdapter;
	/**
	 * Loaded once in onCreate and shared by every place row as its left icon.
	 */
	Drawable drawable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_history_layout);
		historyListView = (ListView) findViewById(R.id.history_list);
		drawable = getResources().getDrawable(R.drawable.city_location);
		blankText = (TextView) findViewById(R.id.no_history_text);
		clear = (TextView)findViewById(R.id.clean_up_btn);
		initData();
	}
	
	private void initData(){
		historyDao = new ShakeHistoryDao(this);
		list = historyDao.getAllClues();
		// A null or empty result hides the list and the clear button and shows the blank text
		// instead.
		if(list == null || list.size() == 0){
			historyListView.setVisibility(View.GONE);
			clear.setVisibility(View.GONE);
			blankText.setVisibility(View.VISIBLE);
		}else{
			// Reverses in place, so rows appear in the opposite order to the DAO's result.
			Collections.reverse(list);
			mAdapter = new HistoryAdapter();
			historyListView.setAdapter(mAdapter);
		}
		
	}
	
	/**
	 * 清空的响应
	 */
	public void cleanUp(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setMessage("是否确认删除");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After deletion initData reloads the data and switches to the blank state; the
				// adapter reads the reassigned list field, so the refresh sees the new contents. A
				// DbException is only printed, and initData is not rerun, leaving the screen
				// unchanged.
				try {
					historyDao.deleteAll(ShakeHistory.class);
					initData();
					mAdapter.notifyDataSetChanged();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();
		
	}
	

	/**
	 * ListView适配器
	 */
	class HistoryAdapter extends BaseAdapter{
		 
		@Override
		public int getCount() { 
			return list.size();
		}

		@Override
		public ShakeHistory getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Type 0 is a clue row with portrait, reporter name, explanation and a distance in metres,
		 * where a blank distance shows as 0. Any other type is a place row with POI name, address
		 * and the shared location icon. The clue branch clears the compound drawable because a
		 * recycled view may come from a place row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShakeHistory history = getItem(position);
			if(convertView == null) {
			 convertView = LayoutInflater.from(ShakeHistoryActivity.this).inflate(R.layout.history_list_item, null);
			}
			ImageView imageView = ViewHolder.get(convertView, R.id.remess_portrait_img);
			AlwaysMarqueeTextView titleTextView = ViewHolder.get(convertView, R.id.shake_title);
			TextView contentText = ViewHolder.get(convertView, R.id.shake_content);
			TextView shakeDistanceText = ViewHolder.get(convertView, R.id.shake_distance);
			if(history.type == 0){
				imageView.setVisibility(View.VISIBLE);
				GlideLoader.getInstance().loadImage(history.picPath, imageView, R.drawable.headportrait);
				titleTextView.setText("报料人：" +history.userName);
				contentText.setText(history.remessExplain);
				contentText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				shakeDistanceText.setText("相距" + (StringUtil.isBlank(history.distance) ? "0" : history.distance)+"米");
			}else{
				imageView.setVisibility(View.GONE);
				titleTextView.setText(history.poiName);
				contentText.setText(history.poiAddr);
				contentText.setGravity(Gravity.TOP);
				contentText.setCompoundDrawablePadding(ScreenUtil.dip2px(ShakeHistoryActivity.this, 2));
				contentText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				// Place rows show the stored distance text as is, with no unit appended and no
				// blank check.
				shakeDistanceText.setText("相距" + history.distance);
			}
			return convertView;
		}
		
	}
	
	public void back(View view) {
		finish();
	}

}
