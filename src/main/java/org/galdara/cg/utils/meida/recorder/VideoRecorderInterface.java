/*
 * Declares callbacks for a recording's start, success, failure and stop; failure and stop carry a
 * message string.
 */
package org.galdara.cg.utils.meida.recorder;

public interface VideoRecorderInterface {

    public void onRecordingStarted();

    public void onRecordingSuccess();

    public void onRecordingFailed(String message);

    public void onRecordingStopped(String message);
}
