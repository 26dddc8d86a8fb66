/*
 * Picks a type-specific processor for a pushed message and returns whatever bundle it builds;
 * Notifier calls this before it parses the message itself.
 */
package org.pellarex.spw.extend.xmpp.client;

import android.content.Context;
import android.os.Bundle;

import org.pellarex.spw.extend.xmpp.client.impl.InfoDataProcess;
import org.pellarex.spw.extend.xmpp.client.impl.JQProcess;
import org.pellarex.spw.extend.xmpp.client.impl.PJDReplyProcess;
import org.pellarex.spw.extend.xmpp.client.impl.PortraitProcess;
import org.pellarex.spw.extend.xmpp.client.inteface.DataProcessingInterface;
import org.pellarex.spw.extend.xmpp.client.inteface.MessageAnalysis;

/**
 * 消息处理
 * @ClassName: DataProcessing 
 */
public abstract class DataProcessing {

	/**
	 * Returns null for any type without a processor, such as OTHER or ERROR, so callers must cope
	 * with a null bundle.
	 */
	public static Bundle process(MessageAnalysis.MessageType type, String message, Context context) {
		DataProcessingInterface processingInterface = null;
		// 获取响应的消息
		Bundle data = null;
		switch (type) {
		case PORTRAIT:
			processingInterface = new PortraitProcess();
			break;
		case INFO:
			processingInterface = new InfoDataProcess();
			break;
		case JQ: // 警情
			processingInterface = new JQProcess();
			break;
		// End-of-SOS info is handled by the same processor class as PJD replies.
		case ENDSOS110INFO:
			processingInterface = new PJDReplyProcess();
			break;
		default:
			break;
		}
		if (processingInterface != null)
			data = processingInterface.process(type, message, context);
		return data;
	}
}
