/*
 * Carries one server push as an IQ whose child is a notification element in the
 * androidpn:iq:notification namespace, holding five optional strings set and read through plain
 * accessors. getChildElementXML writes them in the fixed order id, apiKey, title, message, uri, so
 * an IQ with all five null serializes to an empty notification element.
 */
package org.pellarex.spw.extend.xmpp.client;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The server's push: {@code <notification xmlns="androidpn:iq:notification">} with id, apiKey,
 * title, message and uri (parsed by NotificationIQProvider).
 */
public class NotificationIQ extends IQ {

	/**
	 * XmppManager registers NotificationIQProvider under this same element and namespace, so
	 * changing either changes which incoming IQs are parsed into this class.
	 */
	public static final String ELEMENT = "notification";
	public static final String NAMESPACE = "androidpn:iq:notification";

	private String id, apiKey, title, message, uri;

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">");
		append(buf, "id", id);
		append(buf, "apiKey", apiKey);
		append(buf, "title", title);
		append(buf, "message", message);
		append(buf, "uri", uri);
		return buf.append("</" + ELEMENT + ">").toString();
	}

	/**
	 * A null field is skipped entirely, while an empty string still writes an empty element such
	 * as <title></title>; the value is XML-escaped, so "a<b" is written as "a&lt;b".
	 */
	private static void append(StringBuilder buf, String name, String value) {
		if (value != null)
			buf.append('<').append(name).append('>').append(StringUtils.escapeForXML(value))
					.append("</").append(name).append('>');
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
