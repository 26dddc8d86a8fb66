/*
 * Shows a received SOS alert with its title, time and sender name, read from the SOSInfo in the
 * intent extra "broadcast.sos.receive.bean", and plays a short sound once when created. Buttons
 * play the alert audio, open the sender's location in MapActivity, call the sender, accept the
 * alert or close the screen. Audio is played from a per-account folder on storage when the file
 * exists. Otherwise DownloadAlarmAudioThread fetches it and posts the result to the audioDownload
 * handler, which plays it. The static audioPlayer is recreated in each onResume and stopped and
 * released in onDestroy.
 */
package org.galdara.cg.modules.home.shark;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.entity.SOSInfo;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.thread.AcceptAlarmThread;
import org.galdara.cg.http.thread.DownloadAlarmAudioThread;
import org.galdara.cg.ui.base.BackFragmentActivity;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.meida.AudioPlayerNew;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class DialogActivity extends BackFragmentActivity implements MediaPlayer.OnCompletionListener {

    private final String TAG = "DialogActivity";

    @ViewInject(R.id.view_receive_sos_dialog_title)
    private TextView title;

    @ViewInject(R.id.view_receive_sos_dialog_name)
    private TextView name;

    @ViewInject(R.id.view_receive_sos_dialog_time)
    private TextView time;

    private SOSInfo sosInfo;
    private ImageView play;
    /**
     * Static, so it is shared by every instance of this activity; the player created most recently
     * replaces the earlier one.
     */
    static AudioPlayerNew audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_receive_sos_dialog);
        ViewUtils.inject(this);

        play = (ImageView) findViewById(R.id.view_receive_sos_dialog_play);

        // Loading is asynchronous, so playback waits for onLoadComplete. The id returned by load
        // is the one passed to play.
        SoundPool soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        final int streamId = soundPool.load(this, R.raw.access_denied, 100);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(streamId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        });
    }

    private void loadData() {
        if (sosInfo != null) {
            Log.d(TAG, "sosInfo.serverId " + sosInfo.serverId);
            if (sosInfo.user != null) {
                name.setText(sosInfo.user.name);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra is read in onResume rather than onCreate, so the views filled here already
        // exist after ViewUtils.inject.
        sosInfo = (SOSInfo) getIntent().getSerializableExtra("broadcast.sos.receive.bean");

        loadData();
        // Replaces any earlier player without stopping it first.
        audioPlayer = new AudioPlayerNew(R.drawable.friend_sos_player, R.drawable.friend_sos_playing);
        audioPlayer.playButton = play;

        if (sosInfo != null) {
            title.setText(sosInfo.title);
            time.setText(sosInfo.time);
        }
    }


    @OnClick(R.id.view_receive_sos_dialog_close)
    public void close(View v) {
        finish();
    }

    @OnClick(R.id.view_receive_sos_dialog_alarm)
    public void call(View v) {
        alarm110();
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs on
     * the UI thread and can touch the play button.
     */
    Handler audioDownload = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // http请求完成后回调
            ResponseResult responseResult = (ResponseResult) msg.getData().getSerializable(
                    "responseResult");
            // A missing result or a null or absent file leaves nothing playing.
            if (responseResult != null) {
                File file = responseResult.getFile();
                if(file == null) {
                    return ;
                }
                if (file != null && file.exists()) {
                    if(audioPlayer == null){
                        audioPlayer = new AudioPlayerNew(R.drawable.friend_sos_player, R.drawable.friend_sos_playing);
                    }
                    audioPlayer.playButton = play;
                    audioPlayer.play(file.getAbsolutePath());
                } 
            }
        }
    };

    @OnClick(R.id.view_receive_sos_dialog_play)
    public void play(View v) {
        // The path is SDPATH + account + "/audio/sosreceive/" + fileName, e.g. account "abc" and
        // file "x.amr" give SDPATH + "abc/audio/sosreceive/x.amr".
        String path = Contents.SDPATH + App.logonUser.account + "/audio/sosreceive" + '/';
        String voicePath = path + sosInfo.fileName;
        File file = new File(voicePath);

        if (file.exists()) {
            // isPlay 0 calls pause, 2 calls start, and 1 calls play with the path and the button;
            // any other value does nothing.
            if (audioPlayer.isPlay == 0) {
                audioPlayer.pause();
            } else if (audioPlayer.isPlay == 2) {
                audioPlayer.start();
            } else if (audioPlayer.isPlay == 1) {
                audioPlayer.play(voicePath, play);
            }
        } else {
            DownloadAlarmAudioThread downloadAudioThread = new DownloadAlarmAudioThread(this.sosInfo, DialogActivity.this, audioDownload);
            downloadAudioThread.start();
        }
    }

    @OnClick(R.id.view_receive_sos_dialog_location)
    public void location(View v) {
        Log.d(TAG, "sosInfo.lat " + sosInfo.lat);
        Log.d(TAG, "sosInfo.log " + sosInfo.log);


        Intent intent = new Intent();
        // The SOSInfo field log is sent under the key "lng".
        intent.putExtra("lat", sosInfo.lat);
        intent.putExtra("lng", sosInfo.log);
        intent.setClass(this, MapActivity.class);
        startActivity(intent);

    }


    @OnClick(R.id.view_receive_sos_dialog_comment)
    public void receive(View v) {
        // The accept request runs on its own thread with no handler, and the activity finishes at
        // once without waiting for its result.
        AcceptAlarmThread downloadAudioThread = new AcceptAlarmThread(this.sosInfo, DialogActivity.this, null, 0);
        downloadAudioThread.start();
        finish();


    }


    /**
     * 拨打求援人电话
     */
    private void alarm110() {
        // ACTION_CALL dials at once rather than opening the dialer, and it needs the CALL_PHONE
        // permission; with no user attached, nothing happens.
        if (sosInfo.user != null) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sosInfo.user.mobilePhone));
            startActivity(intent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the player is static, this releases whichever player the latest onResume
        // created.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
        }
    }


}
