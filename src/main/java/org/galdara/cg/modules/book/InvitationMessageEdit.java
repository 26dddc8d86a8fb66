/*
 * Sends the typed invitation text as SMS to the number in the launching intent's "mobile_number"
 * extra, then closes. onCreate overwrites any number given to the one-argument constructor with
 * that extra.
 */
package org.galdara.cg.modules.book;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.galdara.cg.R;
import org.galdara.cg.ui.base.BackFragmentActivity;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 通过手机短信，邀请好友
 */
@SuppressLint("ValidFragment")
public class InvitationMessageEdit extends BackFragmentActivity {

	@ViewInject(R.id.view_addressbook_invitation_edit)
	private EditText editText;

	private final String TAG = "InvitationMessageEdit";
	private String number; // 可用电话号码

	public InvitationMessageEdit() {

	}

	public InvitationMessageEdit(String number) {
		this.number = number;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_addressbook_invitation);
		number = getIntent().getStringExtra("mobile_number");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@OnClick(R.id.view_addressbook_invitation_back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.view_addressbook_invitation_send)
	public void send(View v) {
		// divideMessage splits the text into SMS-sized parts, which are sent as one multipart
		// message. Every part reuses the same sent PendingIntent built on an empty Intent, and no
		// delivery intents are passed. Empty text returns without sending and leaves the screen
		// open.
		SmsManager smsManager = SmsManager.getDefault();
		Intent sentIntent = new Intent();
		PendingIntent mPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
		String text = editText.getText().toString();
		if (text.length() == 0) {
			return;
		}
		ArrayList<String> parts = smsManager.divideMessage(text);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		for (int i = 0; i < parts.size(); i++) {
			sentIntents.add(mPI);
		}
		smsManager.sendMultipartTextMessage(number, null, parts,
				sentIntents, null);
		finish();
	}
}
