/*
 * Collects a nickname and an optional square-cropped portrait during registration, then hands
 * mobile, userId and the nickname to the password screen. Tapping the portrait opens a bottom
 * popup offering camera or gallery, and either choice ends in a crop whose output goes to
 * imageUri. Only a crop that decodes sets path. On next, a set path with an existing file starts
 * an upload whose handler then navigates, while no path navigates at once. mobile and userId are
 * never assigned here; whoever shows the fragment sets them, and they feed the storage folder, the
 * upload and the next screen.
 */
package org.galdara.cg.modules.regist;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.galdara.cg.R;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.PixelUtil;
import org.galdara.cg.view.checkimage.ImageGridActivity;

public class PersonalInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Cached inflated layout, reused when the view is recreated, so the typed nickname and the
	 * shown portrait stay when the user returns to this fragment.
	 */
	public View view;
	/**
	 * Local file of the last portrait crop that decoded. It is null until then, and whether it is
	 * null decides whether next uploads first or goes straight to the password screen.
	 */
	public String path;
	/**
	 * File URI chosen before launching the camera or gallery. The camera writes to it, the crop
	 * overwrites it, and the crop result branch decodes it.
	 */
	public Uri imageUri;
	public ImageView back, headPic, headPicSmall;
	public Button nextBtn;
	public String mobile, userId, userName;
	public PopupWindow popupWindow;

	// 拍照返回
	public final int CAMERA_REQUEST = 1;
	// 裁剪返回
	public final int CROP_REQUEST = 2;
	/** 从图库选择图片对应的请求码 */
	public final int SELECT_REQUEST = 3;

	public EditText name;

	/**
	 * A single instance reused for every move to the password screen, so its public fields are
	 * overwritten each time instead of being passed as arguments.
	 */
	public SettingPassword mSettingPwd = new SettingPassword();

	/**
	 * 上传头像进度框
	 */
	public ProgressDialog mProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.personnal_info_fragment,
					container, false);
		} else {
			// The cached view is removed from the container before it is returned again, because
			// Android refuses to add a view that still has a parent.
			container.removeView(view);
		}

		headPic = (ImageView) view.findViewById(R.id.head_pic);
		headPicSmall = (ImageView) view.findViewById(R.id.head_pic_small);
		name = (EditText) view.findViewById(R.id.name);
		nextBtn = (Button) view.findViewById(R.id.next_btn);

		back = (ImageView) view.findViewById(R.id.above_toHome);
		back.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		headPic.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction transaction;
		switch (v.getId()) {
		case R.id.above_toHome:
			// Back reuses the message-code fragment registered under its tag when there is one,
			// otherwise creates one, and passes the mobile number to it.
			MessageCodeFragment mMessage = (MessageCodeFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							"MessageCodeFragment");
			if (mMessage == null) {
				mMessage = new MessageCodeFragment();
			}
			mMessage.mobile = mobile;

			transaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			// Detaching rather than removing keeps this fragment, with its cached view and fields,
			// in the manager while the message-code screen is added to the same container.
			transaction.detach(this);
			transaction.add(R.id.message_regist_parent, mMessage,
					"MessageCodeFragment");
			transaction.commit();
			break;
		case R.id.head_pic:
			View contentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.select_media_popwin, null);
			// 设置样式参数
			popupWindow(contentView, v);
			break;
		case R.id.next_btn:
			userName = name.getText().toString();
			// 提交数据进行下一界面
			if (userName != null && !"".equals(userName)) {
				// With a cropped portrait, navigation waits for portraitHandler after the upload.
				// If the file is no longer on disk, this tap does nothing.
				if (path != null) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					File portraitFile = new File(path);
					if (portraitFile.exists()) {
						mProgress = ProgressDialog.show(getActivity(), null,
								"正在上传...");
						RequestParameter requestParameter = new RequestParameter();
						requestParameter.setPath(RequestPath.registUploadPortrait);
						requestParameter.setFile(portraitFile);
						requestParameter.setMap(params);
						requestParameter.setHandler(portraitHandler);
						// Hands the file and userId to the request layer. The outcome comes back
						// to portraitHandler as a Message with a responseResult, and that handler
						// also dismisses mProgress.
						RequestFactory.RequestServerPutThreadURL(
								requestParameter, getActivity());
					}

				} else {
					// Without a portrait, the password screen replaces this one at once and
					// receives the same mobile, userId and nickname the upload path would pass.
					transaction = getActivity().getSupportFragmentManager()
							.beginTransaction();
					mSettingPwd.mobile = mobile;
					mSettingPwd.userId = userId;
					mSettingPwd.name = userName;
					transaction.replace(R.id.message_regist_parent,
							mSettingPwd, "SettingPassword");
					transaction.commit();
				}
			} else {
				Toast.makeText(getActivity(), "昵称不能为空哟!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	/**
	 * 弹出窗口确定是图库还是拍照
	 * */
	public void popupWindow(View view, View parent) {
		// Wires the three buttons of the inflated select-media layout, then shows it as a
		// full-width popup at the bottom of the parent's window.
		LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.ll_select_media_popup_window);
		TextView title = (TextView) view
				.findViewById(R.id.select_media_title);
		title.setText("添加图片");
		Button photoBtn = (Button) view.findViewById(R.id.select_media_take);
		photoBtn.setText("拍照");
		photoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each capture gets a new timestamped file in a per-mobile portrait folder, SDPATH
				// + mobile + "/portrait/" + millis + ".jpeg", and the folder is created if it is
				// absent.
				String path = Contents.SDPATH + mobile
						+ "/portrait/";
				File mFile = new File(path);

				if (!mFile.exists()) {
					mFile.mkdirs();
				}

				imageUri = Uri.parse("file://" + path
						+ System.currentTimeMillis() + ".jpeg");
				Intent takePhotoIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// EXTRA_OUTPUT makes the camera save to imageUri, so the CAMERA_REQUEST branch
				// needs no data from the result intent and crops that file.
				startActivityForResult(takePhotoIntent, CAMERA_REQUEST);

				popupWindow.dismiss();
			}
		});

		Button mediaBtn = (Button) view
				.findViewById(R.id.select_media_from_media);
		mediaBtn.setText("图库");
		mediaBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = Contents.SDPATH + mobile
						+ "/portrait/";
				File mFile = new File(path);

				if (!mFile.exists()) {
					mFile.mkdirs();
				}

				// The crop writes its output to this URI. The picked gallery image is only read
				// as the crop input.
				imageUri = Uri.parse("file://" + path
						+ System.currentTimeMillis() + ".jpeg");
				Intent mIntent = new Intent(getActivity(),
						ImageGridActivity.class);
				// ImageGridActivity is started with this action, and its result comes back under
				// SELECT_REQUEST.
				mIntent.setAction("org.ismart.intent.action.image");
				startActivityForResult(mIntent, SELECT_REQUEST);
				popupWindow.dismiss();
			}

		});

		Button cancelBtn = (Button) view
				.findViewById(R.id.select_media_cancel);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}

		});

		// The popup is rebuilt on every tap. Being focusable and outside-touchable with a
		// background drawable lets a tap outside or the back key dismiss it.
		popupWindow = new PopupWindow(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		Drawable drawable = getActivity().getResources().getDrawable(
				R.drawable.popup_bg);
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Every upload outcome ends on the password screen, unless the screen has been left; a failure
	 * only shows a toast. When the JSON body is null, no toast appears at all, but navigation
	 * still happens.
	 */
	private Handler portraitHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			ResponseResult responseResult = (ResponseResult) bundle
					.getSerializable("responseResult");
			Context context = getActivity();
			if (responseResult != null) {
				JSONObject jsonObj = responseResult.getJson();
				if (jsonObj != null) {
					// optInt yields 0 when status is missing or not numeric, so such a body shows
					// the failure toast with 0 appended.
					int status = responseResult.getJson().optInt("status");
					if (status == 200) {
						if (context != null) {
							Toast.makeText(context, "头像上传成功",
									Toast.LENGTH_LONG).show();
						}
					} else {
						if (context != null) {
							Toast.makeText(context, "头像上传失败 " + status,
									Toast.LENGTH_LONG).show();
						}
					}
				}
			} else {
				if (context != null) {
					Toast.makeText(context, "头像上传失败 ", Toast.LENGTH_LONG)
							.show();
				}
			}
			// Dismissed before the detached check, so the dialog closes even when the screen has
			// been left.
			mProgress.dismiss();
			// getActivity() is null once the fragment is detached, and it is dereferenced below,
			// so navigation is skipped.
			if (context == null) {
				return;
			}
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			mSettingPwd.mobile = mobile;
			mSettingPwd.userId = userId;
			mSettingPwd.name = userName;
			transaction.replace(R.id.message_regist_parent, mSettingPwd,
					"SettingPassword");
			transaction.commit();
		};
	};

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three requests chain here. CAMERA_REQUEST and SELECT_REQUEST each start a crop, and
		// CROP_REQUEST shows its result. Any result code other than OK ends the chain and leaves
		// the portrait unchanged.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CAMERA_REQUEST
				&& resultCode == getActivity().RESULT_OK) {
			// The camera photo is cropped in place, with input and EXTRA_OUTPUT both set to
			// imageUri, an aspect of 1:1 and an 80 dp square output converted to pixels for this
			// display.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX",
					PixelUtil.dp2px(80.0F, getActivity()));
			intent.putExtra("outputY",
					PixelUtil.dp2px(80.0F, getActivity()));
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// With return-data false, no bitmap comes back in the result intent, and the cropped
			// image is read back from the file instead.
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, CROP_REQUEST);
		}

		if (requestCode == CROP_REQUEST
				&& resultCode == getActivity().RESULT_OK) {
			String croppedPath = imageUri.toString().replace("file://", "");
			Bitmap bmp = BitmapFactory.decodeFile(croppedPath);
			// If the file cannot be decoded, path and the shown portrait stay as they were, so
			// next behaves as it did before the crop.
			if (bmp == null) {
				return;
			}
			path = croppedPath;
			// Marks the bitmap with the screen density so the drawable made from it is not
			// rescaled, then sets it as headPic's background and reveals headPicSmall.
			bmp.setDensity(getResources().getDisplayMetrics().densityDpi);
			headPic.setScaleType(ScaleType.FIT_XY);
			Drawable drawable = new BitmapDrawable(bmp);
			headPic.setBackgroundDrawable(drawable);
			headPicSmall.setVisibility(View.VISIBLE);
		}

		if (requestCode == SELECT_REQUEST
				&& resultCode == getActivity().RESULT_OK) {
			Uri sourceUri = imageUri;
			// When the picker returns a URI, only its path is kept and rewritten as a file URI for
			// the crop input. Without one, the crop input falls back to imageUri.
			if (data.getData() != null) {
				sourceUri = data.getData();
				sourceUri = Uri.parse("file://" + sourceUri.getPath());
			}

			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(sourceUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX",
					PixelUtil.dp2px(80.0F, getActivity()));
			intent.putExtra("outputY",
					PixelUtil.dp2px(80.0F, getActivity()));
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, CROP_REQUEST);
		}
	}

}
