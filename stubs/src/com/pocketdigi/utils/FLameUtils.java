// Stand-in for the FLameUtils PCM-to-MP3 encoder: no MP3 encoder is served in this build.
package com.pocketdigi.utils;

public class FLameUtils {
	public FLameUtils(int channels, int sampleRate, int bitrate) {
	}

	/** Encodes nothing and answers false (not converted). */
	public boolean raw2mp3(String rawPath, String mp3Path) {
		return false;
	}
}
