package org.pellarex.spw.extend.xmpp.client.impl;

import org.json.JSONObject;
import org.pellarex.spw.extend.xmpp.client.inteface.MessageAnalysis;

/**
 * The message is a JSON object whose top-level "type" names the MessageType, e.g.
 * {"type":"JQ","info":{...}}. Text that is no JSON object, or names no known type, is ERROR.
 */
public class DefaultMessageAnalysis implements MessageAnalysis {

	@Override
	public MessageType getType(String msg) {
		try {
			return MessageType.valueOf(new JSONObject(msg).getString("type"));
		} catch (Exception e) {
			return MessageType.ERROR;
		}
	}
}
