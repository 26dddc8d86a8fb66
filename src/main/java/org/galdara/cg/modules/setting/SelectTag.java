/*
 * Shows a list of tags read from PhoneTagDao and hands the chosen tag back to the caller as the
 * "result" extra with RESULT_OK. The tag can come from a tapped row or from the trimmed text typed
 * into the edit field. The tag list is read once in onCreate, and the adapter built in onResume
 * wraps that same list, so a row position indexes both alike. The back view closes the screen
 * without setting any result.
 */
package org.galdara.cg.modules.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.dao.PhoneTagDao;

/**
 * 选择标签
 */
public class SelectTag extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * 标签列表
	 */
	private ListView tagList;
	
	/** 选择标签适配器*/
	private SelectTagAdapter adapter;
	/**布局填充器**/
	private LayoutInflater inflater;
	
	/**
	 * Filled once in onCreate and passed to the adapter, so onItemClick's position points at the
	 * same entry the row displays.
	 */
	private List<String> allTag;
	
	private PhoneTagDao tagDao;
	
	private TextView backBtn;
	
	/**编辑标签**/
	private EditText editTag;
	/**添加标签**/
	private View addTag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_tag);
		
		if(tagDao==null){
			tagDao = new PhoneTagDao(this);
		}
		
		tagList = (ListView) findViewById(R.id.tag_list);
		backBtn = (TextView) findViewById(R.id.view_setting_personal_info_back);
		editTag = (EditText) findViewById(R.id.edit_tag);
		addTag = findViewById(R.id.add_tag);
		
		inflater = LayoutInflater.from(this);
		// The only place tags are read, so the list reflects the database as of this activity's
		// creation.
		allTag = tagDao.getAllTag();
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		addTag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tag = editTag.getText().toString();
				tag = tag.trim();
				// The text is trimmed first, so input of only spaces, such as "   ", counts as
				// empty: a toast appears and the screen stays open.
				if("".equals(tag)){
					Toast.makeText(SelectTag.this, "标签不能为空...", Toast.LENGTH_SHORT).show();
				}else{
					Intent data = new Intent();
					data.putExtra("result", tag);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		/**实例化标签适配器**/
		adapter = new SelectTagAdapter(allTag);
		/** 为标签列表绑定适配器 **/
		tagList.setAdapter(adapter);
		// A new adapter and this listener are set on every resume, always over the same allTag
		// list.
		tagList.setOnItemClickListener(this);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// Valid because the adapter's getCount and getItem read the same list, e.g. tapping row 2
		// returns allTag.get(2).
		data.putExtra("result", allTag.get(position));
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 
	 * 每个条目对应的实体
	 * 
	 */
	static class ViewHolder {
		/**标签名**/
		public TextView tagName;
	}
	
	/**
	 * 选择标签适配器
	 */
	public class SelectTagAdapter extends BaseAdapter{

		private List<String> allTag;
		
		public SelectTagAdapter(List<String> allTag) {
			this.allTag = allTag;
		}
		
		@Override
		public int getCount() {
			return allTag.size();
		}

		@Override
		public Object getItem(int position) {
			return allTag.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers must rely on position rather than id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 第一次,需要创建并赋值
			if (convertView == null) {
				// First use of a row view: inflate it and keep its TextView in a ViewHolder stored
				// as the view's tag, so later reuse skips findViewById.
				convertView = inflater.inflate(R.layout.select_tag_adapter, null);
				holder = new ViewHolder();
				/** 初始化标签名 **/
				holder.tagName = (TextView) convertView.findViewById(R.id.tag_name);
				/** 设置ViewHolder **/
				convertView.setTag(holder);
			} else {
				// A recycled view already carries its ViewHolder from the branch above.
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tagName.setText(allTag.get(position));
			return convertView;
		}
		
	}

}
