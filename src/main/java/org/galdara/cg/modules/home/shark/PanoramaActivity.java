/*
 * Shows a Baidu street panorama for coordinates passed in the intent, with the place name as the
 * title. If the panorama fails to load, the view is hidden and a placeholder text is shown.
 */
package org.galdara.cg.modules.home.shark;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;

import org.galdara.cg.R;

public class PanoramaActivity extends Activity {

	private PanoramaView mPanoView;
	private TextView mTitle,blankText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panorama_layout);
		mTitle = (TextView) findViewById(R.id.poi_name);
		blankText = (TextView) findViewById(R.id.blank_panoramaview);
		mPanoView = (PanoramaView) findViewById(R.id.panorama_view);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Extras are read in onStart, so the panorama is set again every time the screen becomes
		// visible. Missing coordinates default to 0.
		double latitude = getIntent().getDoubleExtra("panorama_latitude", 0);
		double longitude = getIntent().getDoubleExtra("panorama_longitude", 0);
		mTitle.setText(getIntent().getCharSequenceExtra("panorama_name"));
		// BD09 经纬度
		mPanoView.setPanoramaImageLevel(5);
		mPanoView.setZoomGestureEnabled(true);
		// setPanorama takes longitude first, then latitude.
		mPanoView.setPanorama(longitude, latitude);
		mPanoView.setPanoramaViewListener(new PanoramaViewListener() {

			// 失败回调接口
			@Override
			public void onLoadPanoramaError() {
				mPanoView.setVisibility(View.GONE);
				blankText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadPanoramaEnd() {
			}

			@Override
			public void onLoadPanoramaDesc() {
			}

			@Override
			public void onLoadPanoramBegin() {
			}
		});
	}

	/**
	 * Click handler for the back button. It is public with a View parameter so the layout can call
	 * it.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The panorama view is told about resume, pause and destroy so it follows the activity's
		// lifecycle.
		mPanoView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPanoView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPanoView.destroy();
	}
}
