/*
 * Wraps a byte array reference in a public, mutable field.
 */
package org.galdara.cg.view.recordview;

public class FFTData {

	public byte[] bytes;

	public FFTData(byte[] bytes) {
		this.bytes = bytes;
	}
}
