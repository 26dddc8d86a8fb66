package org.pellarex.spw.extend.xmpp.client.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.pellarex.spw.extend.xmpp.client.inteface.MessageAnalysis;

/**
 * 110 派警单结束: passes the message on as the dispatch-sheet broadcast (Bundle "data" holds the
 * text).
 */
public class PJDReplyProcess extends InfoDataProcess {

	@Override
	public Bundle process(MessageAnalysis.MessageType type, String data, Context context) {
		Bundle bundle = super.process(type, data, context);
		context.sendBroadcast(new Intent(Constants.ACTION_NOTIFICATION_PAIJINGDAN).putExtras(bundle));
		return bundle;
	}
}
