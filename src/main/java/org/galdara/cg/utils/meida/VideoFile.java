/*
 * Creates an empty .mp4 file, named from the current time, in a record folder under the storage
 * path and account, and creates the folders first if needed. getFullPath reads the file made by
 * the last getFile call, so getFile must run first.
 */
package org.galdara.cg.utils.meida;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.MessageFormat;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.utils.Contents;

public class VideoFile {

	private File	mFile;

	public VideoFile() {
	}

	public String getFullPath() {
		return mFile.getAbsolutePath();
	}

	public File getFile() {
		try {
			String filename = generateFilename();
			final File path = new File(Contents.SDPATH + Constants.Account
					+ "/record/");
			path.mkdirs();
			mFile = new File(path, filename);
			mFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mFile;
	}

	private String generateFilename() {
		// Names have one-second resolution, so two calls in the same second map to the same file;
		// createNewFile then leaves the existing file in place.
		String nowTime=MessageFormat.format("{0,date,yyyyMMdd_HHmmss}", new Date(System.currentTimeMillis()));
		return "video" + nowTime + ".mp4";
	}

}
