package org.galdara.cg.utils.zxing.camera;

import android.hardware.Camera;

/**
 * Hides how a Camera is obtained; DefaultOpenCameraInterface simply calls Camera.open().
 */
public interface OpenCameraInterface {
    /**
     * Opens a camera.
     * @return an open {@link Camera}
     */
    Camera open();
}
