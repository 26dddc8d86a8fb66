/*
 * Counts seconds up or down and shows the value as mm:ss in a TextView. A java.util.Timer task
 * posts a message every second, the first after one second, to a Handler built in init. That
 * handler changes mlCount and updates the view: what 1 increments, and what 2 decrements but never
 * below zero. startAdd and startDel each reset the count to the starting value. stop cancels the
 * timer, shows 00:00 when the start value was positive, and returns the count.
 */
package org.galdara.cg.utils.meida;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 计时器
 * 
 */
public class STimer {

	private Timer		timer		= null;
	private TimerTask	task		= null;
	private TextView	time_view	= null;
	private Handler		handler		= null;
	private Message		msg			= null;
	public int      mlCount    = 0;
	/**
	 * Keeps the constructor's count so that each start can restart from it.
	 */
	private int        startValue = 0;

	public STimer(TextView time_view, int mlCount) {
		super();
		this.time_view = time_view;
		this.mlCount = mlCount;
		this.startValue = mlCount;
		init();
	}

	private void init() {
		this.time_view.setText(STimer.change(mlCount));
		// The no-argument Handler binds to the looper of the constructing thread, so the object
		// must be built on a looper thread such as the UI thread, where the view is then updated.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1 :
						mlCount++;
						try {
							time_view.setText(STimer.change(mlCount));
						} catch (Exception e) {
							time_view.setText("0:0");
							e.printStackTrace();
						}
						break;
					case 2 :
						if (mlCount > 0) mlCount--;
						try {
							time_view.setText(STimer.change(mlCount));
						} catch (Exception e) {
							time_view.setText("0:0");
							e.printStackTrace();
						}
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	public void startAdd() {
		mlCount = startValue;
		// While a timer is already running, a second start only resets the count and does not
		// schedule another task.
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						if (msg == null) msg = new Message();
						else msg = Message.obtain();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				};
			}
			// The timer runs on a daemon thread, so it does not keep the process alive.
			timer = new Timer(true);
			timer.schedule(task, 1000, 1000);
		}
	}

	public void startDel() {
		mlCount = startValue;
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						if (msg == null) msg = new Message();
						else msg = Message.obtain();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				};
			}
			timer = new Timer(true);
			timer.schedule(task, 1000, 1000);
		}
	}

	public int stop() {
		try {
			if (timer != null) {
				task.cancel();
				task = null;
				timer.cancel();
				timer.purge();
				timer = null;
				// Drops queued ticks of the last type sent, so no update lands after the stop.
				handler.removeMessages(msg.what);
				if (startValue > 0) {
					time_view.setText(STimer.change(0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlCount;
	}

	/**
	 * Splits seconds into minutes and seconds: 125 gives 2 and 5, shown as "02:05". Minutes are
	 * not wrapped, so 3600 gives "60:00".
	 */
	public static String change(int all_time) {
		int minute = all_time / 60;
		int second = (all_time % 60);
		return String.format("%1$02d:%2$02d", minute, second);
	}
}
