/*
 * Runs the screen where a user writes a report, gets an address from the device location, attaches
 * pictures and at most one video, and submits it. The commit button checks the input, and
 * uploadClue fills the Clue and starts an upload thread. That thread reports back through
 * handler_clue and handlerListener. On success, startUpLoadAttachment queues one upload task per
 * attachment not yet sent on a shared executor. mListener removes each finished task from `all`
 * and, when it is empty, hands control to upLoadOver on the UI thread, which shows the success
 * view or restores the form for a retry. addAttanchList is shared with the grid adapter, and
 * videoSize and tempList track its videos and the files this screen created.
 */
package org.galdara.cg.modules.home.clue;

import android.animation.AnimatorInflater;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pelrelio.demo.GPSService;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.util.common.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.json.JSONArray;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.ClueAttachmentDao;
import org.galdara.cg.db.dao.ClueDao;
import org.galdara.cg.db.dao.UploadDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.UploadOnlyClueInfoThread;
import org.galdara.cg.modules.home.BackListener;
import org.galdara.cg.modules.home.clue.adapter.ClueFileAdapter;
import org.galdara.cg.modules.home.remessrecord.AdapterUploadRemessSuccess;
import org.galdara.cg.modules.home.remessrecord.RemessNearbyDetail;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.FileUtil;
import org.galdara.cg.utils.ImageUtil;
import org.galdara.cg.utils.LocateUtil;
import org.galdara.cg.utils.MultiThreadUpload;
import org.galdara.cg.utils.ScreenUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.oplayer.VideoPlayerActivity;
import org.galdara.cg.view.ArrowDownloadButton;
import org.galdara.cg.view.ContainsEmojiEditText;
import org.galdara.cg.view.CustomGridView;
import org.galdara.cg.view.ListPopupWindow;
import org.galdara.cg.view.MultiStateView;
import org.galdara.cg.view.MyScrollView;
import org.galdara.cg.view.pictureselector.MultiImageSelectorActivity;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;
import org.galdara.cg.xutils.view.annotation.event.OnFocusChange;
import org.galdara.cg.xutils.view.annotation.event.OnItemClick;
import org.galdara.cg.xutils.view.annotation.event.OnTouch;

/**
 * Uses long presses on the attachment grid to toggle delete mode and blank-area touches to leave
 * it, and receives location results for the address field.
 */
@SuppressLint("ValidFragment")
public class ViewClueInfo extends BaseFragment implements AdapterView.OnItemLongClickListener, BDLocationListener,
		CustomGridView.OnTouchBlankPositionListener {
	/**
	 * Root view returned by the inherited init; onResume refreshes it.
	 */
	private View currView;

	public static interface MyOnTouchListener {
		public void onTouchEvent(View view, MotionEvent ev);
	}

	@ViewInject(R.id.clue_description)
	private ContainsEmojiEditText clueDescription;
	@ViewInject(R.id.add_attachment_gridview)
	private CustomGridView mGridView;
	/**
	 * Built in onStart over addAttanchList, so the fragment and the grid share one list; changing
	 * the list and calling notifyDataSetChanged redraws the grid.
	 */
	private ClueFileAdapter clueAttachAdapter;
	@ViewInject(R.id.clue_location)
	private TextView clueLocation;
	private InputMethodManager imm;
	@ViewInject(R.id.clue_time)
	private TextView timeView;
	/**
	 * Per-account record folder under the storage root; only videoImageThumbnail builds paths from
	 * it.
	 */
	private String zippath = Contents.SDPATH + Constants.Account + "/record/";
	@ViewInject(R.id.clue_commit_button)
	private Button subitBtn;
	/**
	 * Created once in onViewCreated and shown only while a report without attachments is being
	 * sent.
	 */
	private ProgressDialog uploadDialog = null;
	/**
	 * Request codes that let onActivityResult tell apart the gallery, camera, video and
	 * nearby-detail results.
	 */
	private int IMAGEFROMMEDIAREQUESTCODE = 1;
	private int TAKEIMAGEREQUESTCODE = 3;
	private int TAKEVIDEOREQUESTCODE = 4;
	/**
	 * Attachments in grid order; videos go in at index 0 and pictures at the end, and every entry
	 * point checks maxAttanchCount before opening a picker.
	 */
	private List<ClueAttachment> addAttanchList = new ArrayList<ClueAttachment>();
	/**
	 * Paths of files made by the in-app camera and video screens, plus video thumbnails; they are
	 * deleted when the view is destroyed or the item is removed.
	 */
	private List<String> tempList = new ArrayList<String>();
	/**
	 * Working copy of the attachments still uploading; the listener removes each finished one, and
	 * an empty list marks the end of the batch.
	 */
	private List<ClueAttachment> all;

	/**
	 * Number of video attachments: raised in addVideoClueAttach, lowered when a video is deleted,
	 * and compared with maxVideoCount.
	 */
	private int videoSize;
	@ViewInject(R.id.upload_layout)
	private RelativeLayout upLoading;
	@ViewInject(R.id.array_button)
	private ArrowDownloadButton mArrayButton;
	/**
	 * Executor that runs one upload task per attachment.
	 */
	ExecutorService exec = ClueThreadPoolManager.getExecutorService();
	@ViewInject(R.id.scroll)
	private MyScrollView mScrollView;
	protected String remessRandomCode;
	/**
	 * Read from the "ISLOCK" argument; when true, onResume calls initShow to display App.currClue
	 * instead of a blank form.
	 */
	private boolean isLock = false;
	/**
	 * Read from "ISWEB"; in initShow it decides whether the fields stay editable and whether the
	 * stored address and a default time are shown.
	 */
	private boolean isWeb = false;
	private Clue clue;
	private LocationClient mLocClient;
	@ViewInject(R.id.locating_progressbar)
	private ProgressBar locateProgress;
	@ViewInject(R.id.add_attachment_btn)
	private Button addAttachBtn;
	@ViewInject(R.id.quike_take_photo)
	private ImageView quickTakePic;
	/**
	 * Created lazily in onResume, so uploadClue relies on onResume having run first.
	 */
	private ClueHanlder handler_clue = null;
    /**
     * When true, uploadClue stops after a toast and nothing is sent.
     */
    private boolean isTry=false;

	/**
	 * Submission timestamp as "yyyy-MM-dd HH:mm:ss", set when the view is created and not
	 * refreshed on submit.
	 */
	private String remessTime;

    private final int maxAttanchCount=9;
    private final int maxVideoCount=1;
	/**
	 * Grid column count used to work out how many rows the grid needs.
	 */
	private int colunmCount = 3;
	@ViewInject(R.id.title_clue)
	private RelativeLayout title;
	@ViewInject(R.id.clue_info_title)
	private TextView titleText;
	@ViewInject(R.id.track_code_text)
	private TextView trackCodeTextView;
	@ViewInject(R.id.remess_upload_success_nearby_XListView)
	private ExpandableListView nearbyListView;
	@ViewInject(R.id.multistate_view)
	private MultiStateView mMultiStateView;
	@ViewInject(R.id.success_tips)
	private View successText;
	@ViewInject(R.id.success_img)
	private ImageView succeedBlankImg;
	private AdapterUploadRemessSuccess adapterNearby;
	private int PRAISEREQUESTCODE = 5;
	/**
	 * Remember which nearby item was opened, so the PRAISEREQUESTCODE result can update that same
	 * item.
	 */
	private int groupPosition;
	private int childPosition;
	private ClueDao clueDao;
	private UploadDao uploadDao;
	private String remessType;
	private ClueAttachmentDao clueAttachmentDao;
	/**
	 * When set, the back button hands removal of this fragment to it; otherwise the fragment
	 * removes itself by tag.
	 */
	public BackListener backListener;

	/**
	 * Both are cleared before each submission.
	 */
	String imageIds = "";
	String videoIds = "";
	File imageFile = null;
	File videoFile = null;

	public ViewClueInfo(){

	}
	/**
	 * remessType is sent with the report and with the recommended-list request.
	 */
	public ViewClueInfo(String remessType) {
		this.remessType=remessType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter must exist before loadAdviceData, because latestListHandler appends its
		// results to it.
		adapterNearby=new AdapterUploadRemessSuccess(getActivity());
		requestLocation();
		loadAdviceData();
		imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
		// Arguments are optional; without them the screen starts unlocked with no clue, and
		// onResume supplies an empty Clue.
		Bundle args = this.getArguments();
		if(args!=null){
			isLock = args.getBoolean("ISLOCK");
			isWeb = args.getBoolean("ISWEB");
			clue = (Clue) args.getSerializable("CLUE");
		}

		// Keeps the keyboard hidden on entry and resizes the window when it opens, so the form
		// stays reachable.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		currView = this.init(inflater, R.layout.clue_info_layout);
		return currView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Recreated on each start over the same list, so attachments survive a stop and start.
		clueAttachAdapter = new ClueFileAdapter(getActivity(), addAttanchList,  true);
		clueAttachAdapter.setIsAdd(true);
		mGridView.setAdapter(clueAttachAdapter);
		// Tapping the address resets it to the locating text and asks for a new fix;
		// onReceiveLocation later replaces the text.
		clueLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clueLocation.setText(getString(R.string.locating));
				locateProgress.setVisibility(View.VISIBLE);
				requestLocation();
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Stamps the time before any submit can read remessTime.
		setDefaultClueTime();
		if (uploadDialog == null) {
			uploadDialog = new ProgressDialog(getActivity());
			uploadDialog.setMessage("正在上传,请稍后...");
			uploadDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * The client is created and registered once; later calls only reset the options and restart
	 * it. Results arrive in onReceiveLocation, which needs the address enabled here because it
	 * shows getAddrStr.
	 */
	private void requestLocation() {
		if (mLocClient == null) {
			mLocClient = new LocationClient(getActivity());
			mLocClient.registerLocationListener(this);
		}

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// The library takes this timeout in milliseconds.
		option.setTimeOut(1000);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		if(currView!=null){
			currView.invalidate();
			currView.callOnClick();
			currView.requestLayout();
			currView.refreshDrawableState();
			currView.requestFocus();
		}
		// Without a CLUE argument the form fills a fresh Clue.
		if(clue==null)
			clue = new Clue();
		if(clueDao==null){
			clueDao = new ClueDao(getActivity());
		}
		if(uploadDao==null){
			uploadDao = new UploadDao(getActivity());
		}
		if(handler_clue==null){
			handler_clue = new ClueHanlder(clueDao,this.getActivity(),handlerListener);
		}
		// Recreated on every resume, unlike the other DAOs.
		clueAttachmentDao = new ClueAttachmentDao(getActivity());
		mGridView.setOnItemLongClickListener(this);
		// initShow replaces clue with App.currClue, so it must run after the default above.
		if(isLock){
			initShow();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Guards pop so that an empty stack is left as is.
		if(!App.getInstance().stack.isEmpty()){
			App.getInstance().stack.pop();
		}
	}

	/**
	 * Appends a picture entry linked to the current clue; callers check the count limit first and
	 * call updateGrid afterwards.
	 */
	public void addClueAttach(String path, int type) {
		ClueAttachment clueAttachment = new ClueAttachment();
		clueAttachment.clue = clue;
		clueAttachment.filePath = path;
		clueAttachment.fileType = type;
		addAttanchList.add(clueAttachment);
	}

	/**
	 * Puts the video first and counts it; for example [p1, p2] becomes [v, p1, p2] and videoSize
	 * goes from 0 to 1.
	 */
	public void addVideoClueAttach(String path, int type, String thumbnailPath) {
		videoSize++;
		ClueAttachment clueAttachment = new ClueAttachment();
		clueAttachment.clue = clue;
		clueAttachment.filePath = path;
		clueAttachment.fileType = type;
		clueAttachment.thumbnailPath = thumbnailPath;
		addAttanchList.add(0,clueAttachment);
	}


	/**
	 * Converts the screen width to density-independent units when density is 160 dpi or more, then
	 * fits 60-unit cells after a 40-unit margin. Example: 1080 px at 480 dpi gives 1080 / 3 = 360,
	 * and (360 - 40) / 60 = 5. Below 160 dpi the width stays 320, giving 4.
	 */
	public int getScreenCanHaveImageNum() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = 320;
		if (ScreenUtil.getDensityDpi(getActivity()) >= 160) {
			width = (int) (dm.widthPixels / (ScreenUtil.getDensityDpi(getActivity()) * 1.0 / 160.0));
		}
		int num = (width - 40) / 60;
		return num;
	}

	@OnClick({ 2131493034, 2131493042, 2131493047, 2131493503, 2131493027, 2131493045, 2131493036, 2131493038 })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		// Back: remove the fragment through the listener or by tag, pop the app stack, hide the
		// keyboard and leave delete mode.
		case R.id.view_home_clue_back:
			if(backListener!=null){
				backListener.back(this,getFragmentManager());
			}else{
				this.removeFragment("ViewClueInfo");
			}
			App.getInstance().stack.pop();
			hideSoftInput();
			cancleDelete();
			break;
		case R.id.quike_take_photo:
			// The quick camera button applies the same total-attachment limit as the popup.
			if (addAttanchList.size() >= maxAttanchCount){
				showOverMediaDialog(getResources().getString(R.string.add_image_over));
				return;
			}
			Intent myCamera = new Intent(getActivity(), ClueTakeCameraActivity.class);
			startActivityForResult(myCamera, TAKEIMAGEREQUESTCODE);
			break;
		case R.id.add_attachment_btn:
			if (addAttanchList.size() < maxAttanchCount ) {
				selectAttachmentPopupWindow(v);
			} else {
				Toast.makeText(getActivity(), "最多添加" + maxAttanchCount +"个附件!", Toast.LENGTH_SHORT).show();
			}
			hideSoftInput();
			cancleDelete();
			break;
		case R.id.clue_location:
			cancleDelete();
			break;
		case R.id.clue_commit_button:
			// Checks run in order: network, logged-in user, non-blank text, then location. The
			// first one that fails shows a toast and stops the submit.
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				Toast.makeText(getActivity(), "请检查您的网络", Toast.LENGTH_SHORT).show();
				break;
			}
			User user = App.getInstance().getCurrentUser(getActivity());
			if(user==null){
				Toast.makeText(getActivity(), "您尚未登录，请先登录...", Toast.LENGTH_SHORT).show();
				break;
			}
			String remessContent=clueDescription.getText().toString();
			if(StringUtil.isBlank(remessContent)){
				Toast.makeText(getActivity(), "请输入报料内容", Toast.LENGTH_SHORT).show();
				break;
			}
			String addrStr = clueLocation.getText().toString();
			// The address counts as missing when it is empty, still shows the locating placeholder
			// or shows the failure text; the user can submit anyway or ask for a new fix.
			if(addrStr.equals("")|| addrStr.equals(getString(R.string.locating))||addrStr.equals(getString(R.string.locate_fail_tips))){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("温馨提醒")
						.setMessage("当前未获取到您的地理位置，是否确认提交？")
						.setPositiveButton("提交", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Clears the placeholder so it is not sent as the address.
								clueLocation.setText("");
								imageIds = "";
								videoIds = "";
								hideSoftInput();
								uploadClue();
								cancleDelete();
							}
						}).setNegativeButton("重新获取", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestLocation();
								clueLocation.setText(getString(R.string.locating));
								locateProgress.setVisibility(View.VISIBLE);
								dialog.dismiss();
							}
						}).create();
				builder.show();
			}else{
				imageIds = "";
				videoIds = "";
				hideSoftInput();
				uploadClue();
				cancleDelete();
			}
			break;
		default:
			hideSoftInput();
			cancleDelete();
			break;
		}
	}

	/**
	 * Hides the keyboard using the focused view's window token, or a null token when nothing has
	 * focus, and keeps the window's keyboard hidden afterwards.
	 */
	public void hideSoftInput() {
		if (imm == null)
			imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getActivity().getCurrentFocus();
		IBinder binder = null;
		if(view!=null){
			binder = view.getApplicationWindowToken();
		}
		imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Flips the keyboard between shown and hidden and sets the window's soft-input mode.
	 */
	public void toggleSoftInput() {
		if (imm == null)
			imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		getActivity().getCurrentFocus();
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION);
	}

	/**
	 * Touching the title bar hides the keyboard; returning false lets the touch go on to other
	 * handlers.
	 */
	@OnTouch({ R.id.title_clue })
	public boolean ontouch(View view, MotionEvent event) {

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getActivity().getCurrentFocus();
		if (focus != null) {
			// 2 is the value of InputMethodManager.HIDE_NOT_ALWAYS.
			imm.hideSoftInputFromWindow(focus.getApplicationWindowToken(), 2);
		}
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return false;
	}

	// 提交报料内容
	private void uploadClue() {

		// Stops when there is neither text nor an attachment.
		if(clueDescription.getText().toString()!=null&&clueDescription.getText().toString().length()==0&&addAttanchList.size()==0){
			Toast.makeText(this.getActivity(), "您尚未编辑任何内容！", Toast.LENGTH_LONG).show();
			return;
		}
         // The dialog appears only for text-only reports; with attachments, the arrow button shows
         // progress instead.
         if(addAttanchList.size()<=0 &&  !uploadDialog.isShowing()){
			 uploadDialog.show();
		 }
		if(isTry) {
			Toast.makeText(this.getActivity(), "此次提交为体验提交，将不会上传至服务器，赶快注册，加入我们吧！", Toast.LENGTH_LONG).show();
			return;
		}
		if (clue==null)
			clue = new Clue();
		clue.remessExplain = clueDescription.getText().toString();
		clue.remessAddress = clueLocation.getText().toString();
		
		clue.remessTime = remessTime;
		// Coordinates come from GPSService's last fix as strings, or "0.0" when it has none.
		clue.lat = GPSService.getLocationData()!=null?GPSService.getLocationData().getLatitude()+"":"0.0";
		clue.lng = GPSService.getLocationData()!=null?GPSService.getLocationData().getLongitude()+"":"0.0";
		clue.remessAddress = clueLocation.getText().toString();
		clue.setIsAnonymous(0);
		clue.attachmentCount = addAttanchList.size();
		clue.remessType=remessType;
		// Switches to the upload view: hides the form and the camera button and fades in the arrow
		// button at progress 0.
		if(addAttanchList.size() > 0){
			upLoading.setVisibility(View.VISIBLE);
			title.setVisibility(View.INVISIBLE);
			AlphaAnimation animation = new AlphaAnimation(0,1);
			animation.setDuration(500);
			mArrayButton.startAnimation(animation);
			mArrayButton.startAnimating();
			mArrayButton.setProgress(0);
			quickTakePic.setVisibility(View.INVISIBLE);
			mScrollView.setVisibility(View.INVISIBLE);
		}
			// The thread reports to handler_clue, which calls handlerListener on success or
			// failure.
			UploadOnlyClueInfoThread uploadClueInfoThread = new UploadOnlyClueInfoThread(getActivity(), clue, handler_clue);
			uploadClueInfoThread.start();
	}

	/**
	 * Shows the date with the month plus one, because Calendar.MONTH counts from 0; for example
	 * January (0) is shown as 1.
	 */
	private void setDefaultClueTime(){
		Calendar calendar = Calendar.getInstance();

		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

		String monthText = currentMonth+1+"";
		String dayText = currentDay+"";
		String timeText = simpleDateFormat.format(System.currentTimeMillis());
		timeView.setText(currentYear+"年"+monthText+"月"+dayText+"日"+" "+timeText);
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		remessTime=simpleDateFormat.format(new Date(System.currentTimeMillis()));

	}

	/**
	 * Each choice checks its limit first; returning early leaves the popup open over the dialog,
	 * and a started picker closes it.
	 */
	public void selectAttachmentPopupWindow(final View v) {
		final ListPopupWindow mPopupWindow = new ListPopupWindow(this.getActivity(), R.layout.select_media_window);
		mPopupWindow.setOnItemClickListener(new ListPopupWindow.OnItemClickListener() {
			@Override
			public void OnItemClick(int popupId) {
				switch (popupId) {
				case R.id.select_media_photo:
					if (addAttanchList.size() >= maxAttanchCount){
						showOverMediaDialog(getResources().getString(R.string.add_image_over));
						return;
					}
					selectImageFromMedia();
					break;
				case R.id.select_from_take_photo:
					if (addAttanchList.size() >= maxAttanchCount){
						showOverMediaDialog(getResources().getString(R.string.add_image_over));
						return;
					}
					Intent myCamera = new Intent(getActivity(), ClueTakeCameraActivity.class);
					startActivityForResult(myCamera, TAKEIMAGEREQUESTCODE);
					break;
				case R.id.select_from_take_video:
					// The video choice is limited by videoSize, not by the total count.
					if (videoSize >= maxVideoCount){
						showOverMediaDialog(getResources().getString(R.string.add_video_over));
						return;
					}
					Intent intent = new Intent(getActivity(), ClueAddVideoActivity.class);
					startActivityForResult(intent,TAKEVIDEOREQUESTCODE);
					break;
				default:
					break;
				}
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.show(v);
	}

	public void showOverMediaDialog(String msg) {
		Dialog dialog = new AlertDialog.Builder(getActivity()).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	public void selectImageFromMedia() {
		Intent imageIntent = new Intent(this.getActivity(), MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		imageIntent.putExtra("show_camera", true);
		// 最大可选择图片数量
		imageIntent.putExtra("max_select_count", maxAttanchCount-addAttanchList.size());
		// 选择模式
		imageIntent.putExtra("select_count_mode", 1);

		this.startActivityForResult(imageIntent, IMAGEFROMMEDIAREQUESTCODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and any exception is printed, so a malformed result leaves
		// the list as it was.
		try {
		super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK) {
				mGridView.setVisibility(View.VISIBLE);
				if (requestCode == IMAGEFROMMEDIAREQUESTCODE) {
					data.getStringExtra("uri");
					ArrayList<String> paths = data.getStringArrayListExtra("select_result");
					if (paths == null)
						return;
					for (String path : paths) {
						// Type 0 is treated as a picture and 1 as a video. Rotated pictures are
						// added later by AsyncRotateTask, so they can land after items picked
						// later in the same batch.
						if (FileUtil.getTypeCase(path) == 0) {
							int degree = ImageUtil.getExifOrientation(path);
							if (degree != 0) {
								AsyncRotateTask task = new AsyncRotateTask();
								String name = FileUtil.getFileName(path);
								task.execute(new String[] { path, name });
							} else {
								addClueAttach(path, ClueAttachment.pictureType);
								updateGrid();
							}
						} else if (FileUtil.getTypeCase(path) == 1) {
							// An extra video is skipped with a dialog while the rest of the
							// selection is still processed.
							if (videoSize >= maxVideoCount){
								showOverMediaDialog(getResources().getString(R.string.add_video_over));
								continue;
							}
							String thumbnail = FileUtil.createVideoThumbnail(path);
							addVideoClueAttach(path, 1, thumbnail);
							updateGrid();
						} else {
							showOverMediaDialog(getResources().getString(R.string.unsupport_type));
						}
					}
				} else if (requestCode == TAKEIMAGEREQUESTCODE) {
					// Camera shots are listed in tempList so the file is deleted when the screen
					// closes or the item is removed.
					String pathUri = data.getStringExtra("uri");
					addClueAttach(pathUri, ClueAttachment.pictureType);
					tempList.add(pathUri);
					updateGrid();
				} else if (requestCode == TAKEVIDEOREQUESTCODE) {
					// Both the recorded video and its thumbnail are listed for cleanup.
					String videoPathName = data.getStringExtra("path");
					String path = FileUtil.createVideoThumbnail(videoPathName);
					addVideoClueAttach(videoPathName, 1, path);
					tempList.add(videoPathName);
					tempList.add(path);
					updateGrid();
				} else if(requestCode==PRAISEREQUESTCODE){
					if(data!=null){
					String status= data.getStringExtra("status");
					Clue clue=adapterNearby.getData().get(groupPosition).get(childPosition);
					if(status.equals("0")){
                    clue.isPraise="0";
					}else{
					clue.isPraise="1";
					}
					adapterNearby.setChildPraiseNotify(groupPosition,childPosition,status);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the separate add button, since the grid ends with its own add cell once it has items.
	 */
	private void updateGrid() {
		clueAttachAdapter.notifyDataSetChanged();
		measureGridviewHeightBasedOnChildren(mGridView,true);
		addAttachBtn.setVisibility(View.INVISIBLE);
	}
	/**
	 * Uses the measured height of the first cell for every row. With isAdd, a row is kept for the
	 * trailing add cell: 3 items need 3/3 + 1 = 2 rows and 2 items need 1. Otherwise rows =
	 * ceil(size / 3). Example: cell height 200 px, 2 rows, 4 dp = 12 px gives 400 + 12 = 412.
	 */
	private void measureGridviewHeightBasedOnChildren(CustomGridView gridview, boolean isAdd) {
		ViewGroup.LayoutParams params = gridview.getLayoutParams();
		View gridItem = clueAttachAdapter.getView(0,null,gridview);
		gridItem.measure(0,0);
		int n = 0;
		if(isAdd){
			n = (addAttanchList.size())/colunmCount +1 ;
		}else{
			n = (int)Math.ceil((float)addAttanchList.size()/colunmCount);
		}
		int gridViewHeight = gridItem.getMeasuredHeight() * n;
		int verticalHeight = ScreenUtil.dip2px(getActivity(), 4);
		params.height = gridViewHeight+(n-1)*verticalHeight;
		gridview.setLayoutParams(params);
	}

	/**
	 * Builds a path in zippath with the video's file name; no file is created.
	 */
	private String videoImageThumbnail(String videoPath) throws Exception {
		File file = new File(videoPath);
		String fileName = file.getName();
		String storeThumbnailPath = zippath + fileName;
		return storeThumbnailPath;
	}
	
    /**
     * Focusing the address or description field leaves delete mode.
     */
    @OnFocusChange({R.id.clue_location, R.id.clue_description})
    public void onFocusChange(View view, boolean hasFocus){
        if(hasFocus){
            cancleDelete();
        }
    }
	public void cancleDelete() {
		if(clueAttachAdapter!=null){
			clueAttachAdapter.setIsDelete(false);
		}
		
	}
	/**
	 * Clears this fragment's delete mode whenever both adapters exist, whichever adapter is passed
	 * in.
	 */
	public void cancleOtherDelete(ClueFileAdapter clueAttachAdapter) {
		if (clueAttachAdapter!=null && this.clueAttachAdapter!=null) {
			this.clueAttachAdapter.setIsDelete(false);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press toggles delete mode for the grid; returning true keeps the item click from
		// firing too.
		ClueFileAdapter adapter = (ClueFileAdapter) parent.getAdapter();
		adapter.setIsDelete(!adapter.isDelete());
		return true;
	}
	
	@OnItemClick(R.id.add_attachment_gridview)
	public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
		ClueFileAdapter adapter = (ClueFileAdapter) parent.getAdapter();
		// The last position is the add cell, so it opens the picker, within the limit, instead of
		// an attachment.
		if (position >= adapter.getCount() - 1) {
			cancleDelete();
			if (addAttanchList.size() >= maxAttanchCount){
				Toast.makeText(getActivity(), "最多添加"+maxAttanchCount+"个附件!", Toast.LENGTH_SHORT).show();
			} else {
				selectAttachmentPopupWindow(view);
			}
		} else {
			ClueAttachment attachment = (ClueAttachment) adapter.getItem(position);
			if (!adapter.isDelete()) {
				if (attachment.fileType == ClueAttachment.pictureType) {
					int size = adapter.getCount() - 1;
					String[] imagePaths = new String[size];
					for (int i = 0; i < size; i++) {
						ClueAttachment attach = (ClueAttachment) adapter.getItem(i);
						imagePaths[i] = "file://" + attach.filePath;
					}
					adapter.imageBrower(position, imagePaths, view, false);
				} else {
					VideoPlayerActivity.callMe(getActivity(), attachment.filePath);
				}
				cancleOtherDelete(adapter);
			} else {
				// Removing the only attachment hides the grid and brings back the separate add
				// button.
				if (addAttanchList.size() == 1) {
					mGridView.setVisibility(View.INVISIBLE);
					addAttachBtn.setVisibility(View.VISIBLE);
				}
				if (attachment.fileType == ClueAttachment.videoType) {
					videoSize--;
				}
				// Only files this screen created are deleted from disk. The thumbnail path comes
				// from swapping ".mp4" for ".png", and the path leaves tempList only if the delete
				// succeeds.
				if (tempList.contains(attachment.filePath)) {
					File file = new File(attachment.filePath);
					if (file.delete()) {
						tempList.remove(attachment.filePath);
						File thumbnail = new File(attachment.filePath.replace(".mp4", ".png"));
						thumbnail.delete();
					}
				}
				adapter.removeItem(position);
				adapter.notifyDataSetChanged();
				// Resizes the grid for the shorter list.
				measureGridviewHeightBasedOnChildren(mGridView,true);
			}
		}
	}

	/**
	 * Shows App.currClue. Unless isWeb, the text and address are read-only; with isWeb, the stored
	 * address is shown and a missing time is replaced by now.
	 */
	public void initShow() {
		clue=App.currClue;
		if(!isWeb)
			clueDescription.setEnabled(false);
		if(!isWeb)
			clueLocation.setEnabled(false);
		if(isWeb)
			clueLocation.setText(clue.remessAddress);
		clueDescription.setText(clue.remessExplain);
		timeView.setText(clue.remessTime);
		if(isWeb && clue.remessTime==null)
			setDefaultClueTime();
		try {
			if(clue.attachments!=null){
			// Attachments are read from the database by clue id, and only when clue.attachments is
			// non-null and the list is still empty, so a second resume adds no duplicates; only
			// fileType 0 rows are kept.
			List<ClueAttachment> attachs = clueAttachmentDao.findAll(Selector.from(ClueAttachment.class).expr("clueId = " + clue.id));
			if (addAttanchList.isEmpty()) {
				for (ClueAttachment attachment : attachs) {
					switch (attachment.fileType) {
					case 0:
						addAttanchList.add(attachment);
						break;
					}
				}
			}
			}
			clueAttachAdapter.notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onTouchBlank(MotionEvent event) {
		cancleDelete();
	}

	/**
	 * Skips attachments marked 1 (already sent), so a retry re-sends only the rest. Each task gets
	 * its share of progress, i/size: with 3 it is 0.33, 0.67 and 1.0, and only the last task gets
	 * upLoadOver. With nothing left to send, success is shown at once.
	 */
	public void startUpLoadAttachment() {
		all = new ArrayList<ClueAttachment>();
		all.addAll(addAttanchList);
		Iterator<ClueAttachment> it = all.iterator();
		while (it.hasNext()) {
			ClueAttachment attach = it.next();
			if (attach.isUploadSuccess == 1) {
				it.remove();
			}
		}
		int size = all.size();
		attachSize = size;
		if (size > 0) {
			UploadClueAttachment upload;
			ClueAttachment attach;
			for (int i = 1;i <= size; i++) {
				attach = all.get(i-1);
				if(i!=size){
					upload = new UploadClueAttachment(attach, clue, null, new FailRunnable(attach),(float)i/size);
				}else{
					upload = new UploadClueAttachment(attach, clue, upLoadOver, new FailRunnable(attach),(float)i/size);
				}
				upload.setData(mListener,uploadDao);
				exec.execute(upload);
			}
		} else {
			Toast.makeText(getActivity(), "报料上传成功", Toast.LENGTH_SHORT).show();
			if(uploadDialog.isShowing()){
				uploadDialog.dismiss();
			}
			mScrollView.setVisibility(View.GONE);
			startCompleteAnimation();
		}
	}

	/**
	 * Callbacks from the report upload thread through handler_clue.
	 */
	private ClueHanlder.HandlerListener handlerListener = new ClueHanlder.HandlerListener() {
		@Override
		public void failCallBack() {
			// On the first failure the report is saved locally and its attachments are marked 2
			// (failed), so they can be sent again; a report that already has a local id is not
			// saved twice.
			if(clue.id==null){
				try {
					clueDao.save(clue);
					// Reads the saved row back to copy its generated id onto clue.
					Clue tmp = (Clue) clueDao.findFirst(clue);
					clue.id = tmp.id;
					if(!addAttanchList.isEmpty()){
						for (ClueAttachment a : addAttanchList) {
							a.isUploadSuccess = 2;
						}
				    	clueAttachmentDao.saveAll(addAttanchList);
					}
					if(clueAttachAdapter!=null){
						clueAttachAdapter.notifyDataSetChanged();
					}
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			}
			if(uploadDialog.isShowing()){
		    	uploadDialog.dismiss();
		    }
			Toast.makeText(getActivity(), "服务器正在开小差，请稍后重试", Toast.LENGTH_SHORT).show();
			reUpload();
		}

		@Override
		public void successCallBack(long clueId) {
			startUpLoadAttachment();
		}

		@Override
		public void successCallBack(Clue clue) {
			// Keeps the server's tracking code for the success view, then starts the attachment
			// uploads.
			remessRandomCode=clue.remessRandomCode;
			startUpLoadAttachment();
		}
	};

	// 按下时收起软键盘
	public View.OnTouchListener switchTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Hides the keyboard on finger-down while something has focus, and returns true so the
			// view consumes every touch.
			InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (event.getAction() == MotionEvent.ACTION_DOWN && getActivity().getCurrentFocus() != null
					&& getActivity().getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			return true;
		}
	};

	// 拦截所有触摸事件
	public View.OnTouchListener emptyListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Marks the matching entry in addAttanchList as failed (2) by id, which makes upLoadOver offer
	 * a retry.
	 */
	public class FailRunnable implements Runnable {

		private ClueAttachment attachment;

		public FailRunnable(ClueAttachment attachment) {
			this.attachment = attachment;
		}

		@Override
		public void run() {
			Iterator<ClueAttachment> it = addAttanchList.iterator();
			while (it.hasNext()) {
				ClueAttachment attach = it.next();
				if (attach.id == attachment.id) {
					attach.isUploadSuccess = 2;
					break;
				}
			}
			System.out.println("createRemoteAttachment fail---id:"+attachment.id);
		}

	}

	private Runnable upLoadOver = new Runnable() {
		@Override
		public void run() {
			// The upload can finish after the fragment has left its activity; then nothing is
			// updated.
			if(getActivity()==null) {
				return;
			}
			if (clueAttachAdapter!=null){
				clueAttachAdapter.notifyDataSetChanged();
			}
			// Any attachment marked 2 turns the batch into a failure and brings back the form.
			boolean isSuccess = true;
			List<ClueAttachment> all = new ArrayList<ClueAttachment>();
			all.addAll(addAttanchList);
			for (ClueAttachment att : all) {
				if (att.isUploadSuccess == 2) {
					isSuccess = false;
					break;
				}
			}
			if (isSuccess) {
			    // On success, resets both progress counters and removes the rotated copies before
			    // the delayed success view.
			    App.totalProgress = 0;
				curProgress=0;
				deleteDir(rotateDir);
				// handler only delays the completion animation by 2 seconds; its handleMessage
				// does nothing.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startCompleteAnimation();
					}
				},2000);
			} else {
				reUpload();
			}
		}
	};

	/**
	 * Deletes the files directly inside the folder and keeps the folder; a null path, meaning no
	 * picture was rotated, does nothing.
	 */
	private void deleteDir(String file) {
		if (file != null) {
			File path = new File(file);
			if (path.exists()) {
				File[] childFile = path.listFiles();
				for (File f : childFile) {
					f.delete();
				}
			}
		}
	}

	private Handler latestListHandler=new ThreadHandler((new ThreadHandler.ThreadResult() {
		@Override
		public void handleResult(ResponseResult result) {
			// A "NO" message shows the error state; otherwise both server arrays are parsed into
			// one list.
			if(result.getMsg()!=null&&result.getMsg().equals("NO")){
				mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}else{
				List<List<Clue>> clueList =new ArrayList<List<Clue>>();
				List<Clue> nearbyList=new ArrayList<Clue>();
				JSONObject json=result.getJson();
				try {
					JSONObject remessdata=json.getJSONObject("data");
					JSONArray nearRemessList=remessdata.getJSONArray("nearRemessList");
					JSONArray sameRemessList=remessdata.getJSONArray("sameTypeRemessList");
					for(int i=0;i<nearRemessList.length();i++){
						Clue clue=new Clue();
						JSONObject remessJson= nearRemessList.getJSONObject(i);
						clue.serverId=Long.parseLong(remessJson.getString("id"));
						clue.userName=remessJson.getString("userName");
						clue.userId=remessJson.getString("userId");
						clue.lat=remessJson.getString("lat");
						clue.lng=remessJson.getString("lng");
						clue.remessStatus=remessJson.getString("remessStatus");
						clue.remessTime=remessJson.getString("remessTime");
						clue.remessAddress=remessJson.getString("remessAddress");
						clue.remessExplain=remessJson.getString("remessExplain");
						clue.remessScore=remessJson.getString("remessScore");
						clue.manaFileId=remessJson.getString("manaFileId");
						clue.distance=remessJson.getString("remessCount");
						clue.praiseCount=Integer.parseInt(remessJson.getString("praiseCount"));
						clue.isPraise=remessJson.getString("isPraise");
						clue.remessCount=Integer.parseInt(remessJson.getString("remessCount"));
						clue.remessRandomCode=remessJson.getString("remessRandomCode");
						clue.fileType=remessJson.getString("fileType");
						nearbyList.add(clue);
					}
					for(int i=0;i<sameRemessList.length();i++){
						Clue clue=new Clue();
						JSONObject remessJson= sameRemessList.getJSONObject(i);
						clue.serverId=Long.parseLong(remessJson.getString("id"));
						clue.userName=remessJson.getString("userName");
						clue.userId=remessJson.getString("userId");
						clue.lat=remessJson.getString("lat");
						clue.lng=remessJson.getString("lng");
						clue.remessStatus=remessJson.getString("remessStatus");
						clue.remessTime=remessJson.getString("remessTime");
						clue.remessAddress=remessJson.getString("remessAddress");
						clue.remessExplain=remessJson.getString("remessExplain");
						clue.remessScore=remessJson.getString("remessScore");
						clue.manaFileId=remessJson.getString("manaFileId");
						clue.distance=remessJson.getString("remessCount");
						clue.praiseCount=Integer.parseInt(remessJson.getString("praiseCount"));
						clue.isPraise=remessJson.getString("isPraise");
						clue.remessCount=Integer.parseInt(remessJson.getString("remessCount"));
						clue.remessRandomCode=remessJson.getString("remessRandomCode");
						clue.fileType=remessJson.getString("fileType");
						nearbyList.add(clue);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				// The nearby and same-type results form a single group appended to the adapter.
				clueList.clear();
				clueList.add(nearbyList);
				adapterNearby.getData().addAll(clueList);
				adapterNearby.notifyDataSetChanged();
				mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);//状态提示
			}
		}
	}));


	/**
	 * Count of completed attachments, divided by attachSize for the total progress.
	 */
	double curProgress=0;
	double lastProgress=0;
	/**
	 * Called from the upload tasks on executor threads; success and failed are synchronized so
	 * that removals from `all` and the empty check do not interleave.
	 */
	public MultiThreadUpload.IUploadListener mListener = new MultiThreadUpload.IUploadListener() {

		@Override
		public synchronized void success(ClueAttachment attach) {
			attach.isUploadSuccess = 1;
			try {
				// Saves the upload state and server id, so a later retry skips this attachment.
				clueAttachmentDao.update(attach,"isUploadSuccess","serverId");
			} catch (DbException e) {
				e.printStackTrace();
			}
			all.remove(attach);
			if (all.isEmpty()){
				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(upLoadOver);
				}
			}
		}

		@Override
		public synchronized void failed(ClueAttachment attach) {
			all.remove(attach);
			if (all.isEmpty()){
				Activity activity = getActivity();
				if (activity != null) {
					// When the last task fails, only that attachment is marked failed, on the UI
					// thread.
					activity.runOnUiThread(new FailRunnable(attach));
				}
			}
		}

		@Override
		public void updateTotalProgress(){
			curProgress+=1;
			// Example: 2 of 4 done gives 2 / 4 = 0.5.
			float progress = (float)(curProgress/attachSize);
			App.totalProgress =progress;
		}

		@Override
		public void updateProgress(float progress) {
			mArrayButton.setProgress(progress);
		}
	};
	/**
	 * Kept as a double so the division gives a fraction.
	 */
	double attachSize;
	/**
	 * Brings back the form and relabels the submit button; submitting again re-sends the report
	 * and then only the attachments not yet sent.
	 */
	private void reUpload() {
		subitBtn.setText("重新提交");
		upLoading.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
		mArrayButton.reset();
	}

	/**
	 * Deletes every file this screen created; the list itself is not cleared.
	 */
	private void clearTempRes() {
		if (tempList.size() > 0) {
			for (String path : tempList) {
				File file = new File(path);
				file.delete();
			}
		}
	}

	@Override
	public void onDestroyView() {
		deleteDir(rotateDir);
		clearTempRes();
		// Stopping the client prevents location callbacks from touching views after they are gone.
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onReceiveLocation(BDLocation arg0) {
		locateProgress.setVisibility(View.GONE);
		// The failure text written here is what the commit check treats as a missing address.
		if (LocateUtil.isLocateSuccess(arg0.getLocType())) {
			clueLocation.setText(arg0.getAddrStr());
		} else {
			clueLocation.setText(getString(R.string.locate_fail_tips));
		}
	}


	/**
	 * Turns the upload view into the success view: a color animation on the upload layout, then
	 * the tracking code and the nearby list.
	 */
	private void startCompleteAnimation(){
		titleText.setText("上传成功");
		title.setVisibility(View.VISIBLE);
		ObjectAnimator objectAnimator= (ObjectAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.coloranimation);
		Animation listAniamtion=AnimationUtils.loadAnimation(getActivity(), R.anim.array_btn_anim_);
		objectAnimator.setEvaluator(new ArgbEvaluator());
		objectAnimator.setTarget(upLoading);
		objectAnimator.start();
		// When visible, the arrow slides up by one of its own heights while scaling, over 1000 ms;
		// fillAfter keeps the end position.
		if(mArrayButton.isShown()){
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.setDuration(1000);
			animationSet.setFillAfter(true);
			Animation scaleAniamtion=AnimationUtils.loadAnimation(getActivity(), R.anim.array_btn_anim);
			TranslateAnimation translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1.0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.addAnimation(scaleAniamtion);
			mArrayButton.startAnimation(animationSet);
			int completeColor = Color.parseColor("#1c9cf2");
			mArrayButton.setCompleteColor(completeColor);
		}
		trackCodeTextView.setText("追踪码："+remessRandomCode);
		successText.setVisibility(View.VISIBLE);
		mMultiStateView.setVisibility(View.VISIBLE);
		mMultiStateView.startAnimation(listAniamtion);
		// The list shows loading until latestListHandler has added data and switched it to
		// content.
		if(adapterNearby==null||adapterNearby.getData().isEmpty()){
			mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
		}else{
			mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);//状态提示
		}
		nearbyListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if(adapterNearby!=null &&!adapterNearby.getData().isEmpty()){
					ViewClueInfo.this.groupPosition=groupPosition;
					ViewClueInfo.this.childPosition=childPosition;
					Intent intent =new Intent(ViewClueInfo.this.getActivity(), RemessNearbyDetail.class);
					// The detail screen gets groupPosition - 1; for group 0 that is -1.
					intent.putExtra("index", groupPosition-1);
					intent.putExtra("clue",(Serializable)adapterNearby.getData().get(groupPosition).get(childPosition));
					startActivityForResult(intent, PRAISEREQUESTCODE);
				}
				// Returning false leaves the list's own click handling in place.
				return false;
			}
		});

		// 设置默认全部展开
		nearbyListView.setGroupIndicator(null);
		nearbyListView.setAdapter(adapterNearby);
		// Expands every group so all results are visible without tapping.
		for (int i = 0; i < adapterNearby.getGroupCount(); i++) {
			nearbyListView.expandGroup(i);
		}
	}
	/**
	 * Sends the request only when GPSService has a fix; without one a toast is shown and the
	 * nearby list stays in its loading state.
	 */
	private void loadAdviceData() {
		if(GPSService.getLocationData()!=null){
		JSONObject joClueInfo =new JSONObject();
		try {
			joClueInfo.put("userId",App.logonUser.serverId);
			joClueInfo.put("lat",GPSService.getLocationData().getLatitude());
			joClueInfo.put("lng",GPSService.getLocationData().getLongitude());
			joClueInfo.put("remessType",remessType);
			RequestParameter requestParameter=new RequestParameter();
			requestParameter.setJson(joClueInfo);
			requestParameter.setHandler(latestListHandler);
			requestParameter.setPath(RequestPath.getRecommendRemessList);
			RequestFactory.RequestServerPostThread(requestParameter);
		}catch (Exception e){
			e.printStackTrace();
		}
		}else{
			Toast.makeText(getActivity(), "暂未获取到您的地理位置", Toast.LENGTH_LONG).show();
		}
	}


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
		};
	};

	/**
	 * Set by AsyncRotateTask on the first rotation; until then it is null and deleteDir does
	 * nothing.
	 */
	private String rotateDir;

	/**
	 * Takes [path, file name], rotates the picture by its EXIF angle, writes a JPEG at quality 100
	 * into rotateDir under the same name, and returns that path. If decoding or rotation yields
	 * null, or the write fails, it returns the original path. onPostExecute runs on the UI thread
	 * and adds the path.
	 */
	public class AsyncRotateTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... paramArrayOfParams) {
			String url = paramArrayOfParams[0];
			Bitmap bm = BitmapFactory.decodeFile(url);
			int degree = ImageUtil.getExifOrientation(url);
			bm = ImageUtil.adjustPhotoRotation(bm, degree);
			if (bm == null) {
				return paramArrayOfParams[0];
			}
			Log.v("tag", "---success rotate---" + " " + paramArrayOfParams[1] + " "+  degree+ " degree");
			rotateDir = Contents.SDPATH + "rotate/";
			url = rotateDir+ paramArrayOfParams[1];
			try {
				File dir = new File(rotateDir);
				if (!dir.exists()) {
					// mkdir creates only the last folder, so the storage root must already exist.
					dir.mkdir();
				}
				File picture = new File(url);
				FileOutputStream oStream = new FileOutputStream(picture);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
				oStream.flush();
				oStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				url = paramArrayOfParams[0];
			} 
			return url;
		}

		@Override
		protected void onPostExecute(String path) {
			super.onPostExecute(path);
			addClueAttach(path, ClueAttachment.pictureType);
			updateGrid();
		}

	}
}
