/*
 * Plays one audio file at a time through MediaPlayer and keeps an optional button's background in
 * step with the playback state. play builds a fresh player for the file, starts it and records the
 * state in isPlay; pause and start act on that same player, while stop, also run on completion,
 * releases it and resets the button. setAudioMode only takes effect on the next play, because the
 * stream type is chosen when the player is built.
 */
package org.galdara.cg.utils.meida;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.galdara.cg.R;

/**
 * 音频文件播放器
 *
 */
public class AudioPlayerNew {
	/**
	 * Holds one of the play, stop or pause constants; starts as stop (1).
	 */
	public int isPlay = 1;
	/**
	 * Background for playButton while idle or paused; bg_playing is shown while audio plays.
	 */
	public int bg_play=R.drawable.sos_receive_play;
	public int bg_playing=R.drawable.sos_receive_pause;
	public View playButton;
	public ProgressBar progressBar;
	public MediaPlayer mPlayer;
	public String fileName;

	static public final int play = 0;

	static public final int stop = 1;

	static public final int pause = 2;
	
	private int audioMode = 0;
	
	public AudioPlayerNew(){}
	public AudioPlayerNew(int bg_play,int bg_playing){
		this.bg_play=bg_play;
		this.bg_playing=bg_playing;
	}

	/**
	 * The button is stored before play(fileName) runs, so that call can switch its background to
	 * bg_playing.
	 */
	public void play(String fileName,View playButton) {
		this.playButton = playButton;
		play(fileName);
	}
	
	
	public void setBg_play(int bg_play) {
		this.bg_play = bg_play;
	}
	public void setBg_playing(int bg_playing) {
		this.bg_playing = bg_playing;
	}
	public void play(String fileName) {
		this.fileName = fileName;
		mPlayer = new MediaPlayer();
		// Mode 2 routes sound to the voice-call stream (earpiece); any other value uses the music
		// stream.
		if(audioMode==2){
			mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		}else{
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		// On completion stop() releases the player and drops the button, so a finished clip must
		// be played again through play.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		try {
			File file2=new File(fileName);
			// A missing file returns before start, leaving isPlay and the button unchanged.
			if(!file2.exists()){
				return;
			}
			FileInputStream f = new FileInputStream(file2);
			mPlayer.setDataSource(f.getFD());
			mPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.start();
		isPlay = play;
		if (playButton != null) {
			playButton.setBackgroundResource(bg_playing);
		}
	}

	public void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
			isPlay = pause;
			if (playButton != null) {
				playButton.setBackgroundResource(bg_play);
			}
		}
	}

	public void start() {
		if (mPlayer != null) {
			mPlayer.start();
			isPlay = play;
			if (playButton != null) {
				playButton.setBackgroundResource(bg_playing);
			}
		}
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			isPlay = stop;
			if (playButton != null) {
				playButton.setBackgroundResource(bg_play);
				playButton = null;
				progressBar = null;
			}
		}
	}
	/**
	 * Unlike stop, frees the player without touching isPlay or the button.
	 */
	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public boolean isPlaying() {
		boolean result = false;
		if (mPlayer != null) {
			result = mPlayer.isPlaying();
		}
		return result;
	}

	/**
	 * 设置安放模式，听筒OR扬声器
	 * @param audioMode
	 */
	public void setAudioMode(int audioMode) {
		this.audioMode = audioMode;
	}
}
