/*
 * A LinearLayout that inflates the chat send-state layout into itself when constructed and exposes
 * its child views as public fields for callers to update.
 */
package org.galdara.cg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galdara.cg.R;

/**
 * 聊天消息列表中，发送短信息的状态显示View
 */
public class ChatSendState extends LinearLayout {
	public View view;//View
	public TextView mText;//显示文本，如“发送中”、“发送失败”、“Resend”等
	public ImageButton mButton;//显示图片按钮，如进度条或叉叉头
	
	public ChatSendState(Context context) {
		this(context, null);
	}
	
	public ChatSendState(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Because attachToRoot is true, inflate returns this layout itself, so view and this are
		// the same object.
		view = LayoutInflater.from(context).inflate(R.layout.view_chat_send_state, this, true);
		mButton = (ImageButton) view.findViewById(R.id.chat_state_button);
	}
}
