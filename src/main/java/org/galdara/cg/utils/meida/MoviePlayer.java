/*
 * Plays a media file into a SurfaceView through MediaPlayer and records the state in isPlay as
 * play, pause or stop. The timed variant also shows a countdown from playTime in textView with
 * STimer and hides playBtn. When playback completes, stop releases the player and ends the timer,
 * and the button is shown again. Each play call builds a new player, and stop or release frees it.
 */
package org.galdara.cg.utils.meida;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

public class MoviePlayer {

	private MediaPlayer	mPlayer;
	private STimer		timer;
	private TextView	textView;
	public int			mlCount;
	public static final int		play = 0;
	public static final int		stop = 1;
	public static final int		pause = 2;
	/**
	 * Holds one of the three constants above and starts at stop.
	 */
	public int			isPlay = stop;
	public Button		playBtn;


	public MoviePlayer() {
	}

	public MoviePlayer(Button playBtn,TextView textView) {
		this.playBtn=playBtn;
		this.textView=textView;
	}

	/**
	 * playTime is in seconds: STimer decrements once per second and shows the value as minutes and
	 * seconds, so 90 starts at 01:30.
	 */
	public void play(String fileName, SurfaceView surfaceView,int playTime) {
		play(fileName,surfaceView);
		timer=new STimer(textView,playTime);
		if (playBtn!=null){
			playBtn.setVisibility(View.GONE);
		}
		if (timer!=null)
			timer.startDel();
	}
	/**
	 * prepare is synchronous and blocks the calling thread until the source is ready, before start
	 * begins playback.
	 */
	public void play(String fileName,SurfaceView surfaceView){

		mPlayer = new MediaPlayer();
		mPlayer.setScreenOnWhilePlaying(true);
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setDisplay(surfaceView.getHolder());


		// Runs when playback ends and restores playBtn after stop has released the player and the
		// timer.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
				if (playBtn!=null){
					playBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		try {
			mPlayer.setDataSource(fileName);
			mPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.start();
		isPlay=play;
	}

	public void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
			isPlay=pause;
		}
	}

	public void start() {
		if (mPlayer != null) {
			mPlayer.start();
			isPlay=play;
		}
	}

	/**
	 * Sets mPlayer to null after releasing it, so later pause and start calls do nothing until
	 * play runs again.
	 */
	public void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			isPlay=stop;
		}
		if (timer!=null){
			timer.stop();
		}
	}

	/**
	 * Frees the player like stop but leaves isPlay and the timer unchanged.
	 */
	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

}
