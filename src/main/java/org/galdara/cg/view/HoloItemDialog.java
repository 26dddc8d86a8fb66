/*
 * Shows a centred, full-width dialog with edit, delete and copy entries. The static show method
 * builds, configures, displays and returns it in one call. Each of the three click handlers is
 * attached only when it is non-null, so a null handler leaves that entry without a click action.
 */
package org.galdara.cg.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.galdara.cg.R;

public class HoloItemDialog extends Dialog
{

	public HoloItemDialog(Context context)
	{
		super(context);
	}

	public HoloItemDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static HoloItemDialog show(Context context, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener, View.OnClickListener modifyClick, View.OnClickListener deleteClick, View.OnClickListener copyClick) {
		HoloItemDialog dialog = new HoloItemDialog(context, R.style.ProgressHUD);

		dialog.setTitle("");

		dialog.setContentView(R.layout.address_dialog);
		
		TextView update = (TextView) dialog.findViewById(R.id.edit);
		TextView delete = (TextView) dialog.findViewById(R.id.delete);
		TextView copy = (TextView) dialog.findViewById(R.id.copy);
		
		if (modifyClick != null) {
			update.setOnClickListener(modifyClick);
		}
		
		if(deleteClick != null){
			delete.setOnClickListener(deleteClick);
		}
		if(copyClick != null){
			copy.setOnClickListener(copyClick);
		}
		
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Window changes take effect only through setAttributes. The behind-dim level is 0.4, and
        // MATCH_PARENT stretches the dialog to the window width.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.4f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        
		// The returned dialog is already showing, and callers must dismiss it themselves.
		dialog.show();

		return dialog;
	}

}
