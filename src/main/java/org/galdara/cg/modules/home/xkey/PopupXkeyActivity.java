/*
 * Hosts XKeyDialogFragment as an ordinary fragment in this activity's layout, so the dialog's
 * content fills the screen and its buttons can finish this activity.
 */
package org.galdara.cg.modules.home.xkey;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.galdara.cg.R;

public class PopupXkeyActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dialog);

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Adds a new fragment on every onCreate call.
		transaction.add(R.id.content_fragment,new XKeyDialogFragment());
		transaction.commit();
	}
}
