/*
 * Shows one remess record, passed in as a Clue under "clue", with its time, address, explanation,
 * praise count, publisher name, portrait and score, plus a grid of attachments. onCreate fills the
 * text views from that Clue, then queues server requests for the full record and for the
 * publisher's score. latestListHandler fills the attachment grid in one of two ways: from the
 * local DB and files under the account's img directory when they match the server's list, or from
 * the server response, saving each entry to the DB and downloading it. Tapping the praise count
 * toggles praise on the server, and on status 200 it flips the local state and sets a result
 * carrying the index and the updated clue.
 */
package org.galdara.cg.modules.home.remessrecord;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.ImagePagerActivity;
import org.galdara.cg.R;
import org.galdara.cg.db.entity.Attachment;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.modules.home.clue.adapter.ClueFileAdapter;
import org.galdara.cg.sqlite.ClueDBManager;
import org.galdara.cg.ui.base.BaseFragmentActivity;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.DateUtil;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.utils.glide.GlideLoader;
import org.galdara.cg.utils.oplayer.VideoPlayerActivity;
import org.galdara.cg.view.CustomGridView;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;
import org.galdara.cg.xutils.view.annotation.event.OnItemClick;

public class RemessNearbyDetail extends BaseFragmentActivity {
	@ViewInject(R.id.score_ranking_detail_item_time)
	private TextView remessTime;
	@ViewInject(R.id.score_ranking_detail_item_address)
	private TextView remessAdress;
	@ViewInject(R.id.score_ranking_detail_item_explain)
	private TextView remessExplain;
	@ViewInject(R.id.score_ranking_detail_item_praise_count)
	private TextView praiseCount;
	@ViewInject(R.id.remess_nearby_detail_name)
	private TextView userName;
	@ViewInject(R.id.remess_nearby_detail_score)
	private TextView userScore;
	@ViewInject(R.id.grid_layout)
	private CustomGridView attachmentGrid;
	/**
	 * Backing list shared with attachmentAdapter; the detail handler adds to it and then calls
	 * notifyDataSetChanged, putting video entries at the front so they show first.
	 */
	private List<ClueAttachment> clueAttachmentList = new ArrayList<ClueAttachment>();
	private ClueFileAdapter attachmentAdapter;

	private Clue clue = null;
	/**
	 * Position the caller passed in, defaulting to 0; it is echoed back in the praise result so
	 * the caller can find the matching row.
	 */
	private int index;
	private ClueDBManager mDbManager;
	@ViewInject(R.id.remess_nearby_detail_head_portrait)
	private ImageView imageViewUser;

	/**
	 * A single listener instance, so praiseView holds whichever view was clicked last.
	 */
	private PraiseStateListener likeStateListener = new PraiseStateListener();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remess_nearby_detail_activity);

		ViewUtils.inject(this);
		// The intent must carry a Clue under "clue"; its fields are read without a check in the
		// lines below.
		clue = (Clue) getIntent().getSerializableExtra("clue");
		index = getIntent().getIntExtra("index", 0);
		mDbManager = new ClueDBManager(this);

		attachmentAdapter = new ClueFileAdapter(this, clueAttachmentList, true);
		attachmentGrid.setAdapter(attachmentAdapter);

		// Only queues the request; attachments arrive later in latestListHandler, while the text
		// fields below come straight from the intent's Clue.
		loadDetailClue();

		remessTime.setText(DateUtil.getCommomDate(clue.remessTime));
		remessAdress.setText(clue.remessAddress);
		remessExplain.setText(clue.remessExplain);
		praiseCount.setText(clue.praiseCount + "");
		userName.setText(clue.userName);

		// An isPraise of "0", compared ignoring case, means not yet praised; any other value shows
		// the selected icon, the same test getPraiseState uses.
		Drawable drawable = getResources().getDrawable(
				clue.isPraise.equalsIgnoreCase("0") ? R.drawable.like_icon
						: R.drawable.bb_like_selected);
		praiseCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);// 设置左图标
		/**
		 * 加载发布者头像
		 */
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", clue.userId);

		// The portrait URL is kept in path and reused by the click listener, so the viewer opens
		// the same image that Glide loaded.
		final String path = RequestPathFactory.getRequestPostPath(RequestPathFactory.getRequestGetPath(RequestPath.getUserPortraitSource, map));
		
		GlideLoader.getInstance().loadRoundImageViewNoCache(path, imageViewUser, R.drawable.headportrait);
		// Opens the image pager with a one-element URL array positioned at index 0.
		imageViewUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RemessNearbyDetail.this,
						ImagePagerActivity.class);
				String [] urls = new String[1];
				urls[0] = path;
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", 0);
				startActivity(intent);
			}
		});
		getScore();
		praiseCount.setOnClickListener(likeStateListener);

	}

	@Override
	public void onLogout() {

	}

	@OnClick({ R.id.view_home_clue_back })
	public void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.view_home_clue_back:
			finish();
			break;
		}
	}

	/**
	 * 加载部分线索信息
	 */
	@SuppressWarnings("unchecked")
	private void loadDetailClue() {

		// Asks for the remess by its serverId, together with the logged-in user's id; the reply
		// goes to latestListHandler on the handler's thread.
		RequestParameter requestParameter = new RequestParameter();
		requestParameter.setHandler(latestListHandler);
		requestParameter.setPath(RequestPath.getRemessById);
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("remessId", clue.serverId);
		hashmap.put("currentUserId", App.logonUser.serverId);
		requestParameter.setMap(hashmap);
		RequestFactory.RequestServerGetThread(requestParameter);
	}

	/* =============稿件handler处理==================== */
	private Handler latestListHandler = new ThreadHandler(
			new ThreadHandler.ThreadResult() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleResult(ResponseResult responseResult) {
					// A msg of "NO" marks a failed request; any other msg, null included, is
					// treated as success and the JSON is parsed.
					if (responseResult.getMsg() != null
							&& responseResult.getMsg().equals("NO")) {
						Toast.makeText(RemessNearbyDetail.this, "获取数据失败", 0)
								.show();
					} else {
						JSONObject rootJSON = responseResult.getJson();
						try {
							JSONObject remessmsg = rootJSON
									.getJSONObject("msg");
							JSONObject remessdata = remessmsg
									.getJSONObject("data");
							JSONArray remessFileArray = remessdata
									.getJSONArray("remessFileInfoList");
							// With an empty file list nothing is added and the grid's visibility
							// is left unchanged.
							if (remessFileArray.length() > 0) {
								List<Attachment> dbAttachs = mDbManager
										.queryRemessIdCache(String
												.valueOf(clue.serverId));
								String dir = Contents.SDPATH
										+ App.logonUser.account + "/img/";

								// The cache is used only when the DB holds exactly as many rows as
								// the server lists and the first cached file exists on disk; only
								// that first file is checked.
								if (dbAttachs != null
										&& dbAttachs.size() != 0
										&& dbAttachs.size() == remessFileArray
												.length()) {
									File cache = new File(dir
											+ dbAttachs.get(0).fileName);
									if (cache.exists()) {
										attachmentGrid
												.setVisibility(View.VISIBLE);
										// Cached entries point at local files; a video uses its
										// own file as its thumbnail. The return skips parsing the
										// server list and downloading.
										for (Attachment clueAttachment : dbAttachs) {
											ClueAttachment clue = new ClueAttachment();
											clue.filePath = dir
													+ clueAttachment.fileName;
											clue.fileType = clueAttachment.fileType;
											if (clueAttachment.fileType == ClueAttachment.videoType) {
												clue.thumbnailPath = clue.filePath;
												clueAttachmentList.add(0, clue);
											} else {
												clueAttachmentList.add(clue);
											}
										}
										attachmentAdapter.notifyDataSetChanged();
										return;
									}
								}

								// Only the first nine entries are processed because of the i < 9
								// test; with 12 files from the server, 9 are shown, stored and
								// downloaded.
								for (int i = 0; i < remessFileArray.length();
										i++) {
									if (i < 9){
										ClueAttachment clueAttachment = new ClueAttachment();
										JSONObject newspaperJSON = remessFileArray
												.getJSONObject(i);
										clueAttachment.serverId = Long
												.parseLong(newspaperJSON
														.getString("id"));
										clueAttachment.fileSize = Float
												.parseFloat(newspaperJSON
														.getString("fileSize"));
										clueAttachment.fileType = Integer
												.parseInt(newspaperJSON
														.getString("fileType"));
										clueAttachment.fileThumbnailAddress = newspaperJSON
												.getString("fileThumbnailAddress");
										// Every dot is removed from the name, so "a.jpg" becomes
										// "ajpg"; the cache check and the download both use this
										// changed name.
										clueAttachment.fileName = newspaperJSON
												.getString("fileName").replace(
														".", "");
										clueAttachment.code = newspaperJSON
												.getString("code");
										clueAttachment.fileAddress = newspaperJSON
												.getString("fileAddress");
										clueAttachment.clue = clue;
	
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("manaFileId",
												clueAttachment.serverId);
										// webPath targets the image endpoint for this manaFileId
										// and is what gets stored in the DB row below.
										clueAttachment.webPath = RequestPathFactory
												.getRequestPostPath(RequestPathFactory
														.getRequestGetPath(
																RequestPath.getManaFileImage,
																map));
	
										if (clueAttachment.fileType == ClueAttachment.videoType)
											clueAttachmentList.add(0,
													clueAttachment);
										else
											clueAttachmentList
													.add(clueAttachment);
	
										// The row is keyed by the remess serverId, so
										// queryRemessIdCache finds it the next time this record is
										// opened.
										Attachment at = new Attachment(
												clueAttachment.fileType,
												clueAttachment.webPath,
												clue.serverId,
												clueAttachment.fileName,
												clueAttachment.serverId, 0);
										mDbManager.insertAttachment(at);
										// This entry's filePath stays unset until fileDownload's
										// handler runs.
										downloadFile(clueAttachment);
									}
								}
								
								attachmentGrid.setVisibility(View.VISIBLE);
								attachmentAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

	/**
	 * 附件查看，视频播放
	 */
	@OnItemClick(R.id.grid_layout)
	public void OnItemClick(android.widget.AdapterView<?> parent, View view,
			int position, long id) {
		ClueFileAdapter adapter = (ClueFileAdapter) parent.getAdapter();
		ClueAttachment attachment = (ClueAttachment) adapter
				.getItem(position);
		if (attachment.fileType == ClueAttachment.pictureType) {
			int size = adapter.getCount();
			String[] imagePaths = new String[size];
			for (int i = 0; i < size; i++) {
				imagePaths[i] = "file://"
						+ ((ClueAttachment) adapter.getItem(i)).filePath;
			}
			adapter.imageBrower(position, imagePaths, view, true);
		} else {
			// Any type other than a picture is handed to the video player with its local path.
			VideoPlayerActivity.callMe(this, attachment.filePath);
		}
	}

	/**
	 * Reads the "data" string from the reply and shows it with the points suffix; a missing result
	 * or missing JSON leaves the view unchanged.
	 */
	Handler scoreHandler = new Handler() {
		public void handleMessage(Message msg) {
			ResponseResult responseResult = (ResponseResult) msg.getData()
					.getSerializable("responseResult");
			if (responseResult == null || responseResult.getJson() == null)
				return;

			try {
				String userScoreString = responseResult.getJson().getString(
						"data");
				userScore.setText(userScoreString + "积分");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Independent of the detail request; its reply goes to scoreHandler.
	 */
	private void getScore() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", clue.userId);
		RequestParameter parameter = new RequestParameter();
		parameter.setMap(map);
		parameter.setHandler(scoreHandler);
		parameter.setPath(RequestPath.getScoreByUserId);
		RequestFactory.RequestServerGetThread(parameter);
	}

	/**
	 * The response object is the ClueAttachment passed through setObject, so the downloaded file
	 * path is written back into the same instance the adapter holds; the adapter is not refreshed
	 * here.
	 */
	Handler fileDownload = new Handler() {
		public void handleMessage(Message msg) {
			ResponseResult responseResult = (ResponseResult) msg.getData()
					.getSerializable("responseResult");
			if (responseResult == null)
				return;
			ClueAttachment clueAttachment = (ClueAttachment) responseResult
					.getObj();
			File file = responseResult.getFile();
			if (file != null)
				clueAttachment.filePath = file.getAbsolutePath();
		}
	};

	private void downloadFile(ClueAttachment clueAttachment) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("manaFileId", clueAttachment.serverId);
		RequestParameter parameter = new RequestParameter();
		parameter.setMap(map);
		parameter.setHandler(fileDownload);
		// Same directory that latestListHandler checks for cached files, so downloaded files can
		// serve the cache on a later visit.
		parameter.setFilePath(Contents.SDPATH + App.logonUser.account + "/img/");
		parameter.setFileName(clueAttachment.fileName);
		parameter.setPath(RequestPath.getManaFile);
		parameter.setObject(clueAttachment);
		RequestFactory.RequestServerGetThread(parameter);
	}

	/**
	 * Disables the clicked view for the length of a request, so a second tap cannot send a
	 * duplicate toggle; it is enabled again on every path.
	 */
	class PraiseStateListener implements View.OnClickListener {
		private View praiseView;

		@Override
		public void onClick(View v) {
			praiseView = v;
			praiseView.setClickable(false);
			// When offline, no request is sent and the view is enabled again right away.
			if (NetStatusUtil.getStatus(RemessNearbyDetail.this)) {
				RequestParameter requestParameter = new RequestParameter();
				requestParameter.setHandler(praiseHandler);
				requestParameter.setPath(RequestPath.addOrDelPraise);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("remessId", clue.serverId);
				map.put("userId", App.logonUser.serverId);
				requestParameter.setMap(map);
				RequestFactory.RequestServerGetThread(requestParameter);
			} else {
				Toast.makeText(RemessNearbyDetail.this, "网络异常", 0).show();
				praiseView.setClickable(true);
			}
		}

		/**
		 * Handles the toggle reply; a "NO" msg only shows an error and enables the view again.
		 */
		private Handler praiseHandler = new ThreadHandler(
				new ThreadHandler.ThreadResult() {
					@Override
					public void handleResult(ResponseResult responseResult) {
						if (responseResult.getMsg() != null
								&& responseResult.getMsg().equals("NO")) {

							Toast.makeText(RemessNearbyDetail.this, "响应超时或错误响应",
									0).show();
							praiseView.setClickable(true);
						} else {
							JSONObject json = responseResult.getJson();

							try {
								// Only a status of "200" changes local state; any other status
								// just enables the view again further down.
								if (json.getString("status").equals("200")) {
									Intent data = new Intent();
									data.putExtra("index", index);

									// Reads the state before the toggle: a record that is praised
									// with a count of 5 becomes unpraised with 4 and status "0";
									// an unpraised one with 5 becomes 6 and status "1".
									if (getPraiseState()) {
										data.putExtra("status", "0");
										clue.praiseCount--;
										clue.isPraise = "0";
										Drawable drawable = getResources()
												.getDrawable(R.drawable.like_icon);
										praiseCount
												.setCompoundDrawablesWithIntrinsicBounds(
														drawable, null, null,
														null);// 设置左图标
										praiseCount.setText("" + clue.praiseCount);

									} else {// +1
										data.putExtra("status", "1");
										clue.praiseCount++;
										clue.isPraise = "1";
										Drawable drawable = getResources()
												.getDrawable(
														R.drawable.bb_like_selected);
										praiseCount
												.setCompoundDrawablesWithIntrinsicBounds(
														drawable, null, null,
														null);// 设置左图标
										praiseCount.setText("" + clue.praiseCount);
									}

									// Each successful toggle replaces the earlier result, so the
									// caller receives only the final state and count.
									data.putExtra("clue", clue);
									setResult(Activity.RESULT_OK, data);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							praiseView.setClickable(true);
						}
					}
				});
	}

	/**
	 * True for any isPraise other than "0", ignoring case.
	 */
	private boolean getPraiseState() {
		return !clue.isPraise.equalsIgnoreCase("0");
	}
}
