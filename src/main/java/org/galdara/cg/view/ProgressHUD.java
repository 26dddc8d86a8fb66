package org.galdara.cg.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.galdara.cg.R;

/**
 * A small centred dialog with a spinner and a message.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Shows a HUD with message (hidden when empty); cancelable lets Back cancel it, which calls
	 * cancelListener. The spinner always turns, whatever indeterminate says.
	 */
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
		dialog.setContentView(R.layout.progress_hud);
		TextView text = (TextView) dialog.findViewById(R.id.message);
		if (TextUtils.isEmpty(message)) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
