/*
 * A confirm dialog for logging out. onCreate inflates the layout given to the constructor, or
 * customdialog by default, and wires both buttons and the checkbox to this object. The checkbox
 * state is kept in isReceiveOffiline. On confirm, that state chooses between two paths: tear down
 * the messaging service and end the process, or close the dialog and finish the owning activity.
 */
package org.galdara.cg.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.modules.service.CommunicationManagerService;
import org.galdara.cg.utils.Contents;

public class ExitDialog extends Dialog implements android.view.View.OnClickListener,
        android.widget.CompoundButton.OnCheckedChangeListener {

    /**
     * context is held as an Activity because the confirm path calls finish and stopService on it.
     */
    public ExitDialog(Activity context, int resLayout) {
        super(context);
        this.context = context;
        this.layoutRes = resLayout;
    }

    public ExitDialog(Activity context, int theme, int resLayout) {
        super(context, theme);
        this.context = context;
        this.layoutRes = resLayout;
    }

    public ExitDialog(Activity context) {
        super(context);
        this.context = context;
        this.layoutRes = R.layout.customdialog;
    }

    /**
     * The layout must contain confirm_btn, cancel_btn and my_rbtn, because each is cast and used
     * with no null check.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        this.confirmBtn = (Button) findViewById(R.id.confirm_btn);
        this.cancelBtn = (Button) findViewById(R.id.cancel_btn);
        this.mCheck = (CheckBox) findViewById(R.id.my_rbtn);
        confirmBtn.setTextColor(0xFF1E90FF);
        cancelBtn.setTextColor(0xFF1E90FF);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        mCheck.setOnCheckedChangeListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;

            case R.id.confirm_btn:
                // Both confirm paths clear the logged-in user and the account before branching.
                App.logonUser = null;
                Constants.Account = null;
                // If the box is checked but serviceManager is null, the check fails and the plain
                // dismiss-and-finish path runs instead.
                if (isReceiveOffiline && Contents.serviceManager != null) {
                    //取消注册通道,正在接收离线消息,强制关闭应用
                    App.getInstance().cancleXmpp(); //取消注册通道,不在接收消息
                    Contents.serviceManager.logout();
                    Contents.serviceManager.stopService();
                    Intent mIntent2 = new Intent(context,CommunicationManagerService.class);
                    context.stopService(mIntent2);
                    // System.exit(0) ends the process right after this flag is set, so this branch
                    // never reaches the break.
                    CommunicationManagerService.isLogout = true;
                    System.exit(0);
                } else {
                    dismiss();
                    context.finish();
                }
                break;

        }
    }

    Activity context;
    int layoutRes;//布局文件
    private Button confirmBtn;//确认按钮
    private Button cancelBtn;//取消按钮
    /**
     * Starts false and changes only through the checkbox listener, so an untouched box leads to
     * the plain finish path.
     */
    private boolean isReceiveOffiline;//是否接收离线消息

    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        isReceiveOffiline = flag;
    }

    private CheckBox mCheck;//是否接收离线选择
}
