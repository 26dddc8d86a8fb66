/*
 * Holds a width and a height as public fields set by the constructor.
 */
package org.galdara.cg.utils.meida.camera;

public class RecordingSize {
    public int width;
    public int height;

    public RecordingSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
