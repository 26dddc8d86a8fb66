/*
 * Drives the same RecMicToMp3 recorder without a thread of its own: start, stopRecord and release
 * run on the caller's thread. The constructor builds the recorder for AudioName at 8000 and gives
 * it a handler that logs each known status or error code under the "ForDebug" tag. It sets the
 * recording flag before start is called.
 */
package org.galdara.cg.view.recordview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.uraroji.garage.android.mp3recvoice.RecMicToMp3;

import org.galdara.cg.utils.Logger;

public class AudioRecordUtilNoThread {

	private boolean isRecording = false;
	private String AudioName;
	private RecMicToMp3 mRecMicToMp3 = null;

	public AudioRecordUtilNoThread(String AudioName, Context context) {
		
		// The flag is true from construction on, even before start.
		this.isRecording = true;
		this.AudioName = AudioName;
		
		mRecMicToMp3 = new RecMicToMp3(AudioName, 8000);

		// Built in the constructor, this Handler delivers on the constructing thread's Looper.
		mRecMicToMp3.setHandle(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RecMicToMp3.MSG_REC_STARTED:
                        Logger.i("ForDebug", getClass().getSimpleName() + "==MSG_REC_STARTED");
                        break;
                    case RecMicToMp3.MSG_ERROR_GET_MIN_BUFFERSIZE:
                    	Logger.i("ForDebug", getClass().getSimpleName() + "==MSG_ERROR_GET_MIN_BUFFERSIZE");
                        break;
                    case RecMicToMp3.MSG_ERROR_CREATE_FILE:
                        Logger.i("ForDebug", getClass().getSimpleName() + "==MSG_ERROR_CREATE_FILE");
                        break;
                    case RecMicToMp3.MSG_ERROR_REC_START:
                        Logger.i("ForDebug", getClass().getSimpleName() + "==MSG_ERROR_REC_START");
                        break;
                    case RecMicToMp3.MSG_ERROR_AUDIO_RECORD:
                    	Logger.i("ForDebug", getClass().getSimpleName() + "==MSG_ERROR_AUDIO_RECORD");
                        break;
                    case RecMicToMp3.MSG_ERROR_AUDIO_ENCODE:
                    	Logger.i("ForDebug", getClass().getSimpleName() + "==MSG_ERROR_AUDIO_ENCODE");
                    	break;
                    case RecMicToMp3.MSG_ERROR_WRITE_FILE:
                    	Logger.i("ForDebug", getClass().getSimpleName() + "==MSG_ERROR_WRITE_FILE");
                        break;
                    case RecMicToMp3.MSG_ERROR_CLOSE_FILE:
                    	Logger.i("ForDebug", getClass().getSimpleName() + "==MSG_ERROR_CLOSE_FILE");
                        break;
                    default:
                        break;
                }
            }
        });

	}

	/**
	 * Calls the recorder's start on the calling thread, so a blocking start would block the
	 * caller.
	 */
	public void start() {
		this.isRecording = true;
		mRecMicToMp3.start();
	}
	
	public void stopRecord() {
		this.isRecording = false;
		mRecMicToMp3.stop();
	}
	
	/**
	 * Same steps as stopRecord, so calling both calls the recorder's stop twice.
	 */
	public void release() {
		this.isRecording = false;
		mRecMicToMp3.stop();

	}
}
