/*
 * Binds a user's own clue records to list rows and, in delete mode, tracks which rows are checked.
 * convert fills in the time, short address, one-line description, image count, code and a status
 * label. It loads the clue image only when the clue has images, and shows a per-row checkbox only
 * while isDeleteMode is set. Check changes are stored by row position in statusArray and reported
 * to an optional OnSelectListener. getSeletedRemessIds turns the checked positions back into
 * server ids.
 */
package org.galdara.cg.modules.home.remessrecord;

import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.utils.LocateUtil;
import org.galdara.cg.utils.adapter.LIBBaseAdapter;
import org.galdara.cg.utils.adapter.ViewHolder;

/**
 * 我的爆料适配器
 */
public class RemessRecordAdapter extends LIBBaseAdapter<Clue> implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Checked state per row position; unchecking stores false rather than removing the entry.
	 */
	private SparseArray<Boolean> statusArray = new SparseArray<Boolean>();
	/**
	 * Query map reused for every image URL; its manaFileId entry is overwritten for each row that
	 * loads an image.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();
	public boolean isDeleteMode;
	private OnSelectListener mListener;

	@Override
	public int getLayoutId(Clue item, int itemViewType, int position) {
		return R.layout.remess_record_item;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 gets its own view type, so its view is only reused for position 0, though both
		// types use the same layout.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void convert(ViewHolder holder, Clue item, int itemViewType,
			int position) {
		holder.setText(R.id.remess_record_item_time, item.getDisplayTime());
		holder.setText(R.id.clue_record_place,
				LocateUtil.getShortAddress(item.remessAddress));
		// Line breaks in the description are flattened to spaces.
		holder.setText(R.id.clue_record_description, item.remessExplain
				.replaceAll("\n", " "));
		holder.setText(R.id.remess_record_item_count, item.remessCount + "张");
		holder.setText(R.id.remess_record_item_remessRandomCode,
				item.remessRandomCode);
		// Positions never toggled show as unchecked. A recycled row's listener still holds its old
		// position tag, so it is taken off before the box is set.
		holder.setCheckChageListener(R.id.delete_item_checkbox, null);
		holder.setChecked(R.id.delete_item_checkbox,
				statusArray.get(position, false));
		holder.setVisibility(R.id.remess_img,
				item.remessCount == 0 ? View.GONE : View.VISIBLE);
		holder.setVisibility(R.id.video_play, item.fileType
				.equalsIgnoreCase("1") ? View.VISIBLE : View.GONE);

		// 爆料图片
		if (item.remessCount != 0) {
			map.put("manaFileId", item.manaFileId);
			String imgUrl = RequestPathFactory
					.getRequestPostPath(RequestPathFactory.getRequestGetPath(
							RequestPath.getManaFileImage, map));// 获取爆料图片的URL
			holder.loadImage(R.id.clue_record_image, imgUrl,
					R.drawable.image_loading_bg);
		}
		/** 受理状态 **/
		if (item.remessStatus.equalsIgnoreCase(Clue.REMESS_STATUS_u)) {

			// Status codes map to labels: u is rejected in red, 25 accepted, 50 and 75 in
			// progress, and 100 handled, all in blue. Any other code falls through to pending in
			// red.
			holder.setText(R.id.remess_record_item_deal_status, "不受理",
					R.color.red);// 不受理
		} else if (item.remessStatus.equalsIgnoreCase(Clue.REMESS_STATUS_25)) {
			holder.setText(R.id.remess_record_item_deal_status, "已受理",
					R.color.ios_blue);// 已受理
		} else if (item.remessStatus.equalsIgnoreCase(Clue.REMESS_STATUS_50)
				|| item.remessStatus.equalsIgnoreCase(Clue.REMESS_STATUS_75)) {
			holder.setText(R.id.remess_record_item_deal_status, "受理中",
					R.color.ios_blue);// 受理中
		} else if (item.remessStatus.equalsIgnoreCase(Clue.REMESS_STATUS_100)) {

			holder.setText(R.id.remess_record_item_deal_status, "已处理",
					R.color.ios_blue);// 已处理

		} else {

			holder.setText(R.id.remess_record_item_deal_status, "待受理",
					R.color.red);// 待受理
		}
		// Outside delete mode the box stays hidden and has no listener, since the listener was
		// removed above.
		if (isDeleteMode) {
			holder.setCheckChageListener(R.id.delete_item_checkbox, this);
			holder.setTag(R.id.delete_item_checkbox, position);
			holder.setVisibility(R.id.delete_item_checkbox, View.VISIBLE);
		} else {
			holder.setVisibility(R.id.delete_item_checkbox, View.GONE);
		}
	}

	/**
	 * 获取选中
	 */
	public List<Long> getSeletedRemessIds() {

		List<Long> remessList = new ArrayList<Long>();
		// Only entries whose value is true count: checking rows 0 and 2 and then unchecking 0
		// returns just the serverId of item 2. Keys are positions, so they must still match the
		// current data.
		for (int i = 0; i < statusArray.size(); i++) {

			if (statusArray.valueAt(i)) {

				long remessId = getItem(statusArray.keyAt(i)).serverId;
				remessList.add(remessId);
			}
		}
		return remessList;
	}

	/**
	 * 只清除选中状态
	 */
	@Override
	public void clear() {
		// Notifies the list so every visible box is redrawn unchecked.
		statusArray.clear();
		notifyDataSetChanged();
	}

	public void setDeleteMode(boolean scanMode) {

		this.isDeleteMode = scanMode;
		// Redraws so rows show or hide their checkboxes; existing selections are kept.
		notifyDataSetChanged();
	}

	public void setOnSelectListener(OnSelectListener listener) {

		mListener = listener;
	}

	public interface OnSelectListener {
		public void OnSelect();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the row position set in convert, and it is present whenever this listener has
		// been attached.
		int index = (Integer) buttonView.getTag();

		statusArray.put(index, isChecked);
		if (mListener != null) {
			mListener.OnSelect();
		}
	}
}
