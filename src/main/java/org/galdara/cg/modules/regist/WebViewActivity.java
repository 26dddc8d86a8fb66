/*
 * Started through callMe, which packs the url and title as extras. onCreate reads both back, shows
 * the title, loads the url in the web view and makes back close the screen.
 */
package org.galdara.cg.modules.regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.galdara.cg.R;

/**
 * Shows a web page (such as the bundled registration protocol) under a title.
 */
public class WebViewActivity extends Activity {

	/**
	 * The extra keys "url" and "title" must match those that onCreate reads.
	 */
	public static void callMe(String url, Activity activity, String title) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.webview_layout);
		((TextView) findViewById(R.id.title_web)).setText(getIntent().getStringExtra("title"));
		((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
