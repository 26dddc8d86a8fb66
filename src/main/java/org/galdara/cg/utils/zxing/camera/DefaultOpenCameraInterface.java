/*
 * Supplies the default camera opener by returning the result of Camera.open().
 */
package org.galdara.cg.utils.zxing.camera;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
    @Override
    public Camera open() {
        return Camera.open();
    }
}
