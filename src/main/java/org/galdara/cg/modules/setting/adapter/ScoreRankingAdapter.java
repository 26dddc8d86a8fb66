/*
 * Backs a score ranking list of ScoreRank entries, where getView picks one of three row layouts by
 * position: the first row, the second and third rows, and every later row. For each row it builds
 * the user's portrait URL from the userId and loads it through GlideLoader. It then fills in the
 * score, an anonymized user name and a tier label that identityString derives from the score.
 * setData either replaces the backing list or appends to it, and getCount and getItem read that
 * same list.
 */
package org.galdara.cg.modules.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.ui.widget.AlwaysMarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.entity.ScoreRank;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.ViewHolder;
import org.galdara.cg.utils.glide.GlideLoader;

public class ScoreRankingAdapter extends BaseAdapter {
	public static final int PAPER_LIST_TYPE_LATEST = 0x01;
	public static final int PAPER_LIST_TYPE_SOMEONE = 0x02;

	private LayoutInflater mInflater;
	protected final String TAG = "MyLatestAdapter";

	private List<ScoreRank> listData = new ArrayList<ScoreRank>();
	/**
	 * Shared by every getView call; each branch overwrites the "userId" key just before the
	 * portrait path is built, so the request only ever sees the current row's user.
	 */
	HashMap<String, Object> map = new HashMap<String, Object>();
	
	/**
	 * These view fields are reassigned on every getView call and only hold the views of the row
	 * bound last.
	 */
	private TextView integral;//积分
	private AlwaysMarqueeTextView marqueeUserName;//用户
	private TextView rankIdentity;//身份描述
	private ImageView headview;//头像
	private TextView rankIndex;//排名
	private ImageView topHeadView;

	
	public ScoreRankingAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// The null check matters because setData with isOnRefresh true stores whatever list
		// reference it is given.
		return listData == null ? 0 : listData.size();
	}

	public ScoreRank getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScoreRank scoreRanking;
		String path;
		// Rank equals position + 1, so position 0 is the top entry with its own head layout,
		// positions 1 and 2 use a medal layout, and the rest show a text index.
		if (position == 0) {
			convertView = mInflater.inflate(R.layout.setting_score_ranking_item_head, null);
			
			topHeadView = ViewHolder.get(convertView, R.id.rank_top_headportrait);
			
			scoreRanking = getItem(position);
			map.put("userId", scoreRanking.userId);
			// The portrait path is built in the same two steps in all three branches: first the
			// GET path with the userId map, then passed through getRequestPostPath.
			path = RequestPathFactory.getRequestGetPath(RequestPath.getUserPortraitSource,map);
			path = RequestPathFactory.getRequestPostPath(path);
			GlideLoader.getInstance().loadRoundImageViewNoCache_(path, topHeadView, R.drawable.headportrait);
			integral = ViewHolder.get(convertView, R.id.setting_score_ranking_item_integral);
		} else if (position == 1 || position == 2) {
			convertView = mInflater.inflate(R.layout.setting_score_ranking_item_second, null);
			headview = ViewHolder.get(convertView, R.id.headportrait);
			ImageView rankIndexPhoto = ViewHolder.get(convertView, R.id.setting_score_ranking_item_index);
			scoreRanking = getItem(position);
			map.put("userId", scoreRanking.userId);
			path = RequestPathFactory.getRequestGetPath(RequestPath.getUserPortraitSource,map);
			path = RequestPathFactory.getRequestPostPath(path);
			GlideLoader.getInstance().loadRoundImageViewNoCache_(path, headview, R.drawable.headportrait);
			// Position 1 gets the score_no2 medal and position 2 gets score_no3, matching ranks 2
			// and 3.
			rankIndexPhoto.setBackgroundResource(position == 1 ? R.drawable.score_no2 : R.drawable.score_no3);
			integral = ViewHolder.get(convertView, R.id.setting_score_ranking_item_integral);
		} else {
			convertView = mInflater.inflate(R.layout.setting_score_ranking_item_other, null);
			scoreRanking = getItem(position);
			headview = ViewHolder.get(convertView, R.id.headportrait);
			rankIndex = (TextView) ViewHolder.get(convertView, R.id.setting_score_ranking_item_index);
			// Pads ranks below 10 to two digits, e.g. position 3 gives "NO.04", position 9 gives
			// "NO.10" and position 99 gives "NO.100".
			rankIndex.setText("NO." + (position < 9 ? "0" + (position + 1) : (position + 1)));
			map.put("userId", scoreRanking.userId);
			path = RequestPathFactory.getRequestGetPath(RequestPath.getUserPortraitSource,map);
			path = RequestPathFactory.getRequestPostPath(path);
			GlideLoader.getInstance().loadRoundImageViewNoCache_(path, headview, R.drawable.headportrait);
			integral = ViewHolder.get(convertView, R.id.setting_score_ranking_item_integral);
		}
		// Appending "" turns the int into text; passing the int directly to setText would be read
		// as a string resource id.
		integral.setText(scoreRanking.integral + "");
		marqueeUserName = ViewHolder.get(convertView, R.id.setting_score_ranking_item_name);
		rankIdentity = ViewHolder.get(convertView, R.id.setting_score_ranking_item_identity);
		marqueeUserName.setText(StringUtil.getAnonymityName(scoreRanking.userName));
		rankIdentity.setText(identityString(scoreRanking.integral));
		return convertView;
	}


	
	/**
	 * Maps the score to a tier label by closed ranges: 301 and up, 151–300, 101–150, 51–100,
	 * 11–50, and anything lower, including 0 and negatives, falls to the last label; e.g. 150
	 * lands in 101–150.
	 */
	private String identityString(int integral) {
		return integral >= 301 ? "王者" 
				:
				(integral >= 151 && integral <= 300) ?  "钻石用户" 
				:
				(integral >= 101 && integral <= 150) ? "白金用户"
				: (integral >= 51 && integral <= 100) ? "黄金用户"
				: (integral >= 11 && integral <= 50) ? "白银用户"
				: "黄铜用户";
	
	}

	/**
	 * Refresh keeps the caller's list object itself, while a non-refresh call appends to the
	 * current list; neither path notifies observers, so the caller must call notifyDataSetChanged.
	 */
	public void setData(List<ScoreRank> newdata, boolean isOnRefresh) {
		if (isOnRefresh) {
			listData = newdata;
		} else {
			listData.addAll(newdata);
		}
	}

	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<ScoreRank> getData() {
		return listData;
	}
}
