/*
 * Writes each part as a boundary line, its Content-Disposition and Content-Type headers, a blank
 * line, the body and a CRLF, and ends with a closing boundary line. getContentLength adds up the
 * same pieces without writing them, so the two must change together. getContent builds the whole
 * body in memory.
 */
package org.galdara.cg.xutils.http.client.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;
import org.galdara.cg.xutils.http.client.multipart.content.ContentBody;

/**
 * A multipart/form-data request body made of named parts.
 */
public class MultipartEntity extends AbstractHttpEntity {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * A random UUID without hyphens is 32 hex digits, so it is unlikely to appear inside a body.
	 */
	private final String boundary = UUID.randomUUID().toString().replace("-", "");
	private final List<String> names = new ArrayList<String>();
	private final List<ContentBody> bodies = new ArrayList<ContentBody>();

	public MultipartEntity() {
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addPart(String name, ContentBody body) {
		names.add(name);
		bodies.add(body);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		long length = closing().length;
		for (int i = 0; i < bodies.size(); i++) {
			long bodyLength = bodies.get(i).getContentLength();
			// A single body of unknown length makes the whole length unknown.
			if (bodyLength < 0)
				return -1;
			// The 2 counts the CRLF written after each body.
			length += header(i).length + bodyLength + 2;
		}
		return length;
	}

	@Override
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (int i = 0; i < bodies.size(); i++) {
			out.write(header(i));
			bodies.get(i).writeTo(out);
			out.write("\r\n".getBytes(UTF_8));
		}
		// The closing line is written even with no parts, and is then the whole body.
		out.write(closing());
		out.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	private byte[] header(int i) {
		ContentBody body = bodies.get(i);
		// The filename attribute is left out when the body gives no name.
		String filename = body.getFilename() == null ? "" : "; filename=\"" + body.getFilename() + "\"";
		return ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\"" + filename
				+ "\r\nContent-Type: " + body.getMimeType() + "\r\n\r\n").getBytes(UTF_8);
	}

	private byte[] closing() {
		return ("--" + boundary + "--\r\n").getBytes(UTF_8);
	}
}
