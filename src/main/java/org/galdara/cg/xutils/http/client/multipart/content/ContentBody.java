package org.galdara.cg.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The content of one part of a multipart form.
 */
public interface ContentBody {
	String getMimeType();

	/** The file name sent with the part, or null. */
	String getFilename();

	/** The length in bytes, or -1 when unknown. */
	long getContentLength();

	void writeTo(OutputStream out) throws IOException;
}
