package org.pellarex.spw.extend.xmpp.client.impl;

import android.content.Context;
import android.os.Bundle;

import org.pellarex.spw.extend.xmpp.client.inteface.DataProcessingInterface;
import org.pellarex.spw.extend.xmpp.client.inteface.MessageAnalysis;

/**
 * 系统消息: Notifier shows type "6" itself; the Bundle carries the message text.
 */
public class InfoDataProcess implements DataProcessingInterface {

	@Override
	public Bundle process(MessageAnalysis.MessageType type, String data, Context context) {
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		return bundle;
	}
}
