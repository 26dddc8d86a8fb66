package org.galdara.cg;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.galdara.cg.modules.regist.MessageRegistFragment;

/**
 * Hosts the SMS registration steps of modules.regist in message_regist_parent, starting with the
 * phone step. The last step (SettingPassword) sets result 273 with resultUserName/resultPassword.
 */
public class MessageRegist extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_regist_parent);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.message_regist_parent, new MessageRegistFragment(), "MessageRegistFragment").commit();
		}
	}
}
