/*
 * A full-screen capture panel that lets the user take up to five photos or record one video, then
 * submit them as a clue. Photos are not taken with takePicture: a tap sets a flag, and the next
 * camera preview frame is rotated, timestamped and saved as a JPEG on a SaveBitmap thread. Video
 * uses MediaRecorder on the unlocked preview camera; a Timer updates the progress bar on the UI
 * thread and ends recording at the bar's maximum. On submit, UploadOnlyClueInfoThread uploads the
 * clue first, and its handler's success callback starts one UploadClueAttachment task per pending
 * attachment. mListener counts the tasks down to a final success or failure runnable.
 */
package org.galdara.cg.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import pelrelio.demo.GPSService;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.App;
import org.galdara.cg.MainActivity;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.ClueAttachmentDao;
import org.galdara.cg.db.dao.ClueDao;
import org.galdara.cg.db.dao.UploadDao;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.http.thread.UploadOnlyClueInfoThread;
import org.galdara.cg.modules.home.HomePhotoPreview;
import org.galdara.cg.modules.home.clue.ClueHanlder;
import org.galdara.cg.modules.home.clue.ClueThreadPoolManager;
import org.galdara.cg.modules.home.clue.UploadClueAttachment;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.FileUtil;
import org.galdara.cg.utils.MultiThreadUpload;
import org.galdara.cg.utils.meida.MoviePlayer;
import org.galdara.cg.view.timebar.CountUpTimer;
import org.galdara.cg.view.timebar.NumberProgressBar;
import org.galdara.cg.xutils.exception.DbException;

/**
 * 主界面拍照和录像SurfaceView控件
 */
public class ShortcutClue extends RelativeLayout implements
		SurfaceHolder.Callback, View.OnTouchListener {
	/**
	 * Static, so every instance shares the last callback passed to setCallBack; back() and the
	 * static tuichu() dereference it without a null check.
	 */
	static IShortcutClue mCallBack;

	Button photo;
	Button video;

	/**
	 * Static handle to the running recording tick task; updateRecord cancels it together with
	 * mTime when the bar reaches max.
	 */
	static MyTimerTask task = null;
	/**
	 * Number of 16 ms ticks in one recording: 937 × 16 ms ≈ 14.99 s after the first 1 s delay, and
	 * updateRecord's label progress*15/max reaches 15 exactly at 937.
	 */
	int max = 937;

	View view;

	/**
	 * Path of the last successfully saved photo, written on the UI thread by SaveBitmap and reset
	 * to null when a save fails; okay accepts a submit when this or videFile is set.
	 */
	String path;

	TextView back;

	private Clue clue;

	private ClueAttachmentDao clueAttachmentDao;

	private ClueDao clueDao;

	private UserDao userDao;

	Camera mCamera;

	CamcorderProfile mProfile;

	private AlertDialog mDialog;

	TextView okay;

	private ImageView video_thumbnail;
	ImageView recordVideo, takePic;

	MediaRecorder mediarecorder;

	public UploadDao uploadDao;

	private float touchDownX;

	private float touchUpX;

	private List<ClueAttachment> attachs = new ArrayList<ClueAttachment>();

	/**
	 * Attachments waiting for upload; submitClue adds the sizes of both lists into
	 * clue.attachmentCount, and startUpLoadAttachment merges them into all.
	 */
	private List<ClueAttachment> addImageList = new ArrayList<ClueAttachment>();

	private List<ClueAttachment> addVideoList = new ArrayList<ClueAttachment>();

	private ProgressDialog uploadDialog = null;

	/**
	 * Count of photos taken, checked against 5 by takePic and shown on redButton; it is
	 * incremented before the frame is known to be non-empty.
	 */
	private int index = 0;

	/**
	 * Set to 1 by endRecording once a recording is finished, which makes recordVideo refuse a
	 * second video; display and upLoadOver reset it to 0.
	 */
	private int time2 = 0;

	File videFile;

	private String video_path;

	private ProgressDialog progress;

	SurfaceHolder mHolder;

	SurfaceView mSurfaceView;

	private SurfaceView surfaceView_player;
	
	private Button btn_ler_play;

	ViewFlipper mViewFlipper;

	boolean isRecording = false;

	int screenHeight;

	/**
	 * True after a photo frame is captured, false once recording starts; okay uses it to choose
	 * alert type 0 with path or type 1 with videFile.
	 */
	boolean cook = true;// 默认为拍照

	int screenWidth;

	Timer mTime = null;

	/**
	 * String that a button's getTextColors().toString() is compared with; a match on the photo
	 * button is read as photo mode by CheckButton and displayTitle, and a match on a tapped mode
	 * button skips the switch.
	 */
	String xpp = "ColorStateList{mStateSpecs=[[]]mColors=[-16776961]mDefaultColor=-16776961}";

	private PreviewCallback previewCallback = null;

	/**
	 * When true, okay only shows a toast and nothing is uploaded.
	 */
	private boolean isTry = false;

	/**
	 * One-shot request flag: takePic sets it and the next onPreviewFrame clears it and saves that
	 * frame.
	 */
	private boolean isPhoto = false;
	
	/**
	 * Paths of photos in capture order, added before their save finishes; the same list is handed
	 * to onClickPreview and cleared by back.
	 */
	private List<String> photoPaths = new ArrayList<String>();

	/**
	 * Bridges clue-info upload to attachment upload: once ClueHanlder reports success with the
	 * clue, every pending attachment is queued for that clue.
	 */
	ClueHanlder.HandlerListener handlerListener = new ClueHanlder.HandlerListener() {

		@Override
		public void failCallBack() {

		}

		@Override
		public void successCallBack(final Clue clue) {
			startUpLoadAttachment(clue);

		}

		@Override
		public void successCallBack(long clueId) {
		}
	};

	public OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				if (isRecording) {
					Toast.makeText(getContext(), "请先停止录像", Toast.LENGTH_LONG)
							.show();
				} else {
					if (mCallBack != null) {
						// removeAll with the list itself empties it; this happens only when a
						// callback is set, yet back() is called on the next line either way.
						addImageList.removeAll(addImageList);
						addVideoList.removeAll(addVideoList);
					}
					ShortcutClue.mCallBack.back();
					photoPaths.clear();
				}
				break;

			case R.id.home_background_preview:
				if (mCallBack != null) {
					mCallBack.onClickPreview(v, photoPaths, mDeleteListener);
				}
				break;

			case R.id.photo:
				if (isRecording) {
					Toast.makeText(getContext(), "请先停止录像", Toast.LENGTH_LONG)
							.show();
				} else {
					// Only switches when the photo button is not already in the highlighted state,
					// so a second tap on the current mode does nothing.
					if (!photo.getTextColors().toString().equals(xpp)) {
						CheckButton();
						mViewFlipper.setInAnimation(AnimationUtils
								.loadAnimation(getContext(),
										R.anim.slide_in_right));
						mViewFlipper.setOutAnimation(AnimationUtils
								.loadAnimation(getContext(),
										R.anim.slide_out_left));
						mViewFlipper.setDisplayedChild(0);
								surfaceView_player.setVisibility(View.GONE);
								video_thumbnail.setVisibility(View.GONE);
								btn_ler_play.setVisibility(View.GONE);
								mSurfaceView.setVisibility(View.VISIBLE);
							// Reopens the camera if needed and reattaches the preview callback,
							// which recordVideo removed, so that photo taps are served again.
							openCamera();
				}
			}
				break;

			case R.id.video:

				if (!video.getTextColors().toString().equals(xpp)) {
					CheckButton();
					mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.slide_in_right));
					mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.slide_out_left));
					mViewFlipper.setDisplayedChild(1);
				}
				break;

			case R.id.takePic: // 拍照
				if (isRecording) {
					Toast.makeText(getContext(), "请先停止录像", Toast.LENGTH_LONG)
							.show();
				} else if (index < 5) {
					isPhoto = true;
				} else {
					Toast.makeText(getContext(), "最多能添加5张照片",
							Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.recordVideo:

				// time2 becomes 1 only after a recording ends, so a stop tap during recording
				// still gets through to recordVideo's else branch.
				if (time2 != 1) {
					try {
						recordVideo();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getContext(), "只能上传一个视频",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.okay:

				if (isRecording) {
					Toast.makeText(getContext(), "请先停止录像", Toast.LENGTH_LONG)
							.show();
				} else if (path == null && videFile == null) {
					Toast.makeText(getContext(), "请先拍照或者录像",
							Toast.LENGTH_LONG).show();
				} else if (isTry) {
					Toast.makeText(
							getContext(),
							"此次提交为体验提交，将不会上传至服务器，赶快注册，加入我们吧！",
							Toast.LENGTH_LONG).show();
				} else {
					if (cook) {
						alert(0, path);
					} else {
						alert(1, videFile.getAbsolutePath());
					}
				}
				break;

			case R.id.btn_ler_play:
				// Hides the camera preview and the thumbnail so the player's surface shows the
				// recorded file at video_path.
				mSurfaceView.setVisibility(View.GONE);
				video_thumbnail.setVisibility(View.GONE);
				mPlayer.play(video_path, surfaceView_player, playTime);
				break;
			default:
				break;
			}
		}
	};

	public ShortcutClue(Context context) {
		super(context);

	}

	/**
	 * Only this constructor inflates the layout, finds the views and wires listeners; the other
	 * two constructors leave those fields null.
	 */
	public ShortcutClue(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = LayoutInflater.from(context).inflate(R.layout.home_background,
				this, true);
		back = (TextView) view.findViewById(R.id.back);
		okay = (TextView) view.findViewById(R.id.okay);
		redButton = (TextView) view.findViewById(R.id.red_but);
		takePic = (ImageView) view.findViewById(R.id.takePic);
		video_thumbnail = (ImageView) view.findViewById(R.id.video_thumbnail);
		recordVideo = (ImageView) view.findViewById(R.id.recordVideo);
		photo = (Button) view.findViewById(R.id.photo);
		video = (Button) view.findViewById(R.id.video);
		preview = (Button)view.findViewById(R.id.home_background_preview);
		btn_ler_play = (Button)view.findViewById(R.id.btn_ler_play);
		mSurfaceView = (SurfaceView) view.findViewById(R.id.surface);
		surfaceView_player = (SurfaceView) view.findViewById(R.id.surfaceView_player);
		
		mTimeBar = (NumberProgressBar) view.findViewById(R.id.time_bar);
		mViewFlipper = (ViewFlipper) view.findViewById(R.id.btn_content);

		moudleTitle = (TextView) view.findViewById(R.id.moudle_title);

		mHolder = mSurfaceView.getHolder();

		// The context must be an Activity; the display size is read once here.
		Activity act = (Activity) getContext();
		screenHeight = act.getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = act.getWindowManager().getDefaultDisplay().getWidth();

		// Video output directory under the account's folder; endRecording overwrites this field
		// with a thumbnail path, and hide restores it.
		record_path = Contents.SDPATH + Constants.Account +"/record/";
		mTimeBar.setMax(max);
	 	mTimeBar.setSuffix(" ''");
		mTimeBar.setProgress(0);
		mTimer = new MyCountUpTimer(15000, 16);
		
		
		// The play button and a detached TextView are handed to the player; btn_ler_play starts
		// playback of video_path.
		mPlayer = new MoviePlayer(btn_ler_play,
				new TextView(getContext()));
		addListener();
	}

	TextView redButton;

	private MyCountUpTimer mTimer;

	private NumberProgressBar mTimeBar;

	MoviePlayer mPlayer;

	private TextView moudleTitle;

	Button preview;

	public ShortcutClue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void setIsTry(boolean isTry) {
		this.isTry = isTry;
	}

	/**
	 * Must run after setCamera and before setOutputFile and prepare, because MediaRecorder needs
	 * its sources set before setProfile. Starts from camera 0's QUALITY_LOW profile and overrides
	 * the container, codecs, frame rate (30) and bit rate (300000). The catch branch repeats the
	 * same settings once if the first attempt throws.
	 */
	private void initMediaRecorder() {
		mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

		if (Integer.valueOf(Build.VERSION.SDK_INT) < 14) {
			mProfile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_LOW);
			mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
			mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
			mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
			mProfile.videoFrameRate = 30;

			mProfile.videoBitRate = 300000;
			mediarecorder.setProfile(mProfile);

		} else {
			try {
				mProfile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_LOW);
				mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
				mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
				mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
				mProfile.videoFrameRate = 30;
				mProfile.videoBitRate = 300000;
				mediarecorder.setProfile(mProfile);
			} catch (Exception e) {
				mProfile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_LOW);
				mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
				mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
				mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
				mProfile.videoFrameRate = 30;
				mProfile.videoBitRate = 300000;
				mediarecorder.setProfile(mProfile);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Routes all buttons to clickListener, registers this view for surface lifecycle events and
	 * lets the flipper report swipes to onTouch.
	 */
	public void addListener() {
		back.setOnClickListener(clickListener);
		okay.setOnClickListener(clickListener);
		takePic.setOnClickListener(clickListener);
		recordVideo.setOnClickListener(clickListener);

		photo.setOnClickListener(clickListener);
		video.setOnClickListener(clickListener);
		preview.setOnClickListener(clickListener);
		btn_ler_play.setOnClickListener(clickListener);
		mHolder.addCallback(this);
		this.mViewFlipper.setOnTouchListener(this);
	}

	/**
	 * Confirmation before submitting. OK stops and releases the camera before submitClue, so the
	 * preview stays closed during upload until failHandler restarts it. Cancel restarts the
	 * preview on the existing camera.
	 */
	public void alert(final int type, final String path) {
		mDialog = new AlertDialog.Builder(getContext())
				.setTitle("温馨提示")
				.setMessage("是否提交线索？")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								if (mCamera != null) {
									mCamera.stopPreview();
									try {
										mCamera.release();
									} catch (Exception e) {
										Log.v("tag", "release exception");
										e.printStackTrace();
									}
									mCamera = null;
								}
								submitClue(type, path);
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
                                                int which) {
								mCamera.setDisplayOrientation(90);
								mCamera.startPreview();
							}
						}).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();

	}

	/**
	 * 生成线索
	 * 
	 * @param type
	 * @param filePath
	 */
	public void submitClue(final int type, final String filePath) {
		// DAOs are created lazily on first submit; mListener later updates attachments through
		// clueAttachmentDao.
		if (null == clueDao) {
			clueDao = new ClueDao(getContext());
		}
		if (null == clueAttachmentDao) {
			clueAttachmentDao = new ClueAttachmentDao(getContext());
		}
		// The handler is given handlerListener, whose successCallBack(Clue) starts attachment
		// upload, so attachments are only sent after the clue info thread reports success.
		ClueHanlder handler = new ClueHanlder(clueDao, getContext(),
				handlerListener);
		progress = ProgressDialog.show(getContext(), "温馨提示", "正在上传...",
				true, true);
		// For example, 3 photos and 1 video give attachmentCount 4.
		clue.attachmentCount = addImageList.size() + addVideoList.size();
		UploadOnlyClueInfoThread uploadClueInfoThread = new UploadOnlyClueInfoThread(
				null, clue, handler);
		uploadClueInfoThread.start();

	}

	/**
	 * Prepares the panel for a new session: resets photo and video counters, builds a fresh clue
	 * with current location, and locks the side menu while capturing.
	 */
	public void display() {
		back.setVisibility(View.VISIBLE);
		mSurfaceView.setVisibility(View.VISIBLE);
		redButton.setVisibility(View.GONE);
		index = 0;
		time2 = 0;
		MainActivity.setCas(2);
		newClue();
		setSlidingMenuOFF();

		mTimeBar.setProgress(0);
		mTimeBar.setmNextDrawText("0");
		moudleTitle.setVisibility(View.VISIBLE);
		
		//显示录像或拍照标题
		displayTitle();
	}

	/**
	 * Releases the camera, and the recorder if the camera was still open, restores the record
	 * directory that endRecording may have replaced, and unlocks the side menu.
	 */
	public void hide() {
		mSurfaceView.setVisibility(View.GONE);
		surfaceView_player.setVisibility(View.GONE);
		btn_ler_play.setVisibility(View.GONE);
		video_thumbnail.setVisibility(View.GONE);
		record_path = Contents.SDPATH + Constants.Account +"/record/";
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
			if (mediarecorder != null) {
				mediarecorder.release();
				mediarecorder = null;
			}
		}

		setSlidingMenuON();
		moudleTitle.setVisibility(View.GONE);

	}

	public interface IShortcutClue {

		public void back();
		
		public void onClickPreview(View v, List<String> photoPaths, HomePhotoPreview.OnDeleteListener listener);
	}

	public void setCallBack(IShortcutClue callback) {
		ShortcutClue.mCallBack = callback;
	}

	/**
	 * Opens the default camera on the new surface and picks the middle entry of the supported
	 * preview and picture sizes, for example index 3 of 7. Any failure, including no camera, shows
	 * a toast and leaves mCamera as it was.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setDisplayOrientation(90);
			Camera.Parameters param = mCamera.getParameters();

			
			List<Camera.Size> psize = mCamera.getParameters().getSupportedPreviewSizes();
			int h = psize.size();
			param.setPreviewSize(psize.get(h / 2).width, psize.get(h / 2).height);
			
			List<Camera.Size> sizes = param.getSupportedPictureSizes();
			int si = sizes.size();
			param.setPictureSize(sizes.get(si / 2).width, sizes.get(si / 2).height);
			mCamera.setParameters(param);
			if (previewCallback == null) {
				previewCallback = new PreviewCallback();
			}
			mCamera.setPreviewCallback(previewCallback);

		} catch (Exception e) {
			Toast.makeText(getContext(), "打开照相机失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Starts the preview and then asks for autofocus; only a successful focus applies the full
	 * settings in initCamera.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
		if (mCamera != null) {
			mCamera.getParameters().setPreviewSize(width, height);
			mCamera.setParameters(mCamera.getParameters());
			mCamera.startPreview();
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						initCamera();
						camera.cancelAutoFocus();
					}
				}
			});
		}
	}

	/**
	 * The recorder is only released inside the camera branch, so it stays alive if the camera was
	 * already released elsewhere.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
			if (mediarecorder != null) {
				mediarecorder.release();
				mediarecorder = null;
			}
		}
	}

	/**
	 * Unlike surfaceCreated, this does not set sizes or start the preview; it only makes sure a
	 * camera exists and frames reach PreviewCallback.
	 */
	private void openCamera() {
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
				mCamera.setPreviewDisplay(mHolder);
			} catch (Exception e) {
				Toast.makeText(getContext(), "打开照相机失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		if (previewCallback == null) {
			previewCallback = new PreviewCallback();
		}
		if (mCamera != null) {
			mCamera.setPreviewCallback(previewCallback);
		}
	}

	/**
	 * Saves a frame only when isPhoto is set, then clears the flag so exactly one frame is taken
	 * per tap; the heavy decode runs on a SaveBitmap thread to keep the preview callback short.
	 */
	class PreviewCallback implements Camera.PreviewCallback {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (isPhoto) {
				isPhoto = false;
				cook = true;
				// Files are named by the current millisecond under the account's img folder, which
				// is created here if missing.
				String catpath = Contents.SDPATH + Constants.Account
						+ "/img/";
				String storePath = catpath
						+ System.currentTimeMillis() + ".jpg";
				FileUtil.checkandMakeDir(catpath);
				index++;
				DisplayMetrics dm = new DisplayMetrics();
				Activity act = (Activity) getContext();
				act.getWindowManager().getDefaultDisplay().getMetrics(dm);
				if (data.length != 0) {
					
					// The path is recorded now; path and the attachment list are only updated
					// after SaveBitmap finishes, and only if the save succeeded.
					photoPaths.add(storePath);
					SaveBitmap saveBitmap = new SaveBitmap(data, storePath, dm);
					saveBitmap.start();
					redButton.setVisibility(View.VISIBLE);
					redButton.setText(" " + index);
				}
			}
		}
	}

	/**
	 * Reapplies the middle preview and picture sizes with JPEG at quality 100 and continuous
	 * picture focus, then restarts the preview upright at 90 degrees.
	 */
	private void initCamera() {

		Camera.Parameters camParams = mCamera.getParameters();
		camParams.setPictureFormat(ImageFormat.JPEG);
		camParams.setJpegQuality(100);

		// 分辨率
		List<Camera.Size> psize = mCamera.getParameters().getSupportedPreviewSizes();
		int h = psize.size();
		camParams.setPreviewSize(psize.get(h / 2).width, psize.get(h / 2).height);

		List<Camera.Size> sizes = camParams.getSupportedPictureSizes();
		int si = sizes.size();
		camParams.setPictureSize(sizes.get(si / 2).width, sizes.get(si / 2).height);
		camParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		mCamera.setParameters(camParams);
		mCamera.setDisplayOrientation(90);
		mCamera.startPreview();
		mCamera.cancelAutoFocus();
	}

	/**
	 * The context must be a MainActivity; the null check only covers a null context, while any
	 * other type fails at the cast.
	 */
	public void setSlidingMenuOFF() {
		MainActivity act = (MainActivity) getContext();
		if (null != act) {
			// 改变侧边栏滑动效果（不允许侧边栏滑动）
			act.sm.setTouchModeAbove(2);
		}
	}

	public void setSlidingMenuON() {
		MainActivity act = (MainActivity) getContext();
		if (null != act) {
			// 还原侧边栏滑动效果（还原允许侧边栏滑动）
			act.sm.setTouchModeAbove(0);
		}
	}

	/**
	 * Treats a horizontal move of more than 100 px between down and up as a swipe: for example,
	 * down at 50 and up at 200 gives 150, so showPrevious. Swiping is blocked while recording.
	 * Returning true on ACTION_DOWN is what makes the matching ACTION_UP arrive here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean promt = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			promt = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touchUpX = event.getX();

			if (touchUpX - touchDownX > 100) {// 往右滑动
				if (isRecording) {
					Toast.makeText(getContext(), "请先停止录像",
							Toast.LENGTH_LONG).show();
				} else {
					mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							getContext(), android.R.anim.slide_in_left));
					mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							getContext(), android.R.anim.slide_out_right));
					mViewFlipper.showPrevious();
					CheckButton();
				}
			} else if (touchDownX - touchUpX > 100){// 往左滑动
				if (isRecording) {
					Toast.makeText(getContext(), "请先停止录像", Toast.LENGTH_LONG).show();
				} else {
					mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
					mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
					mViewFlipper.showNext();
					CheckButton();
				}
			}
			// Listeners are set again after every touch so the capture buttons keep using
			// clickListener.
			takePic.setOnClickListener(clickListener);
			recordVideo.setOnClickListener(clickListener);
			promt = true;
		} else {
			takePic.setOnClickListener(clickListener);
			recordVideo.setOnClickListener(clickListener);
		}

		return promt;
	}

	/**
	 * Releases only the camera; a recorder left in mediarecorder is not touched here.
	 */
	public void onPause() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
		
	}

	/**
	 * Draws the current time in red near the bottom-left corner, with the text size scaled to
	 * width/20, e.g. 24 px on a 480 px wide bitmap; a failure only logs, and the photo is saved
	 * without the stamp.
	 */
	private void timeStamp(Bitmap bmp) {
		try {
			Canvas canvas = new Canvas(bmp);
			Paint p = new Paint();
			p.setColor(Color.RED);
			p.setAntiAlias(true);
			
			p.setTextSize(bmp.getWidth() / 20);
			CharSequence timesTemp = DateFormat.format("yy/MM/dd h:mmaa",
					System.currentTimeMillis());
			canvas.drawText(timesTemp.toString(), 20, bmp.getHeight() - 20,
					p);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Merges images then videos into all, drops those already marked uploaded, and queues one task
	 * each on the shared pool. Only the last task gets upLoadOver, and each task is given i/size
	 * as its start fraction, e.g. 0, 0.25, 0.5 and 0.75 for four items. If nothing is left, no
	 * task runs and the progress dialog stays open.
	 */
	public void startUpLoadAttachment(Clue clue) {
		all = new ArrayList<ClueAttachment>();
		if (addImageList.size() != 0) {
			all.addAll(addImageList);
		}
		if (addVideoList.size() != 0) {
			all.addAll(addVideoList);
		}
		ExecutorService exec = ClueThreadPoolManager.getExecutorService();

		UploadClueAttachment upload = null;

		Iterator<ClueAttachment> iterator = all.iterator();
		ClueAttachment at;

		while (iterator.hasNext()) {
			at = iterator.next();
			if (at.isUploadSuccess == 1) {
				iterator.remove();
			}
		}
		final int size = all.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				ClueAttachment clueAttachment = all.get(i);
				if (i != size - 1) {
					upload = new UploadClueAttachment(clueAttachment, clue,
							null, failHandler, (float) i / size);
				} else {
					upload = new UploadClueAttachment(clueAttachment, clue,
							upLoadOver, failHandler, (float) i / size);
				}
				if (uploadDao == null) {
					uploadDao = new UploadDao(getContext());
				}
				upload.setData(mListener, uploadDao);
				exec.execute(upload);
			}
		}
	}

	/**
	 * Toggles recording. On start, the preview callback is cleared so frames stop triggering
	 * photos, and the camera is unlocked so MediaRecorder can take it. The output file is created,
	 * the recorder is prepared before start, and the tick timer fires every 16 ms after 1 s. A
	 * second call cancels the timer and finishes through endRecording.
	 */
	public void recordVideo() throws IllegalStateException, IOException {
		if (isRecording == false) {
			if (mCamera == null) {
				return;
			}
			if (mCamera != null) {
				mCamera.setPreviewCallback(null);
			}
			cook = false;
			mCamera.setErrorCallback(null);
			mCamera.unlock();

			String nowTime = MessageFormat.format(
					"{0,date,yyyyMMdd_HHmmss}", new Date(System.currentTimeMillis()));
			video_path = record_path + File.separator +"video"+ nowTime + ".mp4";
			videFile = new File(video_path);
			File catfile = new File(record_path);
			if (!catfile.exists()) {
				catfile.mkdirs();
			}

			videFile.createNewFile();

			mediarecorder = new MediaRecorder();
			// setCamera must precede initMediaRecorder, because the camera video source needs the
			// camera attached first.
			mediarecorder.setCamera(mCamera);

			initMediaRecorder();

			mediarecorder.setOrientationHint(90);// 视频旋转90度显示|方向
			mediarecorder.setPreviewDisplay(mHolder.getSurface());
			mediarecorder.setOutputFile(videFile.getAbsolutePath());


			mediarecorder.prepare();

			mediarecorder.setOnErrorListener(null);
			mediarecorder.setOnInfoListener(null);

			mediarecorder.start();

			mTimeBar.setProgress(0);

			mTime = new Timer();
			task = new MyTimerTask();

			mTime.schedule(task, 1000, 16);
			isRecording = true;
			recordVideo.setImageResource(R.drawable.home_top_lxan);
		} else {
			// Only the Timer is cancelled here; the static task is cancelled with it because it
			// was scheduled on this Timer.
			if (mTime != null) {
				mTime.cancel();
			}
			endRecording();

		}

	}

	private int playTime;

	/**
	 * Runs when every attachment task has failed or finished; it closes the upload dialog and
	 * restarts the preview if a camera is still held.
	 */
	Runnable failHandler = new Runnable() {

		@Override
		public void run() {
			Toast.makeText(getContext(), "上传失败", Toast.LENGTH_SHORT).show();
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			if (mCamera != null) {
				mCamera.startPreview();
			}

		}
	};
	List<ClueAttachment> all;

	/**
	 * Swaps the text colors of the two mode buttons and shows the time bar only in video mode,
	 * then updates the title so it stays in step with the colors.
	 */
	public void CheckButton() {
		String co = photo.getTextColors().toString();
		if (xpp.equals(co)) {
			mTimeBar.setVisibility(View.VISIBLE);
			// 切换到录像
			photo.setTextColor(Color.parseColor("#FFFFFF"));
			video.setTextColor(Color.parseColor("#0000FF"));
		} else {
			mTimeBar.setVisibility(View.GONE);
			// 切换到拍照
			photo.setTextColor(Color.parseColor("#0000FF"));
			video.setTextColor(Color.parseColor("#FFFFFF"));
		}
		
		//显示录像或拍照标题
		displayTitle();
	}

	/**
	 * Wraps a file in an attachment bound to the current clue and files it as an image only when
	 * fileType equals pictureType; every other type goes to the video list.
	 */
	public void addClueAttach(String filePath, int fileType) {
		ClueAttachment clueAttachment = new ClueAttachment();
		clueAttachment.clue = clue;
		clueAttachment.filePath = filePath;
		clueAttachment.fileType = fileType;
		if (fileType == ClueAttachment.pictureType) {// 图片
			addImageList.add(clueAttachment);
		} else {
			addVideoList.add(clueAttachment);
		}
	}

	/**
	 * Builds the same attachment as the two-argument overload; thumbnailPath is not stored on it.
	 */
	public void addClueAttach(String filePath, int fileType, String thumbnailPath) {
		Log.v("tag",
				"addClueAttachaddClueAttachaddClueAttachaddClueAttachaddClueAttach");
		ClueAttachment clueAttachment = new ClueAttachment();
		clueAttachment.clue = clue;
		clueAttachment.filePath = filePath;
		clueAttachment.fileType = fileType;
		if (fileType == ClueAttachment.pictureType) {// 图片
			addImageList.add(clueAttachment);
		} else {
			addVideoList.add(clueAttachment);
		}
	}

	/**
	 * Builds the clue that later attachments point to. Location fields fall back to "未知" and "0"
	 * when GPSService has no fix, and the explanation falls back to "操作体验" when no user can be
	 * restored.
	 */
	public void newClue() {
		clue = new Clue();

		long currentTimeMillis2 = System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		clue.setCaseTypeName("首页快捷方式");
		if (App.logonUser == null) {
			// Tries once to reload the logged-in user before the name is read.
			App.getInstance().restoreUser();
		}
		clue.remessExplain = App.logonUser == null ? "操作体验"
				: App.logonUser.name + "向您求援";
		clue.remessAddress = GPSService.getLocationData() == null ? "未知"
				: GPSService.getLocationData().getAddrStr();
		clue.lat = GPSService.getLocationData() == null ? "0" : GPSService
				.getLocationData().getLatitude() + "";
		clue.lng = GPSService.getLocationData() == null ? "0" : GPSService
				.getLocationData().getLongitude() + "";

		clue.setCaseTypeId(507L);
		clue.remessAddress = GPSService.getLocationData() == null ? "未知"
				: GPSService.getLocationData().getAddrStr();
		clue.remessTime = df.format(new java.util.Date(currentTimeMillis2));
		clue.setIsAnonymous(0);
	}

	// 退出
	public void exit(final String path) {
		mDialog = new AlertDialog.Builder(getContext())
				.setTitle("温馨提示")
				.setMessage("确定退出么？（将不保存未上传的照片或录像）")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if ((index != 0) || (time2 != 0)) {
									// 删除未上传的文件
									File file = new File(path);
									file.delete();
								}
								if (null != mediarecorder) {
									mediarecorder.release();
									mediarecorder = null;
								}
								recordVideo
										.setBackgroundDrawable(getResources().getDrawable(
														R.drawable.home_top_lxqan));
								clue = new Clue();
								isRecording = false;
								mCamera.setDisplayOrientation(90);
								mCamera.startPreview();
								ShortcutClue.mCallBack.back();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * Static exit that relies on a callback having been set by some instance.
	 */
	public static void tuichu() {
		ShortcutClue.mCallBack.back();
	}

	/**
	 * stop() before release() is required to finalise the mp4; time2 is set only when a recorder
	 * was actually running. A path already in addVideoList is not added twice. Otherwise the video
	 * is attached, the player and play button are shown, and a mini thumbnail is saved next to the
	 * file.
	 */
	private void endRecording() {
		if (null != mediarecorder) {
			mediarecorder.stop();
			mediarecorder.release();
			mediarecorder = null;
			time2 = 1;
		}

		if (!containsVideo(videFile.toString())) {
			String thumbnailPath = path;
			addClueAttach(videFile.toString(), ClueAttachment.videoType, thumbnailPath);

			surfaceView_player.setVisibility(View.VISIBLE);
			mSurfaceView.setVisibility(View.GONE);
			btn_ler_play.setVisibility(View.VISIBLE);
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video_path,
					MediaStore.Video.Thumbnails.MINI_KIND);
			if (null != bitmap) {
				record_path = FileUtil.saveVideoImage(bitmap,
                		video_path.replace("mp4", "png"));
				FileUtil.showThumImage(record_path, video_thumbnail);
			}
			video_thumbnail.setVisibility(View.VISIBLE);

			isRecording = false;
			recordVideo.setImageResource(R.drawable.record_btn);
		}
	}

	private boolean containsVideo(String filePath) {
		for (ClueAttachment attachment : addVideoList) {
			if (filePath.equals(attachment.filePath)) {
				return true;
			}
		}
		return false;
	}

	public void displayTitle() {
		String co = photo.getTextColors().toString();
		if (xpp.equals(co)) {
			moudleTitle.setText("拍照模式");
		} else {
			moudleTitle.setText("录像模式");
		}
	}

	/**
	 * Runs on the Timer's own thread and only posts updateRecord to the UI thread, because the
	 * progress bar may only be touched there.
	 */
	public class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			Activity act = (Activity) getContext();
			act.runOnUiThread(updateRecord);
		}

	}

	/**
	 * Shows the current photo count on redButton when run on the UI thread.
	 */
	Runnable updateUI = new Runnable() {

		@Override
		public void run() {
			redButton.setText(index + "");
		}
	};

	/**
	 * The constructor reads mCamera's middle supported preview size, so it must be built while the
	 * camera is open; those dimensions are used to decode the raw frame and should match the size
	 * chosen in surfaceCreated and initCamera.
	 */
	public class SaveBitmap extends Thread {

		private byte[] data;

		private String storePath;

		private DisplayMetrics dm;

		private int previewWidth;

		private int previewHeight;

		public SaveBitmap(byte[] data, String storePath, DisplayMetrics dm) {
			super();
			this.data = data;
			this.storePath = storePath;
			this.dm = dm;
			List<Camera.Size> psize = mCamera.getParameters()
					.getSupportedPreviewSizes();
			int h = psize.size();
			this.previewWidth = psize.get(h / 2).width;
			this.previewHeight = psize.get(h / 2).height;
		}

		@Override
		public void run() {
			super.run();
			Bitmap mBitmap;
			mBitmap = FileUtil.getSmallPic(data,
					previewWidth, previewHeight);
			Matrix m = new Matrix();
			m.setRotate(90);// 旋转90度
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), m, true);
			timeStamp(mBitmap);
			final boolean save = FileUtil.saveBitmap(mBitmap, storePath, 100,
					Bitmap.CompressFormat.JPEG);
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (save) {
						path = storePath;
						addClueAttach(storePath, ClueAttachment.pictureType);
					} else {
						path = null;
					}
				}
			});
		}
	}

	/**
	 * Advances one tick per call. The label is progress*15/max in integer math, e.g. 468*15/937 =
	 * 7. At 937 it cancels both timer objects and ends recording.
	 */
	Runnable updateRecord = new Runnable() {

		@Override
		public void run() {
			mTimeBar.incrementProgressBy(1);
			mTimeBar.setmNextDrawText(String.valueOf(mTimeBar.getProgress() * 15 / max));
			if (mTimeBar.getProgress() == max) {
				mTime.cancel();
				task.cancel();
				endRecording();
			}
		}
	};

	/**
	 * Per-attachment outcome: a success is saved with isUploadSuccess and serverId, and every
	 * outcome removes the item from all. Whichever outcome empties all decides the ending:
	 * upLoadOver after a success, failHandler after a failure.
	 */
	public MultiThreadUpload.IUploadListener mListener = new MultiThreadUpload.IUploadListener() {

		@Override
		public void success(ClueAttachment attach) {
			attach.isUploadSuccess = 1;
			try {
				clueAttachmentDao.update(attach, "isUploadSuccess",
						"serverId");
			} catch (DbException e) {
				e.printStackTrace();
			}
			all.remove(attach);
			Activity act = (Activity) getContext();
			if (all.isEmpty()) {
				act.runOnUiThread(upLoadOver);
			}
		}

		@Override
		public void failed(ClueAttachment attach) {
			all.remove(attach);
			if (all.isEmpty()) {
				Activity act = (Activity) getContext();
				act.runOnUiThread(failHandler);
			}
		}

		@Override
		public void updateProgress(float progress) {

		}

		@Override
		public void updateTotalProgress() {
		}
	};

	/**
	 * Ends a successful submit: closes the panel through the callback, resets counters and starts
	 * a fresh clue; it assumes progress was created by submitClue.
	 */
	Runnable upLoadOver = new Runnable() {

		@Override
		public void run() {
			Toast.makeText(getContext(), "上传成功", Toast.LENGTH_SHORT).show();
			redButton.setVisibility(View.GONE);
			mCallBack.back();
			index = 0;
			time2 = 0;
			newClue();
			progress.dismiss();
		}
	};
	/**
	 * Removes the first image attachment with the deleted path and recomputes the badge as
	 * photoPaths.size() + time2, e.g. 3 paths and a recorded video give 4.
	 */
	HomePhotoPreview.OnDeleteListener mDeleteListener = new HomePhotoPreview.OnDeleteListener() {
		
		@Override
		public void onDelete(String path) {
			if (photoPaths == null || redButton == null) {
				return;
			}
			Iterator<ClueAttachment> iterator = addImageList.iterator();
			while(iterator.hasNext()) {
				ClueAttachment clueAttachment = iterator.next();
				if (clueAttachment.filePath.equals(path)) {
					iterator.remove();
					break;
				}
			}
			index = photoPaths.size() +time2;
			redButton.setText(index + "");
		}
	};

	
	
	/**
	 * Count-up timer built in the constructor with a 15000 ms span and 16 ms steps; each tick sets
	 * the label to l*0.001+1, e.g. 2000 ms shows 3.0, and advances the bar by one.
	 */
	class MyCountUpTimer extends CountUpTimer {

		public MyCountUpTimer(long millisInFuture, long mCountdownInterval) {
			super(millisInFuture, mCountdownInterval);
		}

		@Override
		public void onTick(long l) {
			mTimeBar.setmNextDrawText(String.valueOf(l*0.001+1));
			mTimeBar.incrementProgressBy(1);
			Log.v("tag", "--->"+max/mTimeBar.getProgress());
		}

		@Override
		public void onFinish() {
		}
	}
	/**
	 * Directory for new recordings, later overwritten by endRecording with the saved thumbnail
	 * path.
	 */
	String record_path;
}
