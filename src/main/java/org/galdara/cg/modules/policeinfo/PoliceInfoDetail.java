/*
 * Fragment that shows one police notice's detail page in a WebView, fetched from the server by the
 * notice's serverId. It needs the two-argument constructor: with the no-argument one policeNews is
 * null, and onCreateView only inflates the layout. When the notice's flag is 1, a button opens the
 * clue form built by clueForm, which PoliceInfoDetailActivity also uses. type decides whether back
 * finishes the screen or only removes this fragment.
 */
package org.galdara.cg.modules.policeinfo;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.PoliceIntelligenceInfo;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.modules.home.clue.ViewClueInfo;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

@SuppressLint("ValidFragment")
public class PoliceInfoDetail extends BaseFragment{
	private final String TAG = "PoliceInfoDetail";
	
	@ViewInject(R.id.view_policeinfo_detail_webview) private WebView webview;
	@ViewInject(R.id.view_policeinfo_detail_back) private ImageView back;
	@ViewInject(R.id.view_policeinfo_detail_button) private Button button;
	@ViewInject(R.id.progress) private ProgressBar progress;
	
	private final PoliceIntelligenceInfo policeNews;
	private final int type;
	
	public PoliceInfoDetail() {
		super();
		this.policeNews = null;
		this.type = 0;
	}
	
	public PoliceInfoDetail(PoliceIntelligenceInfo policeNews,int type) {
		super();
		this.policeNews = policeNews;
		this.type = type;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Retaining the instance keeps policeNews and type across configuration changes, since
        // they are final fields and are not stored in the arguments bundle.
        this.setRetainInstance(true);
        
        NotificationManager notManager = (NotificationManager)getActivity()
        		.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, not only the one for this notice.
        notManager.cancelAll();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = init(inflater, R.layout.view_policeinfo_detail);
		if(policeNews != null){
			// Without a network only a toast is shown; the WebView is still set up, but no page is
			// requested.
			if(NetStatusUtil.getStatus(getActivity())){
				getUrlPath();
			}else{
				Toast.makeText(getActivity(), "请检查您的网络", Toast.LENGTH_LONG).show();
			}
			
			Log.d(TAG, "flag "+policeNews.flag);
			if(policeNews.flag==1){
				button.setVisibility(View.VISIBLE);
			}
			// This runs after getUrlPath, so the load has already been started when the clients
			// and settings are applied.
			initWebView();
		}
		return view;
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
				// Runs on every progress update, not only at 100, passing the page's html
				// innerHTML wrapped in head tags to a getSource method on window.local_obj.
				view.loadUrl("javascript:window.local_obj.getSource('<head>'+" +
						"document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				super.onProgressChanged(view, newProgress);
			}
		};
		webview.setWebChromeClient(chromeClient);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each followed link in this same WebView, not in an external browser.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Replaces the failed page with the error description as plain text.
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
		sett.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		sett.setDomStorageEnabled(true);
	}
	
	private void getUrlPath() {
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("serverId", policeNews.serverId);
		String path = RequestPathFactory.getRequestPostPath(RequestPath.getOfficalAccountDetail);
		// serverId becomes a query parameter of the account-detail path, and "/services" is then
		// stripped from the resulting URL.
		String url = RequestPathFactory.getRequestGetPath(path, hashmap).replace("/services", "");
		webview.loadUrl(url);
	}

	@OnClick(R.id.view_policeinfo_detail_back)
	public void back(View view){
		// type 0 closes through BaseFragment's finish; any other type removes only this fragment
		// from its manager.
		if(type==0){
			finish();
		}else{
			getFragmentManager().beginTransaction().remove(this).commit();
		}
		// The tag is removed from the app stack on both paths.
		App.getInstance().stack.remove(TAG);
	}
	
	@OnClick(R.id.view_policeinfo_detail_button)
	public void button(View view){
		startFragment(clueForm(policeNews), "ViewClueInfo");
		// Pushed so the app stack records the clue form as the open screen.
		App.getInstance().stack.push("ViewClueInfo");
	}

	/** The clue form for a clue on this item, here and from its notification (PoliceInfoDetailActivity). */
	static ViewClueInfo clueForm(PoliceIntelligenceInfo policeNews) {
		final Clue clue = new Clue();
		// The new clue becomes the app-wide current clue and is also passed as the CLUE argument,
		// so both refer to the same object.
		App.currClue = clue;
		clue.caseTypeId = policeNews.caseTypeId;
		clue.caseTypeName = policeNews.caseTypeName;
		ViewClueInfo fragment = new ViewClueInfo("");
		Bundle args = new Bundle();
		// ISLOCK and ISWEB are always set true here; only the case type id and name are copied
		// from the notice.
		args.putBoolean("ISLOCK", true);
		args.putBoolean("ISWEB", true);
		args.putSerializable("CLUE", clue);
		fragment.setArguments(args);
		return fragment;
	}
}
