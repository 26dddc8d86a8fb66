/*
 * Activity that plays the video at the path passed in its launch intent, in a VideoView with a
 * MediaController for play, pause and seeking.
 */
package org.galdara.cg.utils.oplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import org.galdara.cg.R;

/**
 * Plays a video file full screen with the standard play/pause and seek controls.
 */
public class VideoPlayerActivity extends Activity {

	/**
	 * Starts this activity from activity, with path under the "path" extra that onCreate reads
	 * back.
	 */
	public static void callMe(Activity activity, String path) {
		Intent intent = new Intent(activity, VideoPlayerActivity.class);
		intent.putExtra("path", path);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		VideoView video = (VideoView) findViewById(R.id.video);
		video.setMediaController(new MediaController(this));
		video.setVideoPath(getIntent().getStringExtra("path"));
		video.start();
	}
}
