package org.pellarex.spw.extend.xmpp.client.inteface;

import android.content.Context;
import android.os.Bundle;

/**
 * Handles one kind of push message; the returned Bundle is what the caller passes on with its
 * broadcast (may be null where the caller allows it).
 */
public interface DataProcessingInterface {

	Bundle process(MessageAnalysis.MessageType type, String data, Context context);
}
