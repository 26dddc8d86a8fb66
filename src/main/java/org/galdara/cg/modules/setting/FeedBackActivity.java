/*
 * Collects free-text feedback from a logged-in user and posts it to the server. Tapping the submit
 * view checks that a user is logged in and that the text is not empty. It then shows a progress
 * dialog, sets a result callback on feedbackHandler, and builds a JSON body with the account,
 * fixed type and flag values, the app's version name and the text. That body is sent as a POST
 * request. The callback closes the progress dialog and shows either a success alert, whose button
 * closes the activity, or a failure alert.
 */
package org.galdara.cg.modules.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;

public class FeedBackActivity extends Activity implements View.OnClickListener {
	private ImageView backButton;
	private TextView submit;
	private EditText content;
	private AlertDialog alertDialog;
	private ProgressDialog dialog;
	
	/**
	 * Created once per activity; each submit replaces its result callback before the request
	 * starts, so the newest callback receives the response.
	 */
	private ThreadHandler 	feedbackHandler = new ThreadHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		backButton = (ImageView) findViewById(R.id.view_setting_feedback_back);
		submit  = (TextView) findViewById(R.id.view_setting_feedback_enter);
		content = (EditText) findViewById(R.id.feedback_content);
		
		backButton.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.view_setting_feedback_back:
			finish();
			break;
		case R.id.view_setting_feedback_enter:
			submitFeddBack();
			break;
		default:
			break;
		}
		
	}
	
	private void submitFeddBack() {
		String contentString = content.getText().toString().trim();
		App.getInstance().restoreUser();
		// Without a logged-in user no dialog or request is created; only a short toast is shown.
		if(App.logonUser == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
			
		}
		// The text was trimmed above, so input of only spaces counts as empty and stops at this
		// alert.
		if(contentString == null || contentString.equals("")) {
			alertDialog = new AlertDialog.Builder(FeedBackActivity.this).setTitle("温馨提示")
					.setMessage("您输入的内容不能为空...")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();  
			alertDialog.show();
			return;
		}
		dialog = ProgressDialog.show(FeedBackActivity.this, null, "正在发送意见反馈");
		feedbackHandler.setThreadResult(new ThreadHandler.ThreadResult() {
			@Override
			public void handleResult(ResponseResult result) {
				JSONObject json = result.getJson();
				// Dismissed before parsing, so the progress dialog closes whichever branch below
				// runs.
				dialog.dismiss();
				try {
					String status = json.getString("status");
					// Only the string "200" counts as success; clearing the field on success keeps
					// the same text from being sent again.
					if(status != null && status.equals("200")) {
						content.setText("");
						showOKAlertDialog();
					}else {
						showErrorAldialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(NullPointerException e) {
					showErrorAldialog();
				}
			}
		});
		RequestParameter requestParameter = new RequestParameter();
		JSONObject json = new JSONObject();
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			
			json.put("account", App.logonUser.account);
			json.put("type", "1");
			json.put("flag", "1");
			json.put("versionNum", pi.versionName);
			// Read again without trimming, so the text is sent exactly as typed even though the
			// emptiness check used the trimmed copy.
			json.put("content", content.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorAldialog();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		requestParameter.setPath("/problemFeedback/addOrUpdateProblemFeedback");
        requestParameter.setHandler(feedbackHandler);
        requestParameter.setJson(json);
        // The callback was set above before this call, so feedbackHandler already holds it when
        // the response is delivered.
        RequestFactory.RequestServerPostThread(requestParameter);

	}
	private void showOKAlertDialog() {
		alertDialog = new AlertDialog.Builder(FeedBackActivity.this).setTitle("温馨提示")
				.setMessage("已收录，感谢您的反馈。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The success button also finishes the activity, returning the user to the
						// previous screen.
						finish();
					}
		}).create();  
		alertDialog.show();
	}
	
	private void showErrorAldialog() {
		alertDialog = new AlertDialog.Builder(FeedBackActivity.this).setTitle("温馨提示")
				.setMessage("发送失败")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		}).create();  
		alertDialog.show();
	}
}
