/*
 * Declares a single callback for reporting that capture preview failed.
 */
package org.galdara.cg.utils.meida.preview;

public interface CapturePreviewInterface {

    public void onCapturePreviewFailed();

}
