/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent, opening
 * at a given index and keeping an "n / total" indicator in step with the selected page. Each page
 * is an ImageDetailFragment whose taps call back into OnClickImage to bring the system bars back,
 * and starting a drag hides them again. The save button reads the current pager item and opens a
 * bottom popup. On confirmation, that image's file is copied into an album folder on a worker
 * thread, and the result returns through a Handler for a toast. Back navigation goes through
 * TransitionCompat instead of finishing directly.
 */
package org.galdara.cg;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.galdara.cg.utils.FileUtil;
import org.galdara.cg.utils.ImmersiveUtil;
import org.galdara.cg.utils.activityoptions.anim.ViewAnimationListenerAdapter;
import org.galdara.cg.utils.activityoptions.transition.TransitionCompat;
import org.galdara.cg.utils.activityoptions.transition.TransitionListenerAdapter;
import org.galdara.cg.utils.photoview.HackyViewPager;

public class ImagePagerActivity extends FragmentActivity implements ImageDetailFragment.ClickCallBack{
	
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private static final String STATE_POSITION = "STATE_POSITION";

	private View rootView;
	
	private HackyViewPager mPager;
	
	private TextView indicator;
	private int pagerPosition;
	
	//图片保存到相册的Imageview变量
	private ImageView imageSaveAlbum;
	private Context context;
	
	private View toolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Inflated without a parent so the same view serves as the content view, the tap target
	    // that restores the system bars, and the anchor for the immersive-mode calls.
	    rootView = LayoutInflater.from(this).inflate(R.layout.image_detail_pager, null);
	    
	    setContentView(rootView);

	    TransitionCompat.addViewAnimListener(new ViewAnimationListenerAdapter() {

			@Override
			public void onViewAnimationStart(View animView, Animator animation) {
				super.onViewAnimationStart(animView, animation);
			}

			@Override
			public void onViewAnimationUpdate(View animView, ValueAnimator animation,
					float animProgress) {
				super.onViewAnimationUpdate(animView, animation, animProgress);
			}

			@Override
			public void onViewAnimationEnd(View animView, Animator animation) {
				super.onViewAnimationEnd(animView, animation);
			}

		});
	    
	    TransitionCompat.addListener(new TransitionListenerAdapter() {
			@Override
			public void onTransitionEnd(Animator animator, Animation anim,
					boolean pushReverse) {
				super.onTransitionEnd(animator, anim, pushReverse);
			}
		});
	    
	    TransitionCompat.startTransition(this, 
	    		R.layout.image_detail_pager);
	    	   
	    // The "toolbar" extra decides whether the top bar shows; INVISIBLE keeps the bar's space
	    // in the layout, unlike GONE.
	    boolean isShowTB = getIntent().getBooleanExtra("toolbar", 
	    		false);
	    toolBar = findViewById(R.id.image_brower);
	    toolBar.setVisibility(isShowTB? View.VISIBLE: View.INVISIBLE);
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		final String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		context = this;
		// init has to run before the save button's listener is set below, because init is what
		// looks up imageSaveAlbum.
		init();
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);
		// Pages restored after recreation skip getItem, so the save button is bound here too.
		imageSaveAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				View contentView = LayoutInflater.from(context).inflate(R.layout.save_to_album, null);
				// Indexes the intent's url array by the page showing at click time, not by the
				// page the gallery opened on.
				saveToAlbumPopupWindow(contentView, urls[mPager.getCurrentItem()]);
			}
		});
		
		indicator = (TextView) findViewById(R.id.indicator);           
		
		// Always starts at 1 whatever the start index; a nonzero index is corrected when
		// setCurrentItem below fires onPageSelected, so opening index 2 of 5 images ends up
		// showing page 3 of 5.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);	  
		rootView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showSystemUi();				
			}				
		});
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 1 is ViewPager's dragging state, so the bars hide as soon as a finger
				// starts moving a page rather than when it settles.
				if(state == 1){// 是否处于滑动中
					hideSystemUi();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Pages are zero-based, so the number shown is arg0 + 1.
				CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
				indicator.setText(text);	    		
				
			}
		});
		// A saved position overrides the intent index, so a recreated activity returns to the page
		// the user was on.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// Runs after the page-change listener is registered, so jumping to a nonzero page also
		// updates the indicator.
		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onBackPressed() {
		
	    // Skips super; closing is handed to TransitionCompat.finishAfterTransition instead of
	    // finishing at once.
	    TransitionCompat.finishAfterTransition(this);
	}
	
	/**
	 * @Description:初始化控件
	 */
	private void init(){
		ImageView imageBack = (ImageView) findViewById(R.id.image_detail_back);
		imageSaveAlbum = (ImageView) findViewById(R.id.image_save_to_album);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	private void showSystemUi(){
		ImmersiveUtil.exit(rootView.getRootView());
	}
	
	private void hideSystemUi(){
		ImmersiveUtil.enter(rootView.getRootView());		
	}
	
	//点击保存图片到相册按钮后弹出的popupwindow
	public void saveToAlbumPopupWindow(View view, final String url){
		// The popup is full width and content height. Being focusable and outside-touchable with a
		// background lets a tap outside it, or Back, dismiss it.
		final PopupWindow popupWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout llSelectMediaPopWin = (LinearLayout) view.findViewById(R.id.ll_save_to_album_popup_window);		
		Button saveToAlbum = (Button) view.findViewById(R.id.btn_save_to_album);
		saveToAlbum.setText("保存到相册");
		saveToAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses right after the copy is started; the copy itself finishes later on its
				// own thread.
				saveToAlbum(url);
				popupWindow.dismiss();
			}
		});
		Button cancelBtn = (Button) view.findViewById(R.id.save_to_album_cancel);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(view);
		Drawable drawable = getResources().getDrawable(R.drawable.popup_bg);
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// Grows the popup's inner layout from zero to full size over 300 ms; with no pivot given,
		// it scales out from its top-left corner.
		ScaleAnimation scanleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
		scanleAnimation.setDuration(300);
		// The save button's view only supplies the window to attach to; Gravity.BOTTOM with zero
		// offsets puts the popup on the bottom edge.
		popupWindow.showAtLocation((View) findViewById(R.id.image_save_to_album), Gravity.BOTTOM, 0, 0);
		llSelectMediaPopWin.startAnimation(scanleAnimation);	
	}
	//保存图片到相册
	private void saveToAlbum(String url){
		// The album folder sits under whatever FileUtil.getSDcardPath returns; mkdirs also creates
		// any missing parent folders.
		final String albumPath = new StringBuilder().append(FileUtil.getSDcardPath()).append("DCIM/Camera/cgt/").toString();
		File file = new File(albumPath);
		if(!file.exists()){
			file.mkdirs();
		}
		//获得原始图片的路径
		final String sourPath = url.substring(7);
		System.out.println(sourPath);
		// Names the copy after the current time in milliseconds, e.g. 1700000000000.jpg, so saves
		// made at different moments do not overwrite each other.
		final String fileName = new StringBuilder().append(System.currentTimeMillis()).append(".jpg").toString();
		new Thread(){
			@Override
			public void run() {
				FileUtil.copyFile(sourPath, new StringBuilder().append(albumPath).append(fileName).toString());
				// Sends the full destination path as the message object with what = 1; the toast
				// is then shown on the Handler's thread, not on this worker.
				Message msg = handler.obtainMessage(1, new StringBuilder().append(albumPath).append(fileName).toString());
				msg.sendToTarget();
			}
		}.start();
	}
	/**
	 * Built when the activity is constructed, so it is bound to the main thread's looper and can
	 * touch the UI.
	 */
	Handler handler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		String path = (String) msg.obj;
    		// Duration 0 is Toast.LENGTH_SHORT.
    		Toast.makeText(ImagePagerActivity.this, "照片已保存在"+path, 0).show();
    	};
    };
	
	/**
	 * Keeps fragments by saved state, so off-screen pages may be destroyed and later restored
	 * without passing through getItem.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] fileList;
		
		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A missing urls extra gives an empty pager instead of a crash here.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			//将position位置的图片保存到相册
			final String url = fileList[position];
			// Each page created rebinds the single save button; it saves the page shown.
			imageSaveAlbum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					View contentView = LayoutInflater.from(context).inflate(R.layout.save_to_album, null);
					saveToAlbumPopupWindow(contentView, fileList[mPager.getCurrentItem()]);
				}
			});
			ImageDetailFragment fragment = ImageDetailFragment.newInstance(url);
			fragment.setClickCallBack(ImagePagerActivity.this);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Restored fragments bypass getItem, so the click callback is set again on every
			// instantiated page, new or restored.
			Object item = super.instantiateItem(container, position);
			((ImageDetailFragment) item).setClickCallBack(ImagePagerActivity.this);
			return item;
		}

	}

	/* (non-Javadoc)
	 * @see org.galdara.cg.ImageDetailFragment.ClickCallBack#OnClickImage()
	 */
	@Override
	public void OnClickImage() {
		// Tapping the image brings the system bars back, just as a tap on the root view does.
		showSystemUi();
	}

}
