package org.pellarex.spw.extend.xmpp.client.inteface;

/**
 * Tells which kind of push a message text is; the type names double as the MESSAGE_TYPE strings of
 * the app's broadcasts.
 */
public interface MessageAnalysis {

	enum MessageType {
		PORTRAIT, INFO, JQ, ENDSOS110INFO, OTHER, ERROR
	}

	MessageType getType(String msg);
}
