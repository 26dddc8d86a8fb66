package org.galdara.cg.view.recordview;

/**
 * This object includes buffer data
 * 
 */
public class AudioData {

	/** This includes the audio data for this sound */
	public byte[] bytes;

	/**
	 * The array is kept as given, not copied, so later writes to it show here.
	 */
	public AudioData(byte[] bytes) {
		this.bytes = bytes;
	}
}
