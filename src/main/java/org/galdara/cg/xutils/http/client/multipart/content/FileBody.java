/*
 * Sends a file's bytes as one multipart part, with the file's own name as the part's file name.
 */
package org.galdara.cg.xutils.http.client.multipart.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.galdara.cg.xutils.util.IOUtils;

/**
 * A file sent as a part, under its own name and the given MIME type.
 */
public class FileBody implements ContentBody {
	private final File file;
	private final String mimeType;

	public FileBody(File file, String mimeType) {
		this.file = file;
		this.mimeType = mimeType;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public String getFilename() {
		return file.getName();
	}

	@Override
	public long getContentLength() {
		// Read each time it is asked, so it gives the file's size at that moment.
		return file.length();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// A fresh stream on each call lets the entity be written more than once; out stays open
		// for the caller.
		InputStream in = new FileInputStream(file);
		try {
			IOUtils.copy(in, out);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}
}
