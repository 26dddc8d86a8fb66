/*
 * Asks whether a headset or the X-key button should be used. The headset choice sets App.isXKey
 * false, and the X-key choice registers media button events and sets it true. Either choice
 * finishes the host activity. A receiver for the FINISH_XKEYDIALOG action also closes the
 * activity, and a background thread moves the progress wheel while the fragment lives. The
 * receiver is registered in onCreate and unregistered in onDestroy, which also stops the thread.
 */
package org.galdara.cg.modules.home.xkey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.view.ProgressWheel;

 public class XKeyDialogFragment extends DialogFragment implements OnClickListener{
	private Button headset,xkey;
	/**
	 * Written on the main thread in onDestroy and read by the wheel thread; volatile makes the
	 * change visible so the loop ends.
	 */
	private volatile boolean flag = true;
	private ProgressWheel wheel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("org.galdara.cg.FINISH_XKEYDIALOG");

		getActivity().registerReceiver(FinishReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xkey_layout, null);
		headset = (Button) view.findViewById(R.id.btn_headset);
		headset.setOnClickListener(this);
		xkey = (Button) view.findViewById(R.id.btn_xkey);
		xkey.setOnClickListener(this);
		wheel = (ProgressWheel) view.findViewById(R.id.wheel);
		// Starts a new animation thread each time the view is created.
		new Thread(wheelRun).start();
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_headset:
			getActivity().finish();
			App.getInstance().isXKey = false;
			break;
		case R.id.btn_xkey:
			App.getInstance().registMediaButtonEvent();
			App.getInstance().isXKey = true;
			getActivity().finish();
			break;
		}
	}

	Runnable wheelRun = new Runnable() {
		@Override
		public void run() {
			// Steps the wheel about every 10 ms until onDestroy clears flag.
			while (flag) {
				if (wheel != null) {
					wheel.incrementProgress();
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Closes the host activity when the FINISH_XKEYDIALOG broadcast arrives.
	 */
	public BroadcastReceiver FinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getActivity().finish();
		}
	};

	 @Override
	 public void onDestroy() {
	 if (FinishReceiver != null) {
	 getActivity().unregisterReceiver(FinishReceiver);
	 }
	 super.onDestroy();
	  // Set after the receiver is removed; the wheel thread stops at its next loop check.
	  flag = false;
	 }
}
