package org.pellarex.spw.extend.xmpp.client.impl;

import android.content.Context;
import android.os.Bundle;

import org.pellarex.spw.extend.xmpp.client.inteface.DataProcessingInterface;
import org.pellarex.spw.extend.xmpp.client.inteface.MessageAnalysis;

/**
 * 警情(政策资讯): Notifier stores the item and adds it to this Bundle for its InfoReceiver
 * broadcast, so the Bundle starts empty and is never null.
 */
public class JQProcess implements DataProcessingInterface {

	@Override
	public Bundle process(MessageAnalysis.MessageType type, String data, Context context) {
		return new Bundle();
	}
}
