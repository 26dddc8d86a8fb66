/*
 * Parses a notification element pushed by the XMPP server into a NotificationIQ. It reads the id,
 * apiKey, title, message and uri children by name and skips any other tag. The loop moves tag by
 * tag and stops only at the closing notification tag, so the returned object holds whichever of
 * those five fields appeared.
 */
package org.pellarex.spw.extend.xmpp.client;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 该类的作用就是服务器推送给客户端了一个 Key=Notification的消息
 */
public class NotificationIQProvider implements IQProvider {

	public NotificationIQProvider() {
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationIQ notification = new NotificationIQ();
		boolean done = false;

		while (!done) {
			// nextTag skips whitespace between elements and throws if it meets other text, so only
			// start and end tags reach the checks below.
			int eventType = parser.nextTag();

			if (eventType == XmlPullParser.START_TAG) {

				if ("id".equals(parser.getName())) {
					// nextText reads the element's text and normally leaves the parser on its end
					// tag; the check advances only if it did not, which keeps the loop aligned for
					// the next sibling.
					notification.setId(parser.nextText());
					if (parser.getEventType() != XmlPullParser.END_TAG) {
						parser.nextTag();
					}

				} else if ("apiKey".equals(parser.getName())) {
					notification.setApiKey(parser.nextText());
					if (parser.getEventType() != XmlPullParser.END_TAG) {
						parser.nextTag();
					}
				} else if ("title".equals(parser.getName())) {
					notification.setTitle(parser.nextText());
					if (parser.getEventType() != XmlPullParser.END_TAG) {
						parser.nextTag();
					}
				} else if ("message".equals(parser.getName())) {
					notification.setMessage(parser.nextText());
					if (parser.getEventType() != XmlPullParser.END_TAG) {
						parser.nextTag();
					}
				} else if ("uri".equals(parser.getName())) {
					notification.setUri(parser.nextText());
					if (parser.getEventType() != XmlPullParser.END_TAG) {
						parser.nextTag();
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Only the closing notification tag ends the loop; the end tags of the children
				// fall through.
				if ("notification".equals(parser.getName())) {
					done = true;
				}
			}
		}

		return notification;
	}
}
