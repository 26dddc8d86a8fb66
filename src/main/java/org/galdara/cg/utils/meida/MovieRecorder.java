/*
 * Records MP4 video with audio from the camera into a given folder while a SurfaceView shows the
 * preview. The surface callback opens the camera, tunes its parameters, starts preview, unlocks it
 * and hands it to a MediaRecorder; destroying the surface releases both. startRecording creates a
 * timestamped file, sets a low-rate profile, starts the recorder and the STimer, and returns the
 * file path; stopRecording stops the recorder and timer, then resumes camera preview so another
 * recording can start. The camera, recorder and holder are shared by all these methods, so
 * startRecording relies on the surface having been created first.
 */
package org.galdara.cg.utils.meida;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.List;

import org.galdara.cg.utils.Logger;

public class MovieRecorder {
    /**
     * Holder of the preview view, used both for camera preview and as the recorder's preview
     * display.
     */
    private SurfaceHolder holder;
    public Camera myCamera;
    /**
     * Profile built in startRecording and passed to the recorder.
     */
    CamcorderProfile mProfile;
    /**
     * Set only after the recorder starts; while true, startRecording skips all setup.
     */
    public boolean isRecording;
    public MediaRecorder mediarecorder;
    public File videFile;
    private String videoFolderPath;
    private File videoFolder;
    /**
     * Value returned by timer.stop() when recording stops.
     */
    public int mlCount;
    private STimer timer;
    /**
     * Set only by the four-argument constructor; when null, a camera open failure in stopRecording
     * shows no toast.
     */
    private Context context;
    public MovieRecorder(SurfaceView surfaceview, TextView time_view, String videoFolderPath){
        timer=new STimer(time_view,0);
        this.videoFolderPath=videoFolderPath;
        holder = surfaceview.getHolder();
        // Push-buffer type and a fixed 320x240 size for the preview surface; older Android
        // versions need this type for camera preview.
        surfaceview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceview.getHolder().setFixedSize(320, 240);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.i(getClass().getName(), "------surfaceCreated------");
                // Opens the camera only once; if a camera is already set, for example through
                // setCamera, it is kept and no recorder is created here.
                if(myCamera==null){
                    myCamera=Camera.open();
                    mediarecorder=new MediaRecorder();
                    try {
                        Camera.Parameters params = myCamera.getParameters();
                        params.setExposureCompensation(2);
                        /**自动聚焦模式**/
                        List<String> Sizes = params.getSupportedFocusModes();
                        // continuous-picture is set and ends the loop; auto is set when seen but
                        // can be overridden later, so with [auto, continuous-picture] the result
                        // is continuous-picture.
                        for (int i = 0; i < Sizes.size(); i++) {
                            if("auto".equals(Sizes.get(i))){
                                params.setFocusMode(params.FOCUS_MODE_AUTO);
                            }else if("continuous-picture".equals(Sizes.get(i))){
                                params.setFocusMode(params.FOCUS_MODE_CONTINUOUS_PICTURE);
                                break;
                            }
                        }
                        List<String> colorEffects = params.getSupportedColorEffects();
                        for(int i=0;i<colorEffects.size();i++){
                            if(colorEffects.equals(Camera.Parameters.EFFECT_POSTERIZE)){
                                params.setColorEffect(Camera.Parameters.EFFECT_POSTERIZE);
                                break;
                            }
                            else
                                System.out.println("Checking:"+colorEffects.get(i));
                        }
                        params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);//自动白平衡
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);//闪光灯关闭

                        myCamera.setParameters(params);
                        myCamera.setPreviewDisplay(holder);
                        myCamera.startPreview();
                        // The camera must be unlocked before MediaRecorder can take it over with
                        // setCamera.
                        myCamera.unlock();
                        mediarecorder.setCamera(myCamera);
                    } catch (IOException e) {
                        release();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                Logger.i(getClass().getName(), "------surfaceChanged------");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.i(getClass().getName(), "------surfaceDestroyed------");
                // Frees camera and recorder when the view goes away; surfaceCreated opens them
                // again when it returns.
                release();
            }
        });
    }
    /**
     * Adds a Context, used only for a toast when reopening the camera fails.
     */
    public MovieRecorder(SurfaceView surfaceview, TextView time_view, String videoFolderPath,Context context){
        this(surfaceview,time_view,videoFolderPath);
        this.context=context;
    }

    @SuppressLint("NewApi")
    public String startRecording(){
        if (!isRecording) {
            try {
                videoFolder = new File(videoFolderPath);
                if (!videoFolder.exists()) {
                    videoFolder.mkdirs();
                }
                // The file name is video plus the yyyyMMdd_HHmmss timestamp plus .mp4, so two
                // starts within the same second name the same file.
                String nowTime = MessageFormat.format("{0,date,yyyyMMdd_HHmmss}",
                        new Date(System.currentTimeMillis()));
                videFile = new File(videoFolder.getAbsoluteFile()
                        + File.separator + "video" + nowTime + ".mp4");
                Log.v("tag", " videFile is " + videFile);
                videFile.createNewFile();
                // The recorder is null after stopRecording, so each later recording builds a new
                // one and unlocks the camera again for it.
                if (mediarecorder == null) {
                    mediarecorder = new MediaRecorder();
                    myCamera.unlock();
                    mediarecorder.setCamera(myCamera);
                }
                // Video and audio sources must be set before setProfile, which then applies the
                // output format, codecs and rates.
                mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // Both branches prefer QVGA and fall back to LOW; below API 14 the profile is
                // applied directly, otherwise a failure while building it falls back to QVGA
                // alone.
                if(Integer.valueOf(Build.VERSION.SDK_INT) < 14){
                    if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)) {
                        mProfile = CamcorderProfile.get(
                                Camera.CameraInfo.CAMERA_FACING_BACK,
                                CamcorderProfile.QUALITY_QVGA);
                    } else if (CamcorderProfile
                            .hasProfile(CamcorderProfile.QUALITY_LOW)) {
                        mProfile = CamcorderProfile.get(
                                Camera.CameraInfo.CAMERA_FACING_BACK,
                                CamcorderProfile.QUALITY_LOW);
                    }
                    // Overrides the chosen profile: MP4 with H.264 video at 3 fps and 400000
                    // bit/s, and mono AAC audio at 8000 Hz and 17000 bit/s.
                    mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                    mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
                    mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
                    mProfile.videoFrameRate = 3;
                    mProfile.videoBitRate = 400000;
                    mProfile.audioChannels = 1;
                    mProfile.audioSampleRate = 8000;
                    mProfile.audioBitRate = 17000;
                    mediarecorder.setProfile(mProfile);
                }else {
                    try {
                        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)) {
                            mProfile = CamcorderProfile.get(
                                    Camera.CameraInfo.CAMERA_FACING_BACK,
                                    CamcorderProfile.QUALITY_QVGA);
                        } else if (CamcorderProfile
                                .hasProfile(CamcorderProfile.QUALITY_LOW)) {
                            mProfile = CamcorderProfile.get(
                                    Camera.CameraInfo.CAMERA_FACING_BACK,
                                    CamcorderProfile.QUALITY_LOW);
                        }
                        mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                        mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
                        mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
                        mProfile.videoFrameRate = 3;
                        mProfile.videoBitRate = 400000;
                        mProfile.audioChannels = 1;
                        mProfile.audioSampleRate = 8000;
                        mProfile.audioBitRate = 17000;
                        mediarecorder.setProfile(mProfile);
                    }catch (Exception e){
                        // Fallback path with the same settings, used when the preferred profile
                        // could not be built or applied.
                        mProfile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_BACK,CamcorderProfile.QUALITY_QVGA);
                        mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                        mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
                        mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
                        mProfile.videoFrameRate = 3;
                        mProfile.videoBitRate = 400000;
                        mProfile.audioChannels = 1;
                        mProfile.audioSampleRate = 8000;
                        mProfile.audioBitRate = 17000;
                        mediarecorder.setProfile(mProfile);
                        e.printStackTrace();
                    }
                }

                // Preview surface, output path and prepare must all come before start; an
                // exception anywhere in this block clears isRecording and releases camera and
                // recorder.
                mediarecorder.setPreviewDisplay(holder.getSurface());
                mediarecorder.setOutputFile(videFile.getAbsolutePath());
                mediarecorder.prepare();
                mediarecorder.setOnErrorListener(null);
                mediarecorder.setOnInfoListener(null);
                mediarecorder.start();
                isRecording = true;
            } catch (Exception e) {
                Log.v("tag", "eeee----->" + e.toString());
                e.printStackTrace();
                isRecording = false;
                release();
            }
        }
        timer.startAdd();
        return  videFile.getAbsolutePath();
    }

    // 停止录制
    public void stopRecording() {
        // The timer is read before the recorder is touched, so mlCount is set even if stopping
        // fails.
        mlCount=timer.stop();
        try {
            if(mediarecorder!=null) {
                Logger.i(getClass().getName(), "===============stopRecording()=================");
                // stop throws when the recorder is not recording or has no data; the catch then
                // releases camera and recorder.
                mediarecorder.stop();
                mediarecorder.release();
                mediarecorder = null;
            }
        } catch (Exception e) {
            release();
            e.printStackTrace();
        }
        try {
            // After such a failure the camera is null, so it is reopened with rotation 90 and
            // attached to the preview holder; otherwise the existing camera just resumes preview.
            if (myCamera == null) {
                try{
                    myCamera = Camera.open();
                }catch (RuntimeException e){
                    e.printStackTrace();
                    if(context!=null){
                        Toast.makeText(context, "打开摄像头失败，请重新打开", Toast.LENGTH_SHORT).show();
                    }
                }
                try {
                    Camera.Parameters mParameters = myCamera.getParameters();
                    mParameters.setRotation(90);
                    myCamera.setParameters(mParameters);
                    myCamera.setPreviewDisplay(holder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            myCamera.startPreview();
        } catch (Exception e) {
            release();
            e.printStackTrace();
        }
    }
    /**
     * 时间转换的方法
     */
    public static String change(int time) {
        // Formats a count of seconds as mm:ss and drops whole hours: 3725 gives 3725 % 3600 = 125,
        // so mm is 2, ss is 5 and the result is 02:05.
        StringBuffer timeRecord = new StringBuffer();
        // 这是计算分钟
        int mm = time % (60 * 60) / 60;
        timeRecord.append(mm < 10 ? "0" + mm + ":" : mm + ":");
        // 这是计算秒
        int ss = (time % (60 * 60)) % 60;
        timeRecord.append(ss < 10 ? "0" + ss : ss + "");
        return timeRecord.toString();
    }
    public void release() {
        // The recorder is stopped only once startRecording has named an output file; its errors
        // are printed and the camera is still released afterwards.
        if (mediarecorder != null && videFile != null) {
            try {
                mediarecorder.stop();// 停止
                mediarecorder.reset();// 重置
                mediarecorder.release();// 释放
                mediarecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (myCamera != null) {
            try {
                myCamera.stopPreview();
                myCamera.setPreviewCallback(null);
                // The camera is locked back from the recorder before it is released.
                myCamera.lock();
                myCamera.release();
                myCamera=null;
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Passes the camera to an existing recorder as well as storing it, so later start and stop
     * calls use it.
     */
    public void setCamera(Camera camera) {
        if(mediarecorder!=null){
            mediarecorder.setCamera(camera);
        }
        myCamera=camera;
    }



}
