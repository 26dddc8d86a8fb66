/*
 * A custom Android view that works as a hold-to-talk recording button with a horizontal slide
 * track. Touch events update shared state fields (switch_state, oprate_state, isSend, currentX)
 * and then request a redraw. onDraw reads that state and calls pressDown, clock, send or cancel,
 * which draw bitmaps and also start, end or cancel the recording. Recorder work is deferred
 * through RecordRunnable, selected by mRecordType, and the runnable stard counts elapsed seconds
 * into the static time. setVisibleView, setWakeLock and setHandler must be called before the first
 * touch, because the recorder, the views, the wake lock and the result handler are all read from
 * the fields they set.
 */
package org.galdara.cg.view.recordview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.SDUtil;
import org.galdara.cg.utils.mp3recorder.Mp3Recorder;

/** 录音控件
 * @ClassName:SlipRecord 
 *
 */

public class SlipRecord  extends View implements View.OnTouchListener, RecordHelper.OnStateChangedListener {

	// 开关打开时的背景图片
	private Bitmap startImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_speak_press);
	// 开关关闭时的背景图片
	private Bitmap switch_off_Bkg = BitmapFactory.decodeResource(this.getResources(), R.drawable.record_lock);
	// 滑动按钮的图片
	private Bitmap slip_Btn = BitmapFactory.decodeResource(this.getResources(), R.drawable.record_slip_bg);
	// 关闭录音按钮的图片
	private Bitmap endImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.record_tap_finish);
	// 滑动区域的图片
	private Bitmap switch_on_Bkg = BitmapFactory.decodeResource(this.getResources(), R.drawable.record_style_bg);

	/**
	 * Release position picks one of these states in changeSwitchState: left of left_border
	 * cancels, right of right_border locks, and anywhere between is the default (send) state.
	 */
	public final int S_CANCEL_VALUE = 0; // 状态取消
	public final int S_DEFAULT_VALUE = 1; // 状态默认
	public final int S_CLOCK_VALUE = 2; // 状态锁定
	/**
	 * RecordRunnable reads mRecordType when it runs; it has branches for RECORD_START and
	 * RECORD_CANCEL only, so with RECORD_SEND its run does nothing.
	 */
	public final int RECORD_START = 3;
	public final int RECORD_CANCEL = 4;
	public final int RECORD_SEND = 5;
	
	public boolean lockFlag;
	public int mRecordType;
	
	private Rect on_Rect;// 滑动区域的图片大小
	private Rect off_Rect;
	private float left_point = 0;// 移动Button的左边位置
	private float previousX;// 上一个位置
	private float currentX; // 当前位置
	/**
	 * With left_point at 0, this is half the slide button width plus 35 px; for a 100 px button it
	 * is 50 + 35 = 85. The right border works the same way from the track end: a 600 px track and
	 * a 100 px lock image give 600 - 50 - 35 = 515. Both borders are fixed at construction from
	 * the default bitmaps.
	 */
	private float left_border = left_point + slip_Btn.getWidth() / 2+35;// 左边界
	private float right_border = switch_on_Bkg.getWidth() - switch_off_Bkg.getWidth() / 2-35; // 右边界
	public int switch_state = S_DEFAULT_VALUE;// 记录当前开关状态
	public boolean isSlipping = false; // 是否正在滑动
	
	private Button sendMessage; //发送短信按钮
	private Button upButton;    //上翻按钮
	private FrameLayout recordImage; //录音图片
	private TextView timeText;      //录音时间显示
	private Activity activity;
	
	private RecordHelper mRecorder;
	private Mp3Recorder mMp3Recorder;
	private AudioView audioView = null;
	private boolean isRecording = false;
	private long mCurrentTime, mLastTime;
	private File audioFile;
	private String userName = null;
	/**
	 * The counter is static, so every instance shares it; stard increments it once per second and
	 * endRecord, cancelRecord, stopMediaRecord and onStateChanged reset it.
	 */
	static int time = 0;
	private Handler handlerMessage;
    private int voiceid;
    PowerManager.WakeLock mWakeLock;
	SharedPreferences setttingData;
    private Vibrator vibrator;
	int lastX;
	int nowX;

	public SlipRecord(Context context) {
		super(context);
		init();

	}

	public SlipRecord(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public boolean isRecording() {
		return isRecording;
	} 
	public void setWakeLock (PowerManager.WakeLock wake){
		mWakeLock = wake;
	}
	private void updateUi() {
        audioView.postInvalidate();
    }
	
	public int getSwitch_state() {
		return switch_state;
	}

	public void setSwitch_state(int switch_state) {
		this.switch_state = switch_state;
	}

	@Override
	public void onStateChanged(int state) {
		// Recorder states 1 and 2 take the wake lock; any other state stops the seconds timer and
		// releases the lock if it is held. mWakeLock must be set before the recorder reports a
		// state.
		if (state == 2 || state == 1) {
    		  mWakeLock.acquire();
        } else {
    		  if (mWakeLock.isHeld()) {
    			  handler.removeCallbacks(stard);
			   	  if (lockFlag) {
			   		  time = 0;
				   }
    			  mWakeLock.release();
    			  lockFlag = false;
              }
        }
		updateUi();
	}

	@Override
	public void onError(int error) {
	}
	public SlipRecord(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public void init() {
		
		// Registering itself as touch listener sends every touch to touch(), which drives all the
		// state below.
		mMp3Recorder=App.getMp3Recorder();
		setOnTouchListener(this);
	}
	public void  setHandler(Handler handler){
		handlerMessage=handler;
	}
	private void setView() {
		// audioView must already be set, which setVisibleView does just before calling this.
		mRecorder = new RecordHelper();
		mRecorder.setOnStateChangedListener(this);
		audioView.setRecorder(mRecorder);
	}
	public void startRecord() {
		Logger.i("isFirst:" + isFirst, "SlipRecord");
		// The isRecording guard keeps repeated redraws from starting a second recording. The real
		// start runs 500 ms later through a RecordRunnable on a Handler for the calling thread.
		if (isRecording == false) {
			mRecordType = RECORD_START;
			new Handler().postDelayed(new RecordRunnable(), 500);
			isRecording = true;
		} 
    }
	public void endRecord() throws Exception{
		Logger.d("ForDebug", getClass().getSimpleName() + "=== endRecord()");
		handler.removeCallbacks(stard);
		isRecording = false;
		if (mRecorder != null && mRecorder.sampleFile()!=null) {
			mRecorder.stop();
			String path = mRecorder.sampleFile().getAbsolutePath();
			// time counts stard ticks, and the first tick comes 500 ms after the press. A release
			// after one tick therefore deletes the file, while three ticks send the path with
			// audioTime 3 to the handler given to setHandler.
			if (time <= 1) {	//如果录音时间小于等于1秒，则丢弃
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}
			} else {				
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("audioPath", path);
				bundle.putInt("audioTime", time);
				msg.setData(bundle);
				handlerMessage.sendMessage(msg);
			}
		}
		timeText.setText("0'");
		time = 0;
	}
	public void stopMediaRecord(){
		mRecorder.stop();
		time = 0;
	}
	public void cancelRecord() {
		try {
			Logger.d("ForDebug", getClass().getSimpleName() + "=== cancelRecord()");
			handler.removeCallbacks(stard);
			isRecording = false;
			mRecordType = RECORD_CANCEL;
			// The recorder is stopped 200 ms later by RecordRunnable, which deletes the file only
			// if the recorder was recording.
			handler.postDelayed(new RecordRunnable(), 200);
			timeText.setText("0'");
			time = 0;
		} catch (Exception e) {
			Logger.i("cancelRecord异常", "SlipRecord");
		}
		
	}
	
    /**
     * This creates the recorder and supplies the activity, views and voice id that the drawing and
     * vibration code uses, so it has to be called before any touch is handled.
     */
    public void setVisibleView(Activity activity, Button btMessage, Button btTop, FrameLayout recordImg,TextView text,int id,AudioView mAudioView, String userName){
    	
    	sendMessage=btMessage;  
    	upButton = btTop;       
    	recordImage = recordImg;
    	timeText = text;
    	voiceid = id;
    	this.activity = activity;    
    	this.audioView = mAudioView;
    	this.userName = userName;
    	setView();
    }
	public void setImageResource(int startImage, int on_Bkg, int off_Bkg,int slip_Btn,int endImage) {
		this.startImage = BitmapFactory.decodeResource(this.getResources(), startImage);
		this.endImage = BitmapFactory.decodeResource(this.getResources(), endImage);
		this.switch_on_Bkg = BitmapFactory.decodeResource(this.getResources(), on_Bkg);
		this.switch_off_Bkg = BitmapFactory.decodeResource(this.getResources(), off_Bkg);
		this.slip_Btn = BitmapFactory.decodeResource(this.getResources(), slip_Btn);
		// on_Rect starts where the button sits flush with the track's right end, and off_Rect
		// starts one button width from the left. pressDown reads these only when no slide is in
		// progress, and they are assigned only here.
		this.on_Rect = new Rect(this.switch_on_Bkg.getWidth() - this.slip_Btn.getWidth(), 0, this.switch_on_Bkg.getWidth(),
				this.slip_Btn.getHeight());
		this.off_Rect = new Rect(this.slip_Btn.getWidth(), 0, this.slip_Btn.getWidth(), this.slip_Btn.getHeight());
	}

	/**
	 * @param canvas
	 * @param matrix
	 * @param paint
	 * @param left_SlipBtn
	 *            滑动按钮的左边位置
	 */
	public void pressDown(Canvas canvas, Matrix matrix, Paint paint, float left_SlipBtn) {
		// 初始化滑动按钮的位置
		this.sendMessage.setVisibility(View.GONE);
		this.upButton.setVisibility(View.GONE);
		
		// During a slide the button is centred on the finger, so currentX 300 with a 100 px button
		// gives a left edge of 250. A finger past the track's width pins the button at the right
		// end.
		if (this.isSlipping) {
			if (currentX > switch_on_Bkg.getWidth()) {
				left_SlipBtn = this.switch_on_Bkg.getWidth() - this.slip_Btn.getWidth();

			} else {
				// 滑动到start位置
				left_SlipBtn = currentX - this.slip_Btn.getWidth() / 2;

			}

		} else {
			// 根据滑动开关的状态设置滑动按钮的位置
			switch (this.switch_state) {
			case S_CANCEL_VALUE:
				left_SlipBtn = this.on_Rect.left;
				break;
			case S_DEFAULT_VALUE:
				left_SlipBtn = this.on_Rect.left;
				break;
			case S_CLOCK_VALUE:
				left_SlipBtn = off_Rect.left;

				break;
			}
		}

		// 对滑动按钮位置进行异常判断
		if (left_SlipBtn < 0) {
			left_SlipBtn = 0;
		} else if (left_SlipBtn > this.switch_on_Bkg.getWidth() - this.slip_Btn.getWidth()) {
			left_SlipBtn = this.switch_on_Bkg.getWidth() - this.slip_Btn.getWidth();
		}

		// 绘制滑动开关背景
		if (currentX > this.right_border) {
			canvas.drawBitmap(this.switch_on_Bkg, matrix, paint);
			canvas.drawBitmap(this.switch_off_Bkg, left_SlipBtn, 0, paint);
		} else {
			// 绘制滑动开关滑动区域
			canvas.drawBitmap(this.switch_on_Bkg, matrix, paint);
			// 绘制滑动按钮,根据上次点击Button的位置计算开始x坐标
			canvas.drawBitmap(this.slip_Btn, left_SlipBtn, 0, paint);
		}
		try {
			// isFirst makes the vibration, startRecord and the first timer tick happen once per
			// press rather than on every redraw; cancel and send set it back to true.
			if (isFirst) 
			{
				try {
					handler.removeCallbacks(stard);
					touchButtonVoice(activity, voiceid);
					startRecord();

					handler.postDelayed(stard, 500);
					isFirst = false;
				} catch (Exception e) {
					Logger.i("Handler异常", "SlipRecord");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		recordImage.setVisibility(View.VISIBLE);

	}
	
	
	public void clock(Canvas canvas,Matrix matrix ,Paint paint){
		// Entering the locked state starts recording if it is not already running; the end image
		// is drawn as a tap-to-finish target.
		if (!isRecording) {			
			startRecord();						
			if (isFirst) {
				handler.postDelayed(stard, 700);
				Logger.i("time:" + time, "SlipRecord");
				isFirst =false;
			}
		}
		canvas.drawBitmap(this.endImage, 0, 0, paint);
	}
	
	
	public void cancel(Canvas canvas,Matrix matrix ,Paint paint){
		// 绘制背景图
		canvas.drawBitmap(this.startImage, 0, 0, paint);
		try {
			// cancel also runs when nothing is recording; it still restores the send and up
			// buttons and resets the state to default.
			if (isRecording) {
				cancelRecord();  
				isFirst = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.i("cancel异常", "SlipRecord");
		}
		if (recordImage!=null&&sendMessage!=null&&upButton!=null) {
			recordImage.setVisibility(View.GONE);
			sendMessage.setVisibility(View.VISIBLE);
			upButton.setVisibility(View.VISIBLE);
		}
		switch_state = S_DEFAULT_VALUE;
		isRecording = false;
	}
	
	
	public void send(Canvas canvas,Matrix matrix ,Paint paint){
		Logger.i("录音发送", "SlipRecord");
		// 绘制背景开始图
		canvas.drawBitmap(this.startImage, 0, 0, paint);
		// 让按钮恢复到初始化状态

		if (recordImage!=null&&sendMessage!=null&&upButton!=null) {
			recordImage.setVisibility(View.GONE);
			sendMessage.setVisibility(View.VISIBLE);
			upButton.setVisibility(View.VISIBLE);
		}
		
		try {
			
			// If endRecord throws, the method returns before posting RECORD_SEND.
			if (isRecording == true) {
				try {
					endRecord();
				} catch (Exception e) {
					e.printStackTrace();
					// If ending fails, isFirst is reset so the next press can start recording
					// from pressDown.
					isFirst = true;
					return;
				}
				mRecordType = RECORD_SEND;
				this.postDelayed(new RecordRunnable(), 500);
				isFirst =true;
				
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 重写view的测量函数
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.i("onMeasure--------", "SlipRecord");
		// 绘制滑动开关背景图尺寸设置View大小
		if (this.switch_on_Bkg != null) {
			// The view takes the size of the track bitmap.
			this.setMeasuredDimension(this.switch_on_Bkg.getWidth(), this.switch_on_Bkg.getHeight());
		}
	}
	boolean isSL=false;
	/**
	 * 当view 发生改变时调用该方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Logger.i("onDraw--------", "录音控件");
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float left_SlipBtn = 0;
		// A stop() request overrides the normal dispatch for one frame and cancels.
		if(isStop){
			cancel(canvas, matrix, paint);
			isStop =false;
		}else{

		switch (oprate_state) {
		// After release, oprate_state is back to default and the release position decides: lock
		// keeps recording, default sends, and cancel discards.
		case O_DEFAULT_VALUE:
			if(this.switch_state == S_CLOCK_VALUE && canvas!=null &&matrix!=null &&paint!=null){
				clock(canvas, matrix, paint);
			} 
			if(this.switch_state ==S_DEFAULT_VALUE && canvas!=null &&matrix!=null &&paint!=null){
				send(canvas, matrix, paint);
			}
			if(this.switch_state ==S_CANCEL_VALUE && canvas!=null &&matrix!=null &&paint!=null){
				cancel(canvas, matrix, paint);
			}
			
			break;
		// While the finger is down, lock or cancel can only be reached through the post-lock move
		// in touch; otherwise the button follows the finger.
		case O_PRESSDOWN_VALUE:
			if(this.switch_state == S_CLOCK_VALUE ){
				send(canvas, matrix, paint);
			}else if(this.switch_state ==S_CANCEL_VALUE ){
				cancel(canvas, matrix, paint);
			}else{
				pressDown(canvas, matrix, paint, left_SlipBtn);
			}
			break;
		}
		}
		// stard refreshes isSL every second, and while it is true each redraw sends and then
		// cancels; the cancel finds isRecording false and only resets the UI.
		if(isSL){
			send(canvas, matrix, paint);
			cancel(canvas, matrix, paint);
		}
	}
	
     
	
	/**
	 * 滑动按钮所处的状态
	 */
	public final int O_DEFAULT_VALUE = 0;
	public final int O_PRESSDOWN_VALUE = 1;

	public int oprate_state = O_DEFAULT_VALUE;

	public boolean isFirst = true;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Logger.i("ontouch--------", "录音控件");
		return this.touch(event);
	}

	boolean isSend = false;// true点击了锁定按钮进入锁定状态
	private boolean isStop =false;
	public boolean touch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Logger.i("ACTION_DOWN--------", "录音控件");
			mCurrentTime = System.currentTimeMillis();
			Logger.i("switch_state:" + switch_state, "SlipRecord");			
			// 如果当前是锁定状态，则执行发送操作
			isDown = true;
			// A new press while locked is handled as a tap to send: isSend is set and the state
			// goes back to default, so the release sends without checking position.
			if (this.switch_state == S_CLOCK_VALUE) {
				Logger.i("Down-Lock住", "SlipRecord");
				isSend = true;
				switch_state = S_DEFAULT_VALUE;
			}
			if (isSend) {
				this.lastX = (int) event.getX();
			}
			// A press outside the track bitmap returns false before any redraw is requested.
			if (event.getX() > this.switch_on_Bkg.getWidth() || event.getY() > this.switch_on_Bkg.getHeight()) {// 超出了范围就返回
				return false;
			}
			isSlipping = true;
			previousX = event.getX();
			currentX = previousX;
			oprate_state = O_PRESSDOWN_VALUE;
			flag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDown) {

				this.nowX = (int) event.getX();
				Logger.i("ACTION_MOVE--------", "录音控件");
				if (oprate_state == O_PRESSDOWN_VALUE) {
					currentX = event.getX();
				}
				// 如果为true，锁定后滑动可以直接改变状态
				if (isSend) {
					// After a locked tap, moving more than 30 px from the press point re-evaluates
					// the state from the finger's x. For example, a press at 500 moved to 50 with
					// left_border 85 changes the state to cancel.
					if (Math.abs(this.nowX - this.lastX) > 30) {
						this.changeSwitchState(currentX);
						isSend = false;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!flag){
				mLastTime = System.currentTimeMillis();
			}
			Logger.i("ACTION_UP--------", "录音控件");
			
			
			isSlipping = false;
			// A normal release is classified by its x. A locked-tap release always falls back to
			// default, which onDraw turns into send.
			if (!isSend) {
				this.changeSwitchState(event.getX());
				Logger.i("UP-isSend == false", "SlipRecord");
			} else {
				Logger.i("UP-isSend == true", "SlipRecord");
				switch_state = S_DEFAULT_VALUE;
				isSend = false;
			}
			oprate_state = O_DEFAULT_VALUE;
			isDown = false;
			break;
		default:
			break;
		}
		this.postInvalidate();
		return true;
	}

	/**
	 * 修改滑动开关状态
	 * 
	 * @param event_X
	 */
	public void changeSwitchState(float event_X) {
		// With borders 85 and 515, x 40 gives cancel, x 600 gives lock and x 300 gives default.
		if (event_X < this.left_border) {
			this.switch_state = S_CANCEL_VALUE;
		} else if (event_X > this.right_border) {
			this.switch_state = S_CLOCK_VALUE;
			Logger.i("进入锁定", "SlipRecord");
		} else {
			this.switch_state = S_DEFAULT_VALUE;
		}
	}
	
    /**
     * 触碰按钮时触发的震动
     * @param context
     * @param id
     */
    public void touchButtonVoice(Context context, int id) {
    	// The activity field is used instead of the context parameter. Both branches run the same
    	// vibration, so the stored preference does not change the result. The pattern waits 0 ms
    	// and then vibrates 100 ms, and repeat -1 plays it once.
    	setttingData = activity.getSharedPreferences(RecordConstent.SharedPreferencesName, Context.MODE_APPEND);
    	if(setttingData.getBoolean(RecordConstent.tag, true)){
    		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    		long[] pattern = {0, 100}; // OFF/ON/OFF/ON...   
    		vibrator.vibrate(pattern, -1);  
    	}else{//活动静音
    		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    		long[] pattern = {0, 100}; // OFF/ON/OFF/ON...   
    		vibrator.vibrate(pattern, -1);  
    	}
	
	}


	/*
	 * 录音接口
	 */
	class RecordRunnable implements Runnable {

		@Override
		public synchronized void run() {
			Logger.i("同步的Run方法", "SlipRecord");
			if (mRecordType == RECORD_START) {
				Logger.i("startRecord", "SlipRecord");
				mRecorder.startRecording(userName, ".mp3",activity);
				
			} else if (mRecordType == RECORD_CANCEL) {
				// Whether the recorder was recording is captured before stop() changes its state,
				// so the file is deleted only when a recording had actually started.
				boolean started = mRecorder.state() == RecordHelper.RECORDING_STATE;
				mRecorder.stop();
				try {
					Logger.i("cancelPost", "SlipRecord");
					String fPath = mRecorder.sampleFile().getAbsolutePath();
					if (started)
						new File(fPath).delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}


	public interface OnSwitchListener {
		/**
		 * @param isOn
		 *            true表示当前开关打开，否则关闭
		 */
		public void onSwitched(boolean isOn);
	}
	
	/**
	 * The Handler is bound to the thread that constructs the view, so stard runs there.
	 */
	Handler handler = new Handler();
	// 每秒更新一次录音时间
	Runnable stard = new Runnable() {

		@Override
		public synchronized void run() {
			 
			time++;
			timeText.setText(time+"'");
			// Each run reposts itself one second later, so the counter keeps running until a
			// removeCallbacks(stard) call stops the chain.
			handler.postDelayed(stard, 1000);
			isSL = SDUtil.isSecurityLine();
		}

	};
	boolean isDown = false;
	public void stop(){
		// The flag is read and cleared by the next onDraw, which then runs cancel.
		isStop= true;
		postInvalidate();
	}
	public void destroy(){
		// mRecorder exists only after setVisibleView.
		mRecorder.destroy();
	}
	
	boolean flag = false;
	
}
