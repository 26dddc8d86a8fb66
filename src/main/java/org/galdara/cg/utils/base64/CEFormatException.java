package org.galdara.cg.utils.base64;

import java.io.IOException;

/**
 * an exception that has the purpose of signaling that a decoder has encountered
 * a problem.
 */
public class CEFormatException extends IOException {

	/**
	 * Being an IOException, decoding problems travel with ordinary stream errors.
	 */
	public CEFormatException(String message) {
		super(message);
	}
}
