/*
 * Activity form of the police notice detail, started by an intent that carries the notice's
 * serverId and a flag string. onCreate marks the stored notice as read, loads its detail page into
 * the WebView when a network is available, and shows the clue button when flag is "1". The clue
 * button rereads the notice from the local database by serverId and overlays the clue form built
 * by PoliceInfoDetail.clueForm. Leaving through the back icon or the system back key sends the
 * PushNews broadcast before finishing.
 */
package org.galdara.cg.modules.policeinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.PoliceInfoDao;
import org.galdara.cg.db.entity.PoliceIntelligenceInfo;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class PoliceInfoDetailActivity extends FragmentActivity{
	private final String TAG = "PoliceInfoDetail";
	
	@ViewInject(R.id.view_policeinfo_detail_webview) private WebView webview;
	@ViewInject(R.id.view_policeinfo_detail_back) private ImageView back;
	@ViewInject(R.id.view_policeinfo_detail_button) private Button button;
	@ViewInject(R.id.progress) private ProgressBar progress;
	/**
	 * Created in onCreate and used both for the read-state update and for the clue button's
	 * lookup.
	 */
	private PoliceInfoDao dao = null;
	private long serverId;
	private String flag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_policeinfo_detail);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		dao = new PoliceInfoDao(this);
		// A missing serverId extra defaults to 0; flag has no default, so the intent must carry it
		// for the equals check below.
		serverId =  intent.getLongExtra("serverId", 0);
		flag = intent.getStringExtra("flag");
		
		//设置已读
		try {
			// Marks the notice read by setting state to 1; a failure is only printed, and the page
			// still loads.
			dao.execNonQuery("update PoliceIntelligenceInfo set state = 1 where serverId = " + serverId);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if(NetStatusUtil.getStatus(this)){
			getUrlPath();
		}else{
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_LONG).show();
		}
		
		Log.d(TAG, "flag "+flag);
		if(flag.equals("1")){
			button.setVisibility(View.VISIBLE);
		}
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled") 
	@SuppressWarnings("deprecation")
	private void initWebView() {
		WebChromeClient chromeClient = new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				if(newProgress==100){
					progress.setVisibility(View.GONE);
				}
				// As in PoliceInfoDetail, the page HTML is passed to window.local_obj.getSource on
				// every progress update.
				view.loadUrl("javascript:window.local_obj.getSource('<head>'+" +
						"document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				super.onProgressChanged(view, newProgress);
			}
		};
		webview.setWebChromeClient(chromeClient);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.loadData("ERROR: " + description,"text/plain","utf8");
			}
		});
	    WebSettings sett = webview.getSettings();
	    sett.setCacheMode(WebSettings.LOAD_NORMAL);
		sett.setJavaScriptEnabled(true);
		sett.setAllowFileAccess(true);
		sett.setSupportZoom(false);
		sett.setBuiltInZoomControls(false);
		sett.setLoadWithOverviewMode(true);
		// Unlike the fragment, no single-column layout algorithm is set.
		sett.setDomStorageEnabled(true);
	}
	
	private void getUrlPath() {
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("serverId", serverId);
		String path = RequestPathFactory.getRequestPostPath(RequestPath.getOfficalAccountDetail);
		// Builds the same detail URL as the fragment: serverId as a query parameter on the
		// account-detail path, with "/services" removed.
		String url = RequestPathFactory.getRequestGetPath(path, hashmap).replace("/services", "");
		webview.loadUrl(url);
	}

	@OnClick(R.id.view_policeinfo_detail_back)
	public void back(View view){
		// Both exits send the same PushNews broadcast and then finish this activity.
		Intent intent = new Intent("android.intent.action.PushNews");
		sendBroadcast(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent("android.intent.action.PushNews");
		sendBroadcast(intent);
		finish();
	}
	
	/** Opens the clue form on this notice, as PoliceInfoDetail.button does; the form's back removes it. */
	@OnClick(R.id.view_policeinfo_detail_button)
	public void button(View view){
		PoliceIntelligenceInfo policeNews;
		try {
			// The notice is reread by serverId because the intent carries only the id and the
			// flag.
			policeNews = dao.findFirst(Selector.from(PoliceIntelligenceInfo.class).where("serverId", "=", serverId));
		} catch (DbException e) {
			e.printStackTrace();
			// On a database error an empty notice is used, so the form opens with no case type.
			policeNews = new PoliceIntelligenceInfo(); // no case type
		}
		// The form is added on top of android.R.id.content, so it covers this activity's layout
		// rather than replacing it.
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, PoliceInfoDetail.clueForm(policeNews), "ViewClueInfo").commit();
		App.getInstance().stack.push("ViewClueInfo");
	}
}
