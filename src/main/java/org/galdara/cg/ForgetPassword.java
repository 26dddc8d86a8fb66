package org.galdara.cg;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.galdara.cg.modules.forgetpassword.ForgetPasswordFragment;

/**
 * Hosts the password-recovery steps of modules.forgetpassword in message_regist_parent, starting
 * with the phone step. The "status" extra is handed to that step as its argument.
 */
public class ForgetPassword extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_regist_parent);
		if (savedInstanceState == null) {
			ForgetPasswordFragment fragment = new ForgetPasswordFragment();
			Bundle args = new Bundle();
			args.putString("status", getIntent().getStringExtra("status"));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.message_regist_parent, fragment, "ForgetPasswordFragment").commit();
		}
	}
}
