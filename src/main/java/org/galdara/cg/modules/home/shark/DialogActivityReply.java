/*
 * Shows a reply to an SOS. On each resume it reads the SOSReply from the intent extra
 * "broadcast.sos.reply.bean" and sets the content text to the accepting user's name followed by a
 * fixed message; the enter button closes the screen. ViewUtils.inject in onCreate must run before
 * onResume uses the content view.
 */
package org.galdara.cg.modules.home.shark;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import org.galdara.cg.R;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.SOSReply;
import org.galdara.cg.ui.base.BackFragmentActivity;
import org.galdara.cg.utils.DateUtil;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class DialogActivityReply extends BackFragmentActivity {

	private final String TAG = "DialogActivityReply";
	@ViewInject(R.id.view_home_shark_reply_enter)
	private Button enter;
	@ViewInject(R.id.hp_view)
	private ImageView head;
	@ViewInject(R.id.content)
	private TextView content;

	private SOSReply sosReply;

	private UserDao uDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_home_shark_reply);
		ViewUtils.inject(this);
		uDao = new UserDao(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sosReply = (SOSReply) getIntent().getSerializableExtra("broadcast.sos.reply.bean");

		// If the extra is missing, the content keeps the text from its layout.
		if (sosReply != null) {
			content.setText(sosReply.acceptUserName + "已接受求援，请稍后!");
			// The Date constructor treats acceptTime as milliseconds since the epoch.
			DateUtil.getFormatDateTime(new Date(sosReply.acceptTime), "yyyy-MM-dd HH:mm:ss");
		}
	}

	@OnClick(R.id.view_home_shark_reply_enter)
	public void close(View v) {
		finish();
	}

}
