/*
 * Backs a list of Clue entries, each row showing time, address, explanation, a praise toggle and a
 * grid of attachments. Tapping the praise count flips the clue's praise state and count locally,
 * then sends an addOrDelPraise request whose reply goes to praiseHandler. Tapping a picture
 * attachment opens ClueFileAdapter's image browser over all attachment URLs of that clue. Tapping
 * any other attachment plays the video from the per-account cache directory, or first shows the
 * shared progress dialog and downloads it through downloadVideo, with fileDownload starting
 * playback only while that dialog is still showing. The context must be a ScoreRankingDetail,
 * because video playback casts it to that type.
 */
package org.galdara.cg.modules.setting.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.modules.home.clue.adapter.ClueFileAdapter;
import org.galdara.cg.modules.setting.ScoreRankingDetail;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.utils.ScreenUtil;
import org.galdara.cg.utils.oplayer.VideoPlayerActivity;
import org.galdara.cg.view.CustomGridView;

public class ScoreRankingDetailAdapter extends BaseAdapter {
	public static final int PAPER_LIST_TYPE_LATEST = 0x01;
	public static final int PAPER_LIST_TYPE_SOMEONE = 0x02;

	private LayoutInflater mInflater;
	/**
	 * Used for resources, toasts, the progress dialog and the attachment adapter, and cast to
	 * ScoreRankingDetail when starting video playback.
	 */
	private Activity context;
	protected final String TAG = "MyLatestAdapter";
	public ListView mListView;

	private List<Clue> listData = new ArrayList<Clue>();
	private Drawable praised;
	private Drawable unPraise;
	/**
	 * One dialog shared by all rows; the click handler shows it before a download, and
	 * fileDownload plays the video only if it is still showing.
	 */
	private ProgressDialog mDialog = null;

	/**
	 * Reassigned in getView for every row that has attachments;
	 * measureGridviewHeightBasedOnChildren reads it right after that assignment.
	 */
	private ClueFileAdapter fileAdapter;
	private String cacheDir;

	public ScoreRankingDetailAdapter(Activity context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Built from App.logonUser.account, so a user must be logged in before this adapter is
		// created; videos are looked up as cacheDir + fileName.
		cacheDir = Contents.SDPATH + App.logonUser.account + "/img/";
		mDialog = new ProgressDialog(context);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage("视频加载中..");
		praised = context.getResources().getDrawable(R.drawable.bb_like_selected);
		unPraise = context.getResources().getDrawable(R.drawable.like_icon);
	}

	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up once when a row is first inflated and kept in the tag, so recycled
		// rows reuse the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.setting_score_ranking_detail_item, null);

			inflatePublicData(holder, convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Clue clue = listData.get(position);

		holder.remessTime.setText(clue.getDisplayTime());
		holder.remessPlace.setText(clue.remessAddress);
		holder.remessDescription.setText(clue.remessExplain);

		holder.praiseCount.setText(String.valueOf(clue.praiseCount));
		Drawable tb = null;
		// A value of "0" means the current user has not praised the clue; any other value shows
		// the praised icon, and isPraise must not be null here.
		if (clue.isPraise.equals("0"))
			tb = unPraise;
		else
			tb = praised;
		holder.praiseCount.setCompoundDrawablesWithIntrinsicBounds(tb, null, null, null);
		holder.praiseCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the network check fails, neither the local state nor the server is touched;
				// only a toast is shown.
				if (NetStatusUtil.getStatus(context)) {

					TextView view = (TextView) v;
					// The Clue object itself is updated so the new state survives rebinding, e.g.
					// count 5 with "0" becomes 6 with "1"; this happens before the server replies.
					if (clue.isPraise.equals("0")) {
						view.setText(String.valueOf(clue.praiseCount + 1));
						clue.praiseCount++;
						clue.isPraise = "1";
						view.setCompoundDrawablesWithIntrinsicBounds(praised, null, null, null);
					} else {
						view.setText(String.valueOf(clue.praiseCount - 1));
						clue.praiseCount--;
						clue.isPraise = "0";
						view.setCompoundDrawablesWithIntrinsicBounds(unPraise, null, null, null);
					}
					RequestParameter parameter = new RequestParameter();
					parameter.setHandler(praiseHandler);
					parameter.setPath(RequestPath.addOrDelPraise);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("remessId", clue.serverId);
					map.put("userId", App.logonUser.serverId);
					parameter.setMap(map);
					// The same addOrDelPraise path is used in both directions, sending only
					// remessId and the logged-in user's serverId.
					RequestFactory.RequestServerGetThread(parameter);
				} else {
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}

			}

		});

		final List<ClueAttachment> attachmentList = clue.attachs;
		// Rows without attachments hide the grid, so the height measurement, which inflates item
		// 0, only runs when there is at least one attachment.
		if (attachmentList == null || attachmentList.size() == 0) {
			holder.gridLayout.setVisibility(View.GONE);
		} else {
			final List<String> paths = new ArrayList<String>();
			for (ClueAttachment attach : attachmentList) {
				// Each attachment's webPath is rebuilt from its serverId on every bind, and paths
				// keeps the grid order, so a grid position indexes the same entry in the array
				// passed to imageBrower.
				attach.webPath = RequestPathFactory.getRequestPostPath("/manaFileService/getManaFileImage/")
						+ attach.serverId + "/over";
				paths.add(attach.webPath);
			}
			holder.gridLayout.setVisibility(View.VISIBLE);
			fileAdapter = new ClueFileAdapter(context, attachmentList, true);
			holder.gridLayout.setAdapter(fileAdapter);
			holder.gridLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ClueAttachment attach = attachmentList.get(position);

					// Any fileType other than pictureType is handled as a video.
					if (attach.fileType == ClueAttachment.pictureType) {
						// 点击的是图片类型
						fileAdapter.imageBrower(position,
								paths.toArray(new String[paths.size()]), view,true);
					} else {
						// 点击的是视频内容,首先判断是否已经有下载
						File file = new File(cacheDir	+ attach.fileName);
						// A file already in cacheDir is played at once; otherwise the dialog is
						// shown and a download begins.
						if (file.exists()) {
							VideoPlayerActivity.callMe((ScoreRankingDetail)context, file.getAbsolutePath());
						} else {
							mDialog.show();
							downloadVideo(attach);
						}
					}
				}
			});
			measureGridviewHeightBasedOnChildren(holder.gridLayout,attachmentList);
		}

		return convertView;
	}

	// 下载视频的事件
	private void downloadVideo(ClueAttachment attach) {
		// The target directory and fileName passed here match the path checked in the click
		// handler, and the attachment travels with the request as its object.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("manaFileId", attach.serverId);
		RequestParameter parameter = new RequestParameter();
		parameter.setMap(map);
		parameter.setHandler(fileDownload);
		parameter.setFilePath(cacheDir);
		parameter.setFileName(attach.fileName);
		parameter.setPath(RequestPath.getManaFile);
		parameter.setObject(attach);
		RequestFactory.RequestServerGetThread(parameter);
	}

	/**
	 * Reads the "responseResult" entry from the message bundle and starts playback only when a
	 * file came back and the dialog is still showing, then dismisses the dialog.
	 */
	Handler fileDownload = new Handler() {
		public void handleMessage(Message msg) {
			android.os.Bundle bundle = msg.getData();
			ResponseResult responseResult = (ResponseResult) bundle.getSerializable("responseResult");
			if (responseResult != null) {
				File file = responseResult.getFile();
				if (file != null && file.getAbsolutePath() != null) {
					if (mDialog.isShowing()) {
						VideoPlayerActivity.callMe((ScoreRankingDetail)context, file.getAbsolutePath());
						mDialog.dismiss();
					}
				}
			}
		};
	};

	/**
	 * A "NO" message shows a timeout toast; otherwise the status is read, and a parse failure is
	 * only printed, so the locally toggled praise state stays as set at click time.
	 */
	private Handler praiseHandler = new ThreadHandler(new ThreadHandler.ThreadResult() {
		@Override
		public void handleResult(ResponseResult responseResult) {
			if (responseResult.getMsg() != null && responseResult.getMsg().equals("NO")) {
				Toast.makeText(context, "响应超时或错误响应", Toast.LENGTH_SHORT).show();
				return;
			} else {
				JSONObject json = responseResult.getJson();
				try {
					if (json.getString("status").equals("200")) {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	});

	/**
	 * Caches row views; inflatePublicData fills the three text fields, the praise count and the
	 * attachment grid.
	 */
	static class ViewHolder {
		ImageView onePic;
		ImageView twoPic;
		ImageView threePic;

		ImageView fourPic;
		ImageView fivePic;
		ImageView sexPic;

		ImageView sevenPic;
		ImageView eightPic;
		ImageView ninePic;

		TextView remessTime;
		TextView remessPlace;
		TextView remessDescription;
		TextView praiseCount;
		CustomGridView gridLayout;
	}

	public void inflatePublicData(ViewHolder holder, View convertView) {
		holder.remessTime = (TextView) convertView.findViewById(R.id.score_ranking_detail_item_time);
		holder.remessPlace = (TextView) convertView.findViewById(R.id.score_ranking_detail_item_address);
		holder.remessDescription = (TextView) convertView.findViewById(R.id.score_ranking_detail_item_explain);
		holder.praiseCount = (TextView) convertView.findViewById(R.id.score_ranking_detail_item_praise_count);
		holder.gridLayout = (CustomGridView) convertView.findViewById(R.id.grid_layout);

	}

	public List<Clue> getData() {
		return listData;
	}

	/**
	 * Refresh keeps the caller's list object, while a non-refresh call appends; the caller must
	 * notify the list of changes itself.
	 */
	public void setData(List<Clue> newdata, boolean isOnRefresh) {
		if (isOnRefresh) {
			listData = newdata;
		} else {
			listData.addAll(newdata);
		}
	}
	
	/**
	 * Assumes three columns and a 4dp gap, giving the grid a fixed height that covers every row;
	 * e.g. 7 attachments give ceil(7/3) = 3 rows, so the height is 3 × item height + 2 ×
	 * dip2px(4).
	 */
	private void measureGridviewHeightBasedOnChildren(
			CustomGridView gridLayout, List<ClueAttachment> attachmentList) {
		ViewGroup.LayoutParams lp = gridLayout.getLayoutParams();
		View listItem = fileAdapter.getView(0, null, gridLayout);
		// A spec value of 0 is UNSPECIFIED, so item 0 reports the height it wants, and that height
		// is used for every row.
		listItem.measure(0, 0);
		int items = attachmentList.size();
		int rows = (int) Math.ceil(items / 3f);
		int totalHeight = listItem.getMeasuredHeight() * rows;
		int dividers = ScreenUtil.dip2px(context, 4f);
		totalHeight += dividers * (rows - 1);
		lp.height = totalHeight;
		gridLayout.setLayoutParams(lp);

	}
}
