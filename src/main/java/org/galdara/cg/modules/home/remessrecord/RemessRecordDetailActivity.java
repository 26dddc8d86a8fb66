/*
 * Shows one submitted report (the Clue passed in the intent) with its status ring, processing
 * timeline, address and attachments, and lets the user edit the description and attachments and
 * resubmit them. onCreate fills the fixed fields and calls loadDetailClue, whose handler parses
 * the server detail and then either rebuilds the attachment grid from the local cache or downloads
 * each picture, or each video thumbnail and then the video, through fileDownload and
 * VideoThumbnailDownload. The view grid and the edit grid share one ClueFileAdapter over
 * attachmentList, while items added in this session are also kept in newAttachmentList. Submitting
 * uploads those items on a shared thread pool, counts progress through mListener, then runs
 * changeRemessStatus and changeRemessDescri, and the description response closes the screen.
 * Scroll events shrink and move the header views through onScroll and interpolate.
 */
package org.galdara.cg.modules.home.remessrecord;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.ClueAttachmentDao;
import org.galdara.cg.db.dao.UploadDao;
import org.galdara.cg.db.entity.Attachment;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.modules.home.clue.ClueAddVideoActivity;
import org.galdara.cg.modules.home.clue.ClueTakeCameraActivity;
import org.galdara.cg.modules.home.clue.ClueThreadPoolManager;
import org.galdara.cg.modules.home.clue.UploadClueAttachment;
import org.galdara.cg.modules.home.clue.adapter.ClueFileAdapter;
import org.galdara.cg.sqlite.ClueDBManager;
import org.galdara.cg.ui.base.BaseFragmentActivity;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.FileUtil;
import org.galdara.cg.utils.ImageUtil;
import org.galdara.cg.utils.MultiThreadUpload;
import org.galdara.cg.utils.ScreenUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.oplayer.VideoPlayerActivity;
import org.galdara.cg.view.ArrowDownloadButton;
import org.galdara.cg.view.CustomGridView;
import org.galdara.cg.view.ParallaxScrollView;
import org.galdara.cg.view.pictureselector.MultiImageSelectorActivity;
import org.galdara.cg.view.stepsview.StepsView;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;
import org.galdara.cg.xutils.view.annotation.event.OnItemClick;

/**
 * Long clicks on the edit grid toggle delete mode, touches on blank grid space cancel it, scroll
 * callbacks drive the collapsing header, and text-change callbacks flag that the description was
 * edited.
 */
public class RemessRecordDetailActivity extends BaseFragmentActivity implements AdapterView.OnItemLongClickListener, CustomGridView.OnTouchBlankPositionListener, ParallaxScrollView.OnScrollListener, TextWatcher {

	/**
	 * Read-only grid shown in view mode; tapping an item opens the image browser or the video
	 * player.
	 */
	@ViewInject(R.id.attachment_gridview)
	private CustomGridView attachmentGridview;
	@ViewInject(R.id.ll)
	private LinearLayout ll;
	@ViewInject(R.id.scroll)
	private ParallaxScrollView mScrollView;
	@ViewInject(R.id.header)
	private View mHeader;

	/**
	 * Edit-mode grid; it is given the same adapter as the view grid when edit mode starts, so both
	 * show attachmentList.
	 */
	@ViewInject(R.id.attachment_gridview_edit)
	private CustomGridView attachmentGridviewEdit;
	/**
	 * Large add button shown in edit mode in place of the edit grid when no attachment is left.
	 */
	@ViewInject(R.id.add_attachment_layout)
	private LinearLayout addButton;
	@ViewInject(R.id.remess_my_detail_explain)
	private TextView remessExplain;
	@ViewInject(R.id.my_remess_discription)
	private EditText remessExplainEdit;
	@ViewInject(R.id.remess_my_detail_remess_type)
	private TextView remessType;
	/**
	 * Timeline built in latestListHandler from one pending step plus one step per server status
	 * entry.
	 */
	@ViewInject(R.id.remess_my_detail_deal_status_line)
	private StepsView dealStatusImageLine;
	@ViewInject(R.id.remess_my_detail_deal_status_text)
	private TextView dealStatusText;
	@ViewInject(R.id.remess_my_detail_deal_status_text_1)
	private TextView dealStatusTextRound;
	@ViewInject(R.id.remess_detail_title)
	private TextView mTitle;

	@ViewInject(R.id.remess_my_detail_address)
	private TextView remessAdress;
	@ViewInject(R.id.remess_my_detail_address_city)
	private TextView remessAdressCity;

	@ViewInject(R.id.remess_my_detail_deal_status_round)
	private View dealStatusView;
	@ViewInject(R.id.remess_my_detail_find_nearby)
	private Button remessNearby;
	@ViewInject(R.id.legal_name_text)
	private TextView remessLegalName;
	@ViewInject(R.id.legal_code_text)
	private TextView remessLegalCode;
	@ViewInject(R.id.status_layout)
	private View remessStatusLayout;
	@ViewInject(R.id.remess_status_text)
	private TextView remessStatusText;
	@ViewInject(R.id.remess_handler_result)
	private TextView remessResult;
	/**
	 * Upload area faded in by startUpLoadAttachment while files are sent.
	 */
	@ViewInject(R.id.upload_layout)
	private View upLoading;
	@ViewInject(R.id.remess_my_detail_tracking_code)
	private TextView dealStatusCode;
	@ViewInject(R.id.remess_my_detail_time)
	private TextView remessTime;
	@ViewInject(R.id.remess_my_detail_time_bottom)
	private TextView remessTimeBottom;
	@ViewInject(R.id.remess_detail_edit_layout)
	private ScrollView editLl;
	@ViewInject(R.id.remess_submit_tv)
	private TextView remessSubmitTv;
	@ViewInject(R.id.remess_edit_tv)
	private TextView remessEditTv;
	/**
	 * Progress button advanced by updateDescriHandler; while it is visible, back() finishes the
	 * screen.
	 */
	@ViewInject(R.id.circularprogressbar_1)
	private ArrowDownloadButton mArrayButton;
	/**
	 * Full header height in pixels, read from resources in onCreate.
	 */
	private int mHeaderHeight;
	/**
	 * Most negative header offset, computed in onCreate; with a 200 px header and a 60 px
	 * translation height it is -140, so the header can slide up by at most 140 px.
	 */
	private int mMinHeaderTranslation;

	/**
	 * Limit checked against attachmentList.size(), which counts pictures and videos together.
	 */
	private final int maxAttachmentCount = 9;
	/**
	 * Limit checked against videoSize, not against the list.
	 */
	private final int maxVideoCount = 1;
	private ClueFileAdapter attachmentAdapter;
	/**
	 * Every item shown by both grids: cached, downloaded and newly added ones; videos are inserted
	 * at index 0.
	 */
	private List<ClueAttachment> attachmentList = new ArrayList<ClueAttachment>();
	/**
	 * Items added in this session, marked with code "new"; startUpLoadAttachment uploads only
	 * these.
	 */
	private List<ClueAttachment> newAttachmentList = new ArrayList<ClueAttachment>();
	private Clue clue = null;
	private PopupWindow popupWindow;
	/**
	 * Column count used to turn an item count into a number of grid rows when measuring heights.
	 */
	private int colunmCount = 3;
	/**
	 * Request codes that onActivityResult uses to tell gallery, camera and video results apart.
	 */
	private int IMAGEFROMMEDIAREQUESTCODE = 1;
	private int TAKEIMAGEREQUESTCODE = 3;
	private int TAKEVIDEOREQUESTCODE = 4;
	/**
	 * Number of videos in attachmentList; raised when a video is added or loaded and lowered when
	 * one is deleted in the edit grid.
	 */
	private int videoSize;
	/**
	 * Folder for generated video thumbnails; as a field initializer it needs App.logonUser to be
	 * set when the activity object is constructed.
	 */
	private String zippath = Contents.SDPATH + App.logonUser.account + "/record/";
	private ClueAttachmentDao clueAttachmentDao;
	private ClueDBManager mDbManager;
	/**
	 * Set when attachments are added or deleted; on submit it sends the flow through the
	 * attachment upload first.
	 */
	private boolean isModify;
	/**
	 * Set by onTextChanged; on submit without attachment changes only the description is sent.
	 */
	private boolean isModifyText;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remess_my_detail_activity);
		// Fills every @ViewInject field and binds the @OnClick and @OnItemClick methods, so it has
		// to run before any view field is used.
		ViewUtils.inject(this);
		attachmentGridviewEdit.setOnItemLongClickListener(this);
		mScrollView.setOnScrollListener(this);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// Negated header height plus the translation height, e.g. -200 + 60 = -140.
		mMinHeaderTranslation = -mHeaderHeight + getResources().getDimensionPixelSize(R.dimen.translation_height);
		getResources().getDimensionPixelSize(R.dimen.min_button_width);
		// The "clue" extra is required: every line below dereferences it and its remessStatus,
		// remessExplain and remessAddress fields.
		clue = (Clue) getIntent().getSerializableExtra("clue");
		dealStatusCode.setText("追踪码:" + clue.remessRandomCode);
		remessTime.setText(clue.getDisplayTime());
		remessTimeBottom.setText(clue.getDisplayTime());
		remessAdress.setText(clue.remessAddress);
		// An empty explanation shows a placeholder; back in edit mode this placeholder is compared
		// against to prefill the editor.
		remessExplain.setText(clue.remessExplain.length() == 0 ? "暂无描述" : clue.remessExplain);
		// Maps the status constant to a label and, for the four progress levels, a matching ring
		// drawable; any other status gets the pending label and keeps the layout's ring
		// background.
		if (clue.remessStatus.equalsIgnoreCase(Clue.REMESS_STATUS_u)) {
			dealStatusText.setText("不受理");
		} else if (clue.remessStatus.equalsIgnoreCase(Clue.REMESS_STATUS_25)) {
			dealStatusText.setText("已受理");
			dealStatusView.setBackgroundResource(R.drawable.remess_my_detail_deal_round_25);
		} else if (clue.remessStatus.equalsIgnoreCase(Clue.REMESS_STATUS_50)) {
			dealStatusText.setText("受理中");
			dealStatusView.setBackgroundResource(R.drawable.remess_my_detail_deal_round_50);
		} else if (clue.remessStatus.equalsIgnoreCase(Clue.REMESS_STATUS_75)) {
			dealStatusText.setText("受理中");
			dealStatusView.setBackgroundResource(R.drawable.remess_my_detail_deal_round_75);
		} else if (clue.remessStatus.equalsIgnoreCase(Clue.REMESS_STATUS_100)) {
			dealStatusText.setText("已处理");
			dealStatusView.setBackgroundResource(R.drawable.remess_my_detail_deal_round_100);
		} else {
			dealStatusText.setText("待受理");
		}
		// Shows the part of the address after the first 省 up to and including the first 市; for
		// "X省Y市Z" this is "Y市". Without both characters the city line keeps its layout text.
		if (clue.remessAddress.contains("省") && clue.remessAddress.contains("市")) {
			remessAdressCity.setText(clue.remessAddress.subSequence(clue.remessAddress.indexOf("省") + 1, clue.remessAddress.indexOf("市") + 1));
		}
		// The dialog is shared by the description upload and the status-change flow, and both
		// handlers dismiss it.
		if (uploadDialog == null) {
			uploadDialog = new ProgressDialog(this);
			uploadDialog.setMessage("正在上传,请稍后...");
			uploadDialog.setCanceledOnTouchOutside(false);
		}
		remessAdress.requestFocus();
		// The adapter holds attachmentList itself, so adding to or removing from the list followed
		// by notifyDataSetChanged updates the grids.
		attachmentAdapter = new ClueFileAdapter(this, attachmentList, true);
		attachmentGridview.setAdapter(attachmentAdapter);
		mDbManager = new ClueDBManager(this);

		if (this.uploadDao == null) {
			this.uploadDao = new UploadDao(this);
		}
		// Runs last because its handler uses the adapter, mDbManager and the grids set up above.
		loadDetailClue();
	}

	/**
	 * Finishes the screen while the upload progress button is visible. The submit button is only
	 * visible in edit mode, so its visibility decides between switching back to view mode and
	 * finishing.
	 */
	private void back() {
		if (mArrayButton.getVisibility() == View.VISIBLE) {
			finish();
		}
		if (remessSubmitTv.getVisibility() == View.VISIBLE) {
			remessSubmitTv.setVisibility(View.INVISIBLE);
			remessEditTv.setVisibility(View.VISIBLE);
			mTitle.setText("报料详情");
			mScrollView.setVisibility(View.VISIBLE);
			mHeader.setVisibility(View.VISIBLE);
			editLl.setVisibility(View.GONE);
			attachmentGridview.setVisibility(View.VISIBLE);
			// The watcher is removed on leaving edit mode and added again after the prefill on
			// entering it, so the prefill never counts as an edit and watchers don't pile up.
			remessExplainEdit.removeTextChangedListener(this);
			attachmentAdapter.setIsAdd(false);
			cancleDelete();
			hideSoftInput();
		} else {
			finish();
		}
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * The input manager is fetched once and reused; when nothing has focus a null window token is
	 * passed.
	 */
	public void hideSoftInput() {
		if (imm == null) {
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		imm.hideSoftInputFromWindow((getCurrentFocus() != null ? getCurrentFocus().getApplicationWindowToken() : null), InputMethodManager.HIDE_NOT_ALWAYS);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Toggles the keyboard and sets the window's soft input mode to forward navigation.
	 */
	public void toggleSoftInput() {
		if (imm == null) {
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		getCurrentFocus();
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION);
	}

	/**
	 * One handler for the back, nearby, edit, submit and add-attachment buttons, routed by view
	 * id.
	 */
	@OnClick({ R.id.view_home_clue_back, R.id.remess_my_detail_find_nearby, R.id.remess_edit_tv, R.id.remess_submit_tv, R.id.add_attachment_layout })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.view_home_clue_back:
			back();
			break;
		case R.id.remess_my_detail_find_nearby:
			Intent intent = new Intent(this, RemessNearbyList.class);
			startActivity(intent);
			break;
		case R.id.remess_edit_tv:
			// Switches to edit mode: hides the scrolling detail and header and shows the edit form
			// in their place.
			v.setVisibility(View.INVISIBLE);
			remessSubmitTv.setVisibility(View.VISIBLE);
			editLl.setVisibility(View.VISIBLE);
			mTitle.setText("编辑");
			mScrollView.setVisibility(View.GONE);
			mHeader.setVisibility(View.GONE);
			// The prefill happens before the text watcher is attached, so it does not set
			// isModifyText.
			remessExplainEdit.setText((remessExplain.getText().equals("暂无描述")) ? "" : remessExplain.getText());
			remessExplainEdit.addTextChangedListener(this);
			attachmentGridviewEdit.setAdapter(attachmentAdapter);
			// In this mode OnItemClick treats the adapter's last position as the add tile.
			attachmentAdapter.setIsAdd(true);
			break;
		case R.id.remess_submit_tv:
			// Nothing is sent without a network connection, and edit mode stays open.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
				return;
			}
			imageIds = "";
			videoIds = "";
			hideSoftInput();
			cancleDelete();
			// Attachment changes go first; their chain ends in changeRemessDescri, so the text is
			// still sent after a successful upload.
			if (isModify) {
				startUpLoadAttachment();
			} else if (isModifyText) {
				changeRemessDescri();
			} else {
				Toast.makeText(this, "尚未编辑任何内容", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add_attachment_layout:
			selectAttachmentPopupWindow(v);
			break;
		default:
			hideSoftInput();
			cancleDelete();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				if (requestCode == this.IMAGEFROMMEDIAREQUESTCODE) {
					String pathUri = data.getStringExtra("uri");
					ArrayList<String> paths = data.getStringArrayListExtra("select_result");
					if (paths != null) {
						for (String filePath_m : paths) {
							int filetype = FileUtil.getTypeCase(filePath_m);
							// Only paths that FileUtil.getTypeCase classifies as 0 are added, as
							// pictures; other selected files are skipped.
							if (filetype == 0) {
								addClueAttach(filePath_m, ClueAttachment.pictureType);
							}
						}
						attachmentAdapter.notifyDataSetChanged();
					}
				} else if (requestCode == this.TAKEIMAGEREQUESTCODE) {
					String pathUri = data.getStringExtra("uri");
					addClueAttach(pathUri, ClueAttachment.pictureType);
				} else if (requestCode == this.TAKEVIDEOREQUESTCODE) {
					// A thumbnail is generated from the recorded video first, and the video is
					// then added at the front with that thumbnail path.
					String videoPathName = data.getStringExtra("path");
					String path = videoImageThumbnail(videoPathName);
					addClueAttach(videoPathName, ClueAttachment.videoType, path);
				}
				isModify = true;
				attachmentAdapter.notifyDataSetChanged();
				measureGridviewHeightBasedOnChildren(attachmentGridview, false);
				measureGridviewHeightBasedOnChildren(attachmentGridviewEdit, true);
				// In edit mode the first added item replaces the large add button with the edit
				// grid.
				if (editLl.getVisibility() == View.VISIBLE) {
					attachmentGridviewEdit.setVisibility(View.VISIBLE);
					addButton.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The code "new" marks an item that is not on the server yet; OnItemClick uses it to delete
	 * such items locally only. Pictures are appended to both lists.
	 */
	public void addClueAttach(String path, int type) {
		ClueAttachment clueAttachment = new ClueAttachment();
		clueAttachment.code = "new";
		clueAttachment.clue = clue;
		clueAttachment.filePath = path;
		clueAttachment.fileType = type;
		attachmentList.add(clueAttachment);
		
		newAttachmentList.add(clueAttachment);
	}

	/**
	 * Used for recorded videos: the item goes to index 0 in both lists and videoSize is raised by
	 * one.
	 */
	public void addClueAttach(String path, int type, String thumbnailPath) {
		ClueAttachment clueAttachment = new ClueAttachment();
		clueAttachment.code = "new";
		clueAttachment.clue = clue;
		clueAttachment.filePath = path;
		clueAttachment.fileType = type;
		clueAttachment.thumbnailPath = thumbnailPath;
		attachmentList.add(0, clueAttachment);

		newAttachmentList.add(0, clueAttachment);
		videoSize += 1;
	}

	/**
	 * Sets the grid height to rows × item height plus 4 dp between rows. The edit grid uses size /
	 * columns + 1 rows to leave room for the add tile (3 items → 2 rows, 2 items → 1), while the
	 * view grid rounds up (4 items → 2 rows, 3 → 1). The first adapter view, measured
	 * unconstrained, gives the item height.
	 */
	private void measureGridviewHeightBasedOnChildren(CustomGridView gridview, boolean isAdd) {
		ViewGroup.LayoutParams params = gridview.getLayoutParams();
		View gridItem = attachmentAdapter.getView(0, null, gridview);
		gridItem.measure(0, 0);
		int line = isAdd ? (attachmentList.size() / colunmCount) + 1 : (int) Math.ceil((float) attachmentList.size() / colunmCount);
		int gridViewHeight = gridItem.getMeasuredHeight() * line;
		int verticalHeight = ScreenUtil.dip2px(this, 4.0F);
		verticalHeight *= (line - 1);
		params.height = gridViewHeight + verticalHeight;
		gridview.setLayoutParams(params);
	}

	public void selectAttachmentPopupWindow(View parent) {
		hideSoftInput();
		// Any earlier popup is dismissed before the field is replaced with a new one.
		View contentView = LayoutInflater.from(this).inflate(R.layout.select_media_window, null);
		popupWindowDismiss();
		Button takenPicBtn = (Button) contentView.findViewById(R.id.select_from_take_photo);
		takenPicBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The picture limit counts every attachment, videos included, so nine of any kind
				// block more pictures.
				if (attachmentList.size() >= maxAttachmentCount) {
					showOverMediaDialog(RemessRecordDetailActivity.this.getResources().getString(R.string.add_image_over));
				} else {
					Intent myCamera = new Intent(RemessRecordDetailActivity.this, ClueTakeCameraActivity.class);
					startActivityForResult(myCamera, TAKEIMAGEREQUESTCODE);
					popupWindowDismiss();
				}

			}
		});

		Button takenVideoBtn = (Button) contentView.findViewById(R.id.select_from_take_video);
		takenVideoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The video limit is separate; with maxVideoCount 1 a second video is refused even
				// when picture slots are free.
				if (videoSize >= maxVideoCount) {
					showOverMediaDialog(RemessRecordDetailActivity.this.getResources().getString(R.string.add_video_over));
				} else {
					Intent intent = new Intent(RemessRecordDetailActivity.this, ClueAddVideoActivity.class);
					startActivityForResult(intent, TAKEVIDEOREQUESTCODE);
					popupWindowDismiss();
				}

			}
		});
		Button fromMediaBtn = (Button) contentView.findViewById(R.id.select_media_photo);
		fromMediaBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (attachmentList.size() >= maxAttachmentCount) {
					showOverMediaDialog(RemessRecordDetailActivity.this.getResources().getString(R.string.add_image_over));
				} else {
					selectImageFromMedia();
					popupWindowDismiss();
				}

			}
		});
		Button cancelBtn = (Button) contentView.findViewById(R.id.select_media_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindowDismiss();
			}
		});
		// Full-width bottom sheet; focusable and outside-touchable with a background set, so a
		// touch outside closes it.
		popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(contentView);
		Drawable drawable = getResources().getDrawable(R.drawable.popup_bg);
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void popupWindowDismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * The selector may only pick the free slots: with 6 attachments it gets a maximum of 9 - 6 =
	 * 3.
	 */
	public void selectImageFromMedia() {
		Intent imageIntent = new Intent(this, MultiImageSelectorActivity.class);
		imageIntent.putExtra("show_camera", true); // 显示拍摄按钮
		imageIntent.putExtra("max_select_count", maxAttachmentCount - attachmentList.size()); // 最大可选择图片数量
		imageIntent.putExtra("select_count_mode", 1); // 选择模式
		startActivityForResult(imageIntent, IMAGEFROMMEDIAREQUESTCODE);
	}

	/**
	 * Shows the limit message with an OK button and also closes the media popup.
	 */
	public void showOverMediaDialog(String msg) {
		Dialog dialog = new AlertDialog.Builder(this).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		this.popupWindowDismiss();
	}

	/**
	 * Requests the full report detail by remess id and current user id; latestListHandler receives
	 * the answer.
	 */
	private void loadDetailClue() {
		RequestParameter requestParameter = new RequestParameter();
		requestParameter.setHandler(latestListHandler);
		requestParameter.setPath(RequestPath.getRemessById);
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("remessId", clue.serverId);
		hashmap.put("currentUserId", App.logonUser.serverId);
		requestParameter.setMap(hashmap);
		RequestFactory.RequestServerGetThread(requestParameter);
	}

	
	/**
	 * Shared pool from ClueThreadPoolManager on which startUpLoadAttachment runs the upload tasks.
	 */
	ExecutorService exec = ClueThreadPoolManager.getExecutorService();
	/**
	 * Parses the detail answer on the main thread: type, status, officer, timeline and result,
	 * then the attachments, either from the local cache or by downloading them.
	 */
	private Handler latestListHandler = new ThreadHandler(new ThreadHandler.ThreadResult() {
		@Override
		public void handleResult(ResponseResult result) {
			// A null result, missing JSON or message, or a "NO" message only shows a failure
			// toast; the screen keeps the values set in onCreate.
			if (result == null || result.getJson() == null || result.getMsg() == null || result.getMsg().equals("NO")) {
				Toast.makeText(RemessRecordDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				return;
			}
			List<ClueAttachment> clueAttachmentList = new ArrayList<ClueAttachment>();
			JSONObject rootJSON = result.getJson();
			try {
				JSONObject remessmsg = rootJSON.getJSONObject("msg");
				JSONObject remessdata = remessmsg.getJSONObject("data");
				JSONObject manaRemess = remessdata.getJSONObject("manaRemess");
				JSONArray remessFileArray = remessdata.getJSONArray("remessFileInfoList");
				JSONArray remessToStatusInfoList = remessdata.getJSONArray("remessToStatusInfoList");
				remessType.setText("报料类型：" + manaRemess.getString("remessTypeName"));

				
				// The last status entry is taken as the current state; officer name and code are
				// shown only when there is at least one entry.
				if (remessToStatusInfoList.length() > 0) {
					remessStatusLayout.setVisibility(View.VISIBLE);
					remessStatusText.setText("处理状态：" + remessToStatusInfoList.getJSONObject(remessToStatusInfoList.length() - 1).getString("remessStatusContent"));
					remessLegalName.setText("执法人员：" + manaRemess.getString("legalName"));
					remessLegalCode.setText("执法人员编号：" + manaRemess.getString("legalCode"));
				}
				// One pending step with the report time comes first, then one step per status
				// entry, and every step is marked completed: two entries give three labels with
				// completed position 2.
				List<String> steps = new ArrayList<String>();
				List<String> stepTime = new ArrayList<String>();
				steps.add("等待受理中");
				stepTime.add(clue.getDisplayTime());
				for (int i = 0; i < remessToStatusInfoList.length(); i++) {
					JSONObject obj = remessToStatusInfoList.getJSONObject(i);
					steps.add(obj.getString("remessStatusContent"));
					stepTime.add(StringUtil.fomatTime(obj.getString("remessStatusTime")));
				}
				dealStatusImageLine.setBarColor(Color.parseColor("#CACCCE")).setLabelColor(Color.parseColor("#149BEC")).setColorIndicator(Color.parseColor("#1199ED"))
						.setTimeLabels(stepTime).setLabels(steps);
				dealStatusImageLine.setCompletedPosition(steps.size() - 1);

				remessResult.setText(manaRemess.getString("remessResult"));
				if (clueAttachmentDao == null) {
					clueAttachmentDao = new ClueAttachmentDao(RemessRecordDetailActivity.this);
				}
				// Cached rows for this report are reused only when the first row's file exists
				// under the image folder and its edit flag is not 1; then the list is rebuilt from
				// the cache and no download starts.
				List<Attachment> attachs = mDbManager.queryRemessIdCache(String.valueOf(clue.serverId));
				dir = Contents.SDPATH + App.logonUser.account + "/img/";
				if (attachs != null && attachs.size() != 0) {
					File file = new File(dir + attachs.get(0).fileName);
					if (file.exists()) {
						if (attachs.get(0).edit != 1) {

							for (Attachment clueAttachment : attachs) {
								// Inside this loop the name clue is a new local ClueAttachment
								// that hides the field of the same name.
								ClueAttachment clue = new ClueAttachment();
								clue.filePath = (dir + clueAttachment.fileName);
								clue.fileType = clueAttachment.fileType;
								clue.serverId = clueAttachment.serverId;
								if (clue.fileType == ClueAttachment.videoType) {
									// For cached videos the thumbnail path comes from the row's
									// stored filePath.
									clue.thumbnailPath = clueAttachment.filePath;
									attachmentList.add(0, clue);
									videoSize += 1;
								} else {
									attachmentList.add(clue);
								}
							}
							attachmentAdapter.notifyDataSetChanged();
							attachmentGridview.setVisibility(View.VISIBLE);
							measureGridviewHeightBasedOnChildren(attachmentGridviewEdit, true);
							measureGridviewHeightBasedOnChildren(attachmentGridview, false);
							return;
						} else {
							// A flag of 1 comes from updateStatus(true) in startUpLoadAttachment;
							// it is cleared here and the code falls through to reload from the
							// server.
							mDbManager.updateStatus(false, String.valueOf(clue.serverId));
						}
					}
				}

				// The cache is rebuilt from the server's list, so attachments deleted since are dropped.
				mDbManager.clearRemess(String.valueOf(clue.serverId));
				// Items built here are not yet in attachmentList: the download handlers add them,
				// so the grid order follows the order in which downloads finish.
				for (int i = 0; i < remessFileArray.length(); i++) {
					ClueAttachment clueAttachment = new ClueAttachment();
					clueAttachment.remessId = clue.serverId;
					JSONObject newspaperJSON = remessFileArray.getJSONObject(i);
					clueAttachment.serverId = Long.parseLong(newspaperJSON.getString("id"));
					clueAttachment.fileSize = Float.parseFloat(newspaperJSON.getString("fileSize"));
					clueAttachment.fileType = Integer.parseInt(newspaperJSON.getString("fileType"));
					clueAttachment.fileThumbnailAddress = newspaperJSON.getString("fileThumbnailAddress");
					// Dots are stripped from the name before it is used as the local file name,
					// e.g. "a.jpg" becomes "ajpg".
					clueAttachment.fileName = newspaperJSON.getString("fileName").replace(".", "");
					clueAttachment.code = newspaperJSON.getString("code");
					clueAttachment.fileAddress = newspaperJSON.getString("fileAddress");
					clueAttachment.filePath = dir + clueAttachment.fileName;
					clueAttachment.clue = clue;
					// Pictures are downloaded directly; other types fetch their thumbnail first,
					// and VideoThumbnailDownload then downloads the file itself.
					if (clueAttachment.fileType == ClueAttachment.pictureType) {
						downloadFile(clueAttachment);
					} else {
						downloadVideoThumbnail(clueAttachment);
						videoSize += 1;
					}

					// Each server file gets a cache row with edit flag 0, so the next visit can
					// reuse it if the file exists.
					mDbManager.insertAttachment(new Attachment(clueAttachment.fileType, clueAttachment.filePath, clueAttachment.remessId, clueAttachment.fileName, clueAttachment.serverId, 0));
					clueAttachmentList.add(clueAttachment);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * A downloaded picture is added to the list with its local path. For other types the item,
	 * already placed by VideoThumbnailDownload, is found with indexOf and put back at the same
	 * position with its path switched to the downloaded file. A null file adds nothing.
	 */
	Handler fileDownload = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			ResponseResult result = (ResponseResult) bundle.getSerializable("responseResult");
			if (result != null) {
				ClueAttachment clueAttachment = (ClueAttachment) result.getObj();
				File file = result.getFile();
				if (file != null) {
					if (clueAttachment.fileType == ClueAttachment.pictureType) {
						clueAttachment.filePath = file.getAbsolutePath();
						addClueAttach(clueAttachment);
					} else {
						int index = attachmentList.indexOf(clueAttachment);
						attachmentList.remove(clueAttachment);
						clueAttachment.filePath = file.getAbsolutePath();
						attachmentList.add(index, clueAttachment);
						attachmentAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Stores the downloaded thumbnail path, shows the item, and only then starts downloading the
	 * file itself into the same folder.
	 */
	Handler VideoThumbnailDownload = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			ResponseResult result = (ResponseResult) bundle.getSerializable("responseResult");
			if (result != null) {
				ClueAttachment clueAttachment = (ClueAttachment) result.getObj();
				File file = result.getFile();
				if (file != null) {
					clueAttachment.thumbnailPath = file.getAbsolutePath();
					addClueAttach(clueAttachment);
					downloadFile(clueAttachment);
				}
			}
		}
	};

	/**
	 * Handles the status-change answer: status "200" shows success and continues with the
	 * description update; any other status, a null result or an exception shows the failure toast.
	 * The upload dialog is closed at the end in every case.
	 */
	private Handler changeRemessHandler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult result) {
			try {
				if (result != null) {
					try {
						if (result.getJson().getString("status").equalsIgnoreCase("200")) {
							Toast.makeText(RemessRecordDetailActivity.this, "上传附件成功", Toast.LENGTH_LONG).show();
							changeRemessDescri();
						} else {
							Toast.makeText(RemessRecordDetailActivity.this, "上传失败", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(RemessRecordDetailActivity.this, "上传失败", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(RemessRecordDetailActivity.this, "上传失败", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			if (uploadDialog.isShowing()) {
				uploadDialog.dismiss();
			}
		}
	});

	/**
	 * Fetches a file by its server id into the user's image folder under the stripped file name;
	 * the attachment travels as the request object and comes back through result.getObj() in
	 * fileDownload.
	 */
	private void downloadFile(ClueAttachment clueAttachment) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("manaFileId", clueAttachment.serverId);
		RequestParameter parameter = new RequestParameter();
		parameter.setMap(map);
		parameter.setHandler(fileDownload);
		parameter.setFilePath(Contents.SDPATH + App.logonUser.account + "/img/");
		parameter.setFileName(clueAttachment.fileName);
		parameter.setPath(RequestPath.getManaFile);
		parameter.setObject(clueAttachment);
		RequestFactory.RequestServerGetThread(parameter);
	}

	/**
	 * Same request shape as downloadFile but on the video-by-id path, answered in
	 * VideoThumbnailDownload.
	 */
	private void downloadVideoThumbnail(ClueAttachment clueAttachment) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("manaFileId", clueAttachment.serverId);
		RequestParameter parameter = new RequestParameter();
		parameter.setMap(map);
		parameter.setHandler(VideoThumbnailDownload);
		parameter.setFilePath(Contents.SDPATH + App.logonUser.account + "/img/");
		parameter.setFileName(clueAttachment.fileName);
		parameter.setPath(RequestPath.getVideoById);
		parameter.setObject(clueAttachment);
		RequestFactory.RequestServerGetThread(parameter);
	}

	/**
	 * Items of type code 1 go to the front and the rest are appended; both grids are then
	 * refreshed and measured again.
	 */
	private void addClueAttach(ClueAttachment clueAttachment) {
		if (clueAttachment.getFileType() == 1) {
			attachmentList.add(0, clueAttachment);
		} else {
			attachmentList.add(clueAttachment);
		}
		attachmentAdapter.notifyDataSetChanged();
		attachmentGridview.setVisibility(View.VISIBLE);
		measureGridviewHeightBasedOnChildren(attachmentGridviewEdit, true);
		measureGridviewHeightBasedOnChildren(attachmentGridview, false);
	}

	/**
	 * Image folder of the logged-in user, set in latestListHandler and used to build cached and
	 * downloaded paths.
	 */
	String dir;

	/**
	 * Both grids share this handler. The view grid only opens items; the edit grid also handles
	 * the add tile and deletion.
	 */
	@OnItemClick({ R.id.attachment_gridview, R.id.attachment_gridview_edit })
	public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {

		final ClueFileAdapter adapter = (ClueFileAdapter) parent.getAdapter();

		if (parent.getId() == R.id.attachment_gridview) {
			ClueAttachment attachment = (ClueAttachment) adapter.getItem(position);
			if (attachment.fileType == ClueAttachment.pictureType) {
				int size = adapter.getCount();
				String[] imagePaths = new String[size];
				for (int i = 0; i < size; i++) {
					imagePaths[i] = "file://" + ((ClueAttachment) adapter.getItem(i)).filePath;
				}
				adapter.imageBrower(position, imagePaths, view, false);
			} else {
				VideoPlayerActivity.callMe(this, attachment.filePath);
			}
			return;
		}

		// The last position of the edit grid is the add tile; it opens the media popup unless 9
		// attachments already exist.
		if (position >= adapter.getCount() - 1) {
			if (attachmentList.size() >= maxAttachmentCount) {
				Toast.makeText(RemessRecordDetailActivity.this, "最多添加9个附件!", Toast.LENGTH_SHORT).show();
			} else {
				selectAttachmentPopupWindow(parent);
			}
		} else {
			ClueAttachment attachment = (ClueAttachment) adapter.getItem(position);
			if (adapter.isDelete()) {
				isModify = true;
				// Deleting the last item switches back to the large add button.
				if (attachmentList.size() == 1) {
					attachmentGridviewEdit.setVisibility(View.GONE);
					addButton.setVisibility(View.VISIBLE);
				}
				if (attachment.fileType == ClueAttachment.videoType) {
					videoSize -= 1;
				}
				// One already on the server is deleted there; the adapter drops it when that succeeds.
				if ("new".equals(attachment.code)) {
					newAttachmentList.remove(attachment);
					adapter.removeItem(position);
				} else
					adapter.removeItemAndServer(position);
				adapter.notifyDataSetChanged();
				measureGridviewHeightBasedOnChildren(attachmentGridviewEdit, true);
				measureGridviewHeightBasedOnChildren(attachmentGridview, false);

			} else {
				if (attachment.fileType == ClueAttachment.pictureType) {
					// Count minus one leaves out the add tile, which has no file.
					int size = adapter.getCount() - 1;
					String[] imagePaths = new String[size];
					for (int i = 0; i < size; i++) {
						imagePaths[i] = "file://" + ((ClueAttachment) adapter.getItem(i)).filePath;
					}
					adapter.imageBrower(position, imagePaths, view, false);
				} else {
					VideoPlayerActivity.callMe(this, attachment.filePath);
				}
				cancleOtherDelete(adapter);
			}

		}

	}

	/**
	 * Leaves delete mode on the shared adapter; the argument is only checked for null.
	 */
	public void cancleOtherDelete(ClueFileAdapter adapter) {
		if (adapter != null && attachmentAdapter != null) {
			attachmentAdapter.setIsDelete(false);
		}
	}

	/**
	 * Leaves delete mode; called on submit, on back, and when blank grid space is touched.
	 */
	public void cancleDelete() {
		if (attachmentAdapter != null) {
			attachmentAdapter.setIsDelete(false);
		}
	}

	@Override
	public void onTouchBlank(MotionEvent event) {
		cancleDelete();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ClueFileAdapter adapter = (ClueFileAdapter) parent.getAdapter();
		adapter.setIsDelete(!adapter.isDelete());
		return true;
	}

	/**
	 * Builds a 48×48 thumbnail of the video, stores it in zippath as "video" plus the current time
	 * in milliseconds plus ".png", and returns that path. Errors are thrown to the caller, which
	 * is onActivityResult.
	 */
	public String videoImageThumbnail(String videoPath) throws Exception {
		Bitmap bitmap = ImageUtil.getVideoThumbnail(this, videoPath, 48, 48, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
		FileUtil.checkandMakeDir(zippath);
		String path = System.currentTimeMillis() + "";
		String storeThumbnailPath = zippath + "video" + path + ".png";
		FileUtil.saveBitmap(bitmap, storeThumbnailPath, 75);
		return storeThumbnailPath;
	}

	/**
	 * Marks the attachment whose id matches as failed (isUploadSuccess 2) and refreshes the grid;
	 * it touches the adapter, so it is posted to the main thread.
	 */
	public class FailRunnable implements Runnable {

		private ClueAttachment attachment;

		public FailRunnable(ClueAttachment attachment) {
			this.attachment = attachment;
		}

		public void run() {
			for (ClueAttachment attach : attachmentList) {
				if (attach.id == attachment.id) {
					attach.isUploadSuccess = 2;
					break;
				}
			}
			if (attachmentAdapter != null) {
				attachmentAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Refuses an empty list; otherwise reports the report id and the current attachment count, and
	 * changeRemessHandler receives the answer.
	 */
	private void changeRemessStatus() {
		new StringBuffer();
		int length = attachmentList.size();
		if (length <= 0) {
			Toast.makeText(this, "请添加图片或视频附件", Toast.LENGTH_LONG).show();
		} else {
			RequestParameter requestParameter = new RequestParameter();
			requestParameter.setHandler(changeRemessHandler);
			requestParameter.setPath(RequestPath.changeRemessStatus);
			HashMap<String, Object> hashmap = new HashMap<String, Object>();
			hashmap.put("remessId", clue.serverId);
			hashmap.put("remessCount", attachmentList.size());
			requestParameter.setMap(hashmap);
			RequestFactory.RequestServerGetThread(requestParameter);
		}
	}

	/**
	 * Shows the upload dialog and posts the report id with the editor's text as JSON;
	 * updateDescriHandler receives the answer and closes the screen.
	 */
	private void changeRemessDescri() {
		try {
			uploadDialog.show();
			RequestParameter requestParameter = new RequestParameter();
			JSONObject json = new JSONObject();
			json.put("remessId", clue.serverId);
			json.put("newRemessExplain", remessExplainEdit.getText().toString());
			requestParameter.setJson(json);
			requestParameter.setHandler(updateDescriHandler);
			requestParameter.setPath(RequestPath.updateRemessDescription);
			RequestFactory.RequestServerPostThread(requestParameter);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Number of finished-file progress messages received, and the last fraction shown.
	 */
	double curProgress = 0.0;
	double lastProgress = 0.0;
	// 上传
	private ProgressDialog uploadDialog = null;
	/**
	 * Takes two kinds of message: what 1 comes from mListener.updateTotalProgress and advances the
	 * progress button; anything else is the description answer. With 3 new attachments, two
	 * progress messages give 2 / 3 and a progress of about 66.7.
	 */
	private Handler updateDescriHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 记录 当前刷新的进度
				curProgress++;
				float curProgressFloat = (float) (curProgress / newAttachmentList.size());
				mArrayButton.startAnimating();
				mArrayButton.setProgress(100.0f * curProgressFloat);
				lastProgress = curProgressFloat;
			} else {
				Bundle bundle = msg.getData();
				ResponseResult result = (ResponseResult) bundle.getSerializable("responseResult");
				// A failure only shows a toast; the dialog is closed and the screen finishes
				// either way.
				if (result == null || "NO".equals(result.getMsg())) {
					Toast.makeText(RemessRecordDetailActivity.this, "编辑报料内容失败", Toast.LENGTH_SHORT).show();
				}
				if (uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}
				finish();
			}

		}
	};

	/**
	 * Upload callbacks from the pool threads; success and failure are synchronized on this
	 * listener, so removals from the shared all list don't overlap.
	 */
	public MultiThreadUpload.IUploadListener mListener = new MultiThreadUpload.IUploadListener() {

		public synchronized void success(ClueAttachment attach) {
			// Stores the success flag and the server id through clueAttachmentDao, which only
			// latestListHandler creates, after a successful detail load.
			attach.isUploadSuccess = 1;
			try {
				clueAttachmentDao.update(attach, "isUploadSuccess", "serverId");
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The callback that empties the pending list posts upLoadOver to the main thread.
			all.remove(attach);
			if (all.isEmpty()) {
				runOnUiThread(upLoadOver);
			}
		}

		public synchronized void failed(ClueAttachment attach) {
			// A failure also removes the item; FailRunnable runs only when the failed item was the
			// last pending one.
			all.remove(attach);
			if (all.isEmpty()) {
				runOnUiThread(new FailRunnable(attach));
			}
		}

		@Override
		public void updateTotalProgress() {
			Message msg = updateDescriHandler.obtainMessage(1);
			msg.sendToTarget();
		}

		@Override
		public void updateProgress(float progress) {

		}

	};

	/**
	 * Items still uploading in the current submit; filled in startUpLoadAttachment and shrunk by
	 * mListener.
	 */
	List<ClueAttachment> all;

	/**
	 * 上传回调
	 */
	private Runnable upLoadOver = new Runnable() {
		// Scans a copy of attachmentList for any item marked failed (2); with none it moves on to
		// changeRemessStatus, otherwise it closes the dialog and reports failure. The local all
		// hides the field of the same name.
		public void run() {
			if (attachmentAdapter != null) {
				attachmentAdapter.notifyDataSetChanged();
			}
			boolean isSuccess = true;
			List<ClueAttachment> all = new ArrayList<ClueAttachment>();
			all.addAll(attachmentList);
			for (ClueAttachment att : all) {
				if (att.isUploadSuccess == 2) {
					isSuccess = false;
					break;
				}
			}
			if (isSuccess) {
				changeRemessStatus();
			} else {
				if (uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}
				Toast.makeText(RemessRecordDetailActivity.this, "上传附件失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Hides the edit form, fades in the upload area over 500 ms and flags the cache as edited, so
	 * the next detail load fetches again.
	 */
	public void startUpLoadAttachment() {
		editLl.setVisibility(View.GONE);
		remessSubmitTv.setVisibility(View.INVISIBLE);
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(500);
		upLoading.setAnimation(animation);
		upLoading.setVisibility(View.VISIBLE);

		all = new ArrayList<ClueAttachment>();
		mDbManager.updateStatus(true, String.valueOf(clue.serverId));
		// Only this session's new items are sent, and those already marked uploaded (1) are
		// dropped, so a second submit does not resend them.
		for (ClueAttachment clueAttachment : newAttachmentList) {
			all.add(clueAttachment);
		}
		Iterator<ClueAttachment> iterator = all.iterator();
		while (iterator.hasNext()) {
			ClueAttachment attach = iterator.next();
			if (attach.isUploadSuccess == 1) {
				iterator.remove();
			}
		}
		int size = all.size();
		if (size > 0) {
			// One task per item on the shared pool; only the last task gets upLoadOver. The last
			// argument i / size is integer division: 0 for every task but the last, which gets 1.
			for (int i = 1; i <= size; i++) {
				ClueAttachment attach = all.get(i - 1);
				UploadClueAttachment upload;
				if (i != size) {
					upload = new UploadClueAttachment(attach, clue, null, new FailRunnable(attach), (i / size));
				} else {
					upload = new UploadClueAttachment(attach, clue, upLoadOver, new FailRunnable(attach), (i / size));
				}
				upload.setData(mListener, this.uploadDao);
				exec.execute(upload);
			}
		} else if (isModifyText) {
			changeRemessDescri();
		} else {
			Toast.makeText(this, "请添加新的图片或者视频", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Created in onCreate and handed to every upload task.
	 */
	private UploadDao uploadDao;

	/**
	 * Cleared on every submit, before the upload starts.
	 */
	String imageIds = "";
	String videoIds = "";

	/**
	 * Reused on every scroll so no rectangle is allocated per event; mRect1 is refilled in each
	 * interpolate call.
	 */
	private RectF mRect1 = new RectF();
	private RectF mRect2 = new RectF();

	@Override
	public void onScroll(int scrollY) {
		float finalTranslationY = Math.max(-scrollY, mMinHeaderTranslation);
		mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
		float ratio = (float) (finalTranslationY * 0.4 / mMinHeaderTranslation);
		interpolate(dealStatusView, remessNearby, ratio);
	}

	/**
	 * Uses layout bounds relative to the parent, which translation and scale don't change, so
	 * earlier animation steps don't feed back into the rectangle.
	 */
	private RectF getOnScreenRect(RectF rect, View view) {
		rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		return rect;
	}

	private void interpolate(View view1, View view2, float interpolation) {
		getOnScreenRect(mRect1, view1);
		// The scroll view may scroll to the focused address in its first layout, before the ring
		// has a size; the scales below would then be 0/0.
		if (mRect1.width() == 0) {
			return;
		}
		// While mRect2 holds its initial empty rectangle these reduce to 1 - interpolation, so a
		// ratio of 0.4 shrinks the ring to 0.6. The x shift with left 100 and right 300 at 0.4 is
		// 0.5 × 0.4 × (0 - 400) = -80 px.
		float scaleX = 1.0F + interpolation * ((mRect2.width() / mRect1.width()) - 1.0f);
		float scaleY = 1.0F + interpolation * ((mRect2.height() / mRect1.height()) - 1.0f);
		float translationX = 0.5F * (interpolation * (mRect2.left + mRect2.right - mRect1.left - mRect1.right));
		// The ring moves down in step with the header: 86 dp when the header is fully collapsed
		// and 43 dp at half.
		float translationY = Math.abs(mHeader.getTranslationY() * ScreenUtil.dip2px(this, 86.0F) / mMinHeaderTranslation);
		view1.setTranslationY(translationY);
		view1.setTranslationX(translationX);
		view1.setScaleX(scaleX);
		view1.setScaleY(scaleY);

		// The nearby button rises as the ring shrinks: at scaleX 0.6 it moves by -14 dp × 2.5 ×
		// 0.4 = -14 dp.
		view2.setTranslationY((float) (ScreenUtil.dip2px(this, -14.0F) * 2.5 * (1 - scaleX)));
		// Moves the layout down slightly more than the header moves up (1.05×) and sideways with
		// the ring.
		ll.setTranslationY((float) (-mHeader.getTranslationY() * 1.05));
		ll.setTranslationX(translationX * (float) 1.6);
		int screenWidth = ScreenUtil.getWidthPixels(this);
		// The button narrows from full width to 40 percent of it as the header collapses: on a
		// 1080 px screen the offset reaches -648 and the width 432.
		float display = mHeader.getTranslationY() * (screenWidth * 6 / 10) / Math.abs(mMinHeaderTranslation);
		float scrollX = screenWidth + display;
		ViewGroup.LayoutParams params = view2.getLayoutParams();
		params.width = (int) scrollX;
		view2.setLayoutParams(params);
		// The text rows collapse ten times faster than the ring: ring scale 0.99 gives 0.9, and
		// anything below 0.05, e.g. 0.6 → -3, is clamped to 0, hiding them.
		scaleY = scaleY * 10 - 9;
		if (scaleY < 0.05) {
			scaleY = 0.0f;
		}
		if (scaleY >= 0.0f) {
			remessType.setScaleY(scaleY);
			remessTime.setScaleY(scaleY);
			remessAdressCity.setScaleY(scaleY);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any change counts, even one that restores the original text.
		isModifyText = true;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void scrollOritention(int oritention) {
		if (oritention == 1) {
			int scrollHeight = mScrollView.scrollHeight;
			Math.abs(mMinHeaderTranslation);
		}
	}
}
