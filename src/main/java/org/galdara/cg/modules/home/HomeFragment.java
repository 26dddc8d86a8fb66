/*
 * Home screen fragment: it builds its layout once and reuses it, shows the current city, and sends
 * its buttons to other screens, checking login first for some of them. Two broadcast receivers
 * feed it. InfoReceiver is registered in onCreateView and unregistered in onDestroyView, and it
 * drives the red indicators. ConnectionReceiver is created in onResume and unregistered in onPause
 * and onDetach, and it drives a delayed reconnect broadcast. A camera result becomes a Clue sent
 * by UploadOnlyClueInfoThread. When ClueHanlder reports success through handlerListener,
 * startUpLoadAttachment queues the photo on a thread pool, and uploadListener ends the flow by
 * posting upLoadOver. Window touches are blocked from onStart and onCreateView until 600 ms after
 * onResume while the buttons slide in, and onStop hides the buttons again so the next start
 * replays the slide.
 */
package org.galdara.cg.modules.home;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pelrelio.demo.GPSService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.MainActivity;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.ClueAttachmentDao;
import org.galdara.cg.db.dao.ClueDao;
import org.galdara.cg.db.dao.PoliceInfoDao;
import org.galdara.cg.db.dao.SessionDao;
import org.galdara.cg.db.dao.UploadDao;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.thread.UploadOnlyClueInfoThread;
import org.galdara.cg.modules.home.clue.ClueHanlder;
import org.galdara.cg.modules.home.clue.ClueTakeCameraActivity;
import org.galdara.cg.modules.home.clue.ClueThreadPoolManager;
import org.galdara.cg.modules.home.clue.UploadClueAttachment;
import org.galdara.cg.modules.home.query.QueryActivity;
import org.galdara.cg.modules.home.remessrecord.RemessRecordMainActivity;
import org.galdara.cg.modules.home.remessrecord.RemessTypeSelect;
import org.galdara.cg.modules.home.shark.SharkAskHelp;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.ui.base.BaseSlidingFragmentActivity;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.KickBackAnimator;
import org.galdara.cg.utils.MultiThreadUpload;
import org.galdara.cg.utils.SharedPreferencesUtils;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 应用主界面，内容界面
 */

public class HomeFragment extends BaseFragment {
    /**
     * Also passed as the fragment tag when backListener swaps this fragment back in.
     */
    private final String TAG = "HomeFragment";
    /**
     * A new instance is made on every onResume. Both onPause and onDetach unregister it, and
     * unregistering a receiver that is not registered throws IllegalArgumentException, which those
     * methods catch.
     */
    private ConnectionReceiver connectionReceiver;
    private final int Setting_SOS_PEOPLE = 0;
    /**
     * Request code for ClueTakeCameraActivity; onActivityResult checks it before the city code.
     */
    private int TAKEIMAGEREQUESTCODE = 1;
    /**
     * Request code for SelectCityActivity; its result carries the chosen name in the "city" extra.
     */
    private int CITYNAME = 2;
    @ViewInject(R.id.above_toHome)
    private ImageView toHome;
    @ViewInject(R.id.fragment_home_parent_framelayout)
    private FrameLayout frameLayout;

    @ViewInject(R.id.menu_frame)
    private View homeContent;

    @ViewInject(R.id.imageview_above_query)
    private TextView textViewClientName;
    @ViewInject(R.id.view_home_button_text_alarm)
    private Button textAlarmBtn;
    /**
     * Made visible by InfoReceiver when a message's trimmed MESSAGE_TYPE equals Constants.JQ; no
     * code here hides it again.
     */
    @ViewInject(R.id.jq_red_mark)
    private ImageView jqRedMark;
    /**
     * Shown while the stored unread session count is nonzero and made INVISIBLE otherwise, so its
     * layout space is kept.
     */
    @ViewInject(R.id.unread_remess_count)
    private ImageView redPoint;
    @ViewInject(R.id.current_location)
    private TextView currentLocation;

    /**
     * Recreated and registered on every onCreateView; onDestroyView unregisters it, keeping the
     * two calls paired.
     */
    private InfoReceiver infoReceiver;
    private PoliceInfoDao dao = null;
    private String text = null;
    private SessionDao sessionDao = null;

    @ViewInject(R.id.view_home_button_clue)
    private Button remessPublish;
    @ViewInject(R.id.view_home_button_voice_alarm)
    private Button myQuery;
    @ViewInject(R.id.my_remess_fl)
    private FrameLayout myRemess;

    @ViewInject(R.id.img1)
    private ImageView img1;
    @ViewInject(R.id.img2)
    private ImageView img2;
    @ViewInject(R.id.img3)
    private ImageView img3;
    @ViewInject(R.id.top)
    private RelativeLayout top;
    /**
     * Read from the default display in onViewCreated, for the screen-height based translate
     * animations below.
     */
    private int screenHeight;
    float downPos;
    LinearLayout.LayoutParams linearParams;


    /**
     * 管理用户的属性
     */
    private UserDao userDao = null;
    /**
     * Created lazily by the first camera result. failCallBack, upLoadOver and
     * startUpLoadAttachment dereference it, so they rely on onActivityResult having run first.
     */
    ProgressDialog uploadDialog = null;
    /**
     * Built once with handlerListener and reused for every later photo, so callbacks always come
     * back to this fragment's listener.
     */
    private ClueHanlder clue_handler = null;

    private ClueDao clueDao;
    private ClueAttachmentDao clueAttachmentDao;
    /**
     * Holds only the latest photo: onActivityResult clears it and adds one picture before each
     * upload, and startUpLoadAttachment reads it afterwards.
     */
    private List<ClueAttachment> attachments = new ArrayList<ClueAttachment>();
    ClueHanlder.HandlerListener handlerListener = new ClueHanlder.HandlerListener() {
        @Override
        public void successCallBack(long clueId) {
        }

        //上传服务器成功后回调
        @Override
        public void successCallBack(Clue clue) {
            // The clue record is accepted first; only then are the files attached to it sent.
            startUpLoadAttachment();
        }

        @Override
        public void failCallBack() {
            // The check keeps dismiss from running on a dialog that is already closed.
            if (uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
        }
    };

    Handler handler1 = new Handler();
    /**
     * Bound to the looper of the thread that constructs the fragment. It delays the reconnect
     * broadcast and posts upLoadOver, so UI work from other threads runs there.
     */
    private Handler handler = new Handler();
    /**
     * Handed to RemessTypeSelect so that screen can put this fragment back, with or without
     * animation, under TAG.
     */
    public BackListener backListener = new BackListener() {
        @Override
        public void back(Fragment old, FragmentManager fm) {
            replaceFragment(old, HomeFragment.this, TAG, fm);
        }

        @Override
        public void backNoAnimation(Fragment old, FragmentManager fm) {
            replaceFragmentNoAnimation(old, HomeFragment.this, TAG, fm);
        }
    };

    /**
     * Broadcasts Contents.ReConnectReceiver through the application context. ConnectionReceiver
     * schedules it and cancels it.
     */
    public Runnable sendCheckConnectState = new Runnable() {
        @Override
        public void run() {
            Intent reConnect = new Intent();
            reConnect.setAction(Contents.ReConnectReceiver);
            App.getInstance().sendBroadcast(reConnect);
        }
    };
    /**
     * Inflated once and returned again on later onCreateView calls, which keeps the injected views
     * and their state.
     */
    private View viewContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not destroyed on configuration changes, so cached fields such as
        // viewContent, the DAOs and uploadDialog survive them.
        this.setRetainInstance(true);
    }

    //选择城市
    @OnClick(R.id.current_location)
    public void onClickCity(View v) {
        // The result arrives in onActivityResult with CITYNAME, and that method saves it to the
        // city preference.
        Intent intent = new Intent(getActivity(), SelectCityActivity.class);
        startActivityForResult(intent, CITYNAME);
    }

    /**
     * Final step of a photo upload: closes the dialog if it is open and shows the completion
     * toast.
     */
    private Runnable upLoadOver = new Runnable() {

        @Override
        public void run() {
            if (uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            Toast.makeText(getActivity(), "上传完成", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("Krislq", "onCreateView:" + text);
        // The view is built once and reused. On later calls it may still belong to the old
        // container (it has none once the next screen replaced it), so it is detached first when
        // it has one; returning a view that already has a parent makes adding it throw.
        if (viewContent == null) {
            viewContent = init(inflater, R.layout.fragment_home);
        } else {
            ViewGroup parent = (ViewGroup) viewContent.getParent();
            if (parent != null)
                parent.removeView(viewContent);
        }

        // One-time login prompt: if the app asked for it and nobody is logged in, tapping the text
        // alarm button runs onClickToAlarmText's user check. The flag is then cleared so later
        // view creations skip it.
        if (App.isShowLogin && App.logonUser == null) {
            textAlarmBtn.performClick();
            App.isShowLogin = false;
        }
        // City precedence: the saved preference wins, then the GPS city. If both are empty, the
        // label keeps its layout text.
        String currentCity = (String) SharedPreferencesUtils.getValueByName("city_pref", "city", 0);
        if (currentCity.isEmpty()) {
            if (GPSService.getLocationData() != null) {
                currentCity = GPSService.getLocationData().getCity();
            }
        }
        if (currentCity != null && !currentCity.isEmpty()) {
            currentLocation.setText(currentCity);
        }

        if (sessionDao == null) {
            sessionDao = new SessionDao(getActivity());
        }
        sessionDao.addRecentThreeSessionCreatTimes();

        if (dao == null) {
            dao = new PoliceInfoDao(getActivity());
        }
        // Blocks touches on the whole window while the entry animation runs; onResume clears the
        // flag after 600 ms.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        if (userDao == null) {
            userDao = new UserDao(getActivity());
        }
        Button btn = (Button) viewContent.findViewById(R.id.view_home_button_clue);

        // Registers on every view creation; onDestroyView is the matching unregister.
        initBroadcastReceive();
        return viewContent;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textAlarmBtn = (Button) viewContent.findViewById(R.id.view_home_button_text_alarm);
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Both toggles check for null because the fragment may be detached from MainActivity when they
     * are called.
     */
    public void setSlidingMenuOFF() {
        MainActivity act = (MainActivity) getActivity();
        if (act != null)
            act.sm.setTouchModeAbove(2); // 禁止滑动
    }

    public void setSlidingMenuON() {
        MainActivity act = (MainActivity) getActivity();
        if (act != null)
            act.sm.setTouchModeAbove(0); // 边缘滑动
    }

    /**
     * One receiver listens for three actions: the info action named in the constructor plus the
     * two added below.
     */
    private void initBroadcastReceive() {
        //实例化广播接受者
        infoReceiver = new InfoReceiver();
        //实例化广播过滤器
        IntentFilter info_filter = new IntentFilter("android.intent.action.InfoReceiver");
        //添加需要接收的广播
        info_filter.addAction("baidu_map_broadcast_action");
        info_filter.addAction("safe_key_broadcast_action");
        //注册广播接受者
        getActivity().registerReceiver(infoReceiver, info_filter);
    }

    /**
     * Updates the indicators. For the info action it shows jqRedMark on a JQ message and refreshes
     * redPoint from the stored count.
     */
    class InfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String messageType = intent.getStringExtra("MESSAGE_TYPE");
            String action = intent.getAction();
            if (action.equals("baidu_map_broadcast_action")) {
                String currentCity = intent.getStringExtra("current_city_by_baidu");
                if (currentCity != null && !currentCity.trim().equals("")) {
                }
            } else if (action.equals("android.intent.action.InfoReceiver")) {
                // Trimming before the comparison lets a type with surrounding spaces still match
                // Constants.JQ.
                if (messageType != null && Constants.JQ.equals(messageType.trim())) {
                    jqRedMark.setVisibility(View.VISIBLE);
                }
                //更新红点提示的状态
                getUnreadSession();
            }
        }
    }

    /**
     * Reads the unread count from the "session" preferences. Any nonzero value, negative included,
     * shows the red point.
     */
    public void getUnreadSession() {
        int count = (Integer) SharedPreferencesUtils.getValueByName("session", "unread_count", 1);
        if (count != 0) {
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reports only whether the GPS provider is enabled, not whether a fix is available.
     */
    public boolean isEnableGPS() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == TAKEIMAGEREQUESTCODE) {
                // The camera screen returns the saved image path in the "uri" extra; it becomes
                // the attachment's filePath.
                String imagePath = data.getStringExtra("uri");
                // The clue time has minute precision in the "yyyy-MM-dd HH:mm" pattern.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String currentDate = df.format(new Date());
                if (clueDao == null) {
                    clueDao = new ClueDao(getActivity());
                }
                if (clueAttachmentDao == null) {
                    clueAttachmentDao = new ClueAttachmentDao(getActivity());
                }
                if (clue_handler == null) {
                    clue_handler = new ClueHanlder(clueDao, getActivity(), handlerListener);
                }
                Clue clue = createClue(currentDate);
                if (uploadDialog == null) {
                    uploadDialog = new ProgressDialog(getActivity());
                    uploadDialog.setMessage("正在上传,请稍后...");
                    uploadDialog.setCanceledOnTouchOutside(false);
                }
                // Clearing first means a photo whose upload never finished is dropped when a new
                // one is taken.
                attachments.clear();
                ClueAttachment attachment = new ClueAttachment();
                attachment.filePath = imagePath;
                attachment.fileType = ClueAttachment.pictureType;//图片
                attachment.clue = clue;
                attachments.add(attachment);

                // The dialog is shown before the thread starts, so the success and failure
                // callbacks find it open.
                if (!uploadDialog.isShowing()) {
                    uploadDialog.show();
                }
                // Sends only the clue fields; the picture follows once handlerListener reports
                // success.
                UploadOnlyClueInfoThread uploadClueInfoThread = new UploadOnlyClueInfoThread(getActivity(), clue, clue_handler);
                uploadClueInfoThread.start();
            } else if (requestCode != 0) {
                if (requestCode == CITYNAME) {
                    currentLocation.setText(data.getStringExtra("city"));
                    // Persisting the city makes the next onCreateView show it ahead of the GPS
                    // city.
                    SharedPreferencesUtils.WriteSharedPreferences("city_pref", "city", data.getStringExtra("city"));
                }
            }
        }

    }

    /**
     * Builds an anonymous clue with a fixed case type (name "盗窃", id 507). Without GPS data, the
     * address falls back to "未知" and lat/lng to the string "0.0". Otherwise the coordinates are
     * turned into strings by concatenation with "".
     */
    public Clue createClue(String currentDate) {
        Clue clue = new Clue();
        clue.setCaseTypeName("盗窃");
        clue.setCaseTypeId(507L);
        clue.remessExplain = "盗窃";
        clue.remessAddress = GPSService.getLocationData() != null ? GPSService.getLocationData().getAddrStr() : "未知";
        clue.remessTime = currentDate;
        clue.lat = GPSService.getLocationData() != null ? GPSService.getLocationData().getLatitude() + "" : "0.0";
        clue.lng = GPSService.getLocationData() != null ? GPSService.getLocationData().getLongitude() + "" : "0.0";
        clue.remessAddress = GPSService.getLocationData() != null ? GPSService.getLocationData().getAddrStr() : "未知";
        clue.setIsAnonymous(1);
        return clue;
    }

    /**
     * If App.logonUser is null, it first loads the user whose account equals Constants.Account
     * into it. Then it fills the JSON body. Any exception is only printed, so missing location
     * data returns an object holding just the keys put before the failing line, here caseTypeName
     * and caseDescription.
     */
    public JSONObject createClueJSON(String currentDate) {
        JSONObject joClueInfo = new JSONObject();
        if (App.logonUser == null) {
            try {
                App.logonUser = (User) userDao.findFirst(Selector.from(User.class).where("account", "=", Constants.Account));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        try {
            joClueInfo.put("caseTypeName", "盗窃");
            joClueInfo.put("caseDescription", "盗窃");
            joClueInfo.put("uploadPlace", GPSService.getLocationData().getAddrStr());
            joClueInfo.put("userId", App.logonUser.serverId);
            // pointY holds the longitude and pointX the latitude.
            joClueInfo.put("pointY", GPSService.getLocationData().getLongitude());
            joClueInfo.put("pointX", GPSService.getLocationData().getLatitude());
            joClueInfo.put("caseTypeId", "507");
            joClueInfo.put("shootPlace", GPSService.getLocationData().getAddrStr());
            joClueInfo.put("policeIntelligenceId", "");
            joClueInfo.put("shootTime", currentDate);
            joClueInfo.put("isAnonymous", 1);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return joClueInfo;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            getActivity().unregisterReceiver(connectionReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Shared flag read elsewhere; it is true only between onResume and onPause, or until a
        // button opens another screen.
        Contents.isHomeCurrentTop = false;
        try {
            getActivity().unregisterReceiver(connectionReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Contents.isHomeCurrentTop = true;
        this.getUnreadSession();
        connectionReceiver = new ConnectionReceiver();
        IntentFilter _filter = new IntentFilter("android.intent.action.connectionStatus");
        getActivity().registerReceiver(connectionReceiver, _filter);
        int connected_state = App.connected_state;

        // The null check covers the fragment being detached before the 600 ms delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }, 600);
        Log.d("HomeFragment", "HOME RESUME");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Touches stay blocked until onResume's delayed clear; the slide-in starts now.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        showAnimation();
    }

    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 1 and so cancels any pending reconnect. A value of 3
            // restarts the 5000 ms (1000 * 5) timer. Removing it first keeps a burst of 3s from
            // queueing several broadcasts, because each one pushes the single pending run back.
            // Other values are ignored.
            int isConnected = intent.getIntExtra("isConnected", 1);
            if (isConnected == 1)
                handler.removeCallbacks(sendCheckConnectState);
            if (isConnected == 3) {
                handler.removeCallbacks(sendCheckConnectState);
                handler.postDelayed(sendCheckConnectState, 1000 * 5);
            }
        }
    }

    @OnClick(R.id.above_toHome)
    public void onClickToHome(View v) {
        ((BaseSlidingFragmentActivity) getActivity()).showMenu();
    }

    @OnClick(R.id.imageview_above_select_alarm_city)
    public void onClickSelectAlarmCity(View v) {

    }

    @OnClick(R.id.view_home_button_text_alarm)
    public void onClickToAlarmText(View v) {
        // getCurrentUser needs the MainActivity host, so this cast assumes the fragment lives in
        // MainActivity.
        User user = App.getInstance().getCurrentUser((MainActivity) getActivity());
        if (user == null) {
            Toast.makeText(getActivity(), "您尚未登录，请先登录...", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), RemessRecordMainActivity.class);
            startActivity(intent);
        }
    }


    //语音查询
    @OnClick(R.id.view_home_button_voice_alarm)
    public void onClickToAlarmVoice(View v) {

        Activity act = this.getActivity();
        Intent intent = new Intent(act, QueryActivity.class);
        act.startActivity(intent);
        // Must run after startActivity so the slide-left transition applies to this launch.
        act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    @OnClick(R.id.view_home_button_clue)
    public void onClickToClueInfo(View v) {
        User user = App.getInstance().getCurrentUser((MainActivity) getActivity());
        if (user == null) {
            Toast.makeText(getActivity(), "您尚未登录，请先登录...", Toast.LENGTH_SHORT).show();
        } else {
            Contents.isHomeCurrentTop = false;
            // The pushed string names the target and the return fragment. It is pushed before the
            // swap, together with the backListener below, so RemessTypeSelect can return here.
            App.getInstance().stack.push("RemessTypeSelect,HomeFragment");
            RemessTypeSelect viewClue = new RemessTypeSelect();
            viewClue.backListener = backListener;
            replaceFragment(HomeFragment.this, viewClue, "RemessTypeSelect");
            ((MainActivity) getActivity()).index = 8;
        }
    }

    //求助
    @OnClick(R.id.view_home_button_shark)
    public void onClickToShark(View v) {
        User user = App.getInstance().getCurrentUser((MainActivity) getActivity());
        if (user == null) {
            Toast.makeText(getActivity(), "您尚未登录，请先登录...", Toast.LENGTH_SHORT).show();
        } else {
            Contents.isHomeCurrentTop = false;
            Intent intent = new Intent(getActivity(), SharkAskHelp.class);  //摇一摇界面
            getActivity().startActivity(intent);
        }
    }

    @OnClick(R.id.view_home_button_take_image)
    public void onClickToTakeImageClue(View v) {
        // The result is handled in onActivityResult under TAKEIMAGEREQUESTCODE, which starts the
        // clue upload.
        Intent myCamera = new Intent(getActivity(), ClueTakeCameraActivity.class);
        startActivityForResult(myCamera, TAKEIMAGEREQUESTCODE);
    }

    //启动上传
    public void startUpLoadAttachment() {
        // Each attachment becomes its own task on the shared pool, and only the last one is given
        // upLoadOver. For example, with three attachments, indexes 0 and 1 pass null and index 2
        // passes upLoadOver. An empty list submits nothing and leaves the dialog as it was.
        ExecutorService exec = ClueThreadPoolManager.getExecutorService();
        int size = attachments.size();
        if (size > 0) {
            if (!uploadDialog.isShowing()) {
                uploadDialog.show();
            }
            for (int i = 0; i < size; i++) {
                ClueAttachment attach = attachments.get(i);
                UploadClueAttachment upload;
                if (i != size - 1) {
                    upload = new UploadClueAttachment(attach, attach.clue, null, null, i);//不是最后一个
                } else {
                    upload = new UploadClueAttachment(attach, attach.clue, upLoadOver, null, i);//最后一个
                }
                // Each task gets its own UploadDao and the shared uploadListener.
                upload.setData(uploadListener, new UploadDao(getActivity()));
                exec.execute(upload);
            }
        }
    }

    /** Runs upLoadOver on the main thread once the photo is sent. */
    private MultiThreadUpload.IUploadListener uploadListener = new MultiThreadUpload.IUploadListener() {
        @Override
        public void success(ClueAttachment attach) {
            handler.post(upLoadOver);
        }

        @Override
        public void failed(ClueAttachment attach) {
        }

        @Override
        public void updateProgress(float progress) {
        }

        @Override
        public void updateTotalProgress() {
        }
    };

    private Handler mHandler = new Handler();
    float offset = 0;

    /**
     * Reveals the three buttons one after another, (i + 1) * 80 ms apart, at 80, 160 and 240 ms.
     * Each slides from 600 px below to its place over 900 ms, and KickBackAnimator shapes the
     * values. onStop makes them invisible again, so every onStart replays the sequence.
     */
    private void showAnimation() {


        final List<View> views = new ArrayList<View>();
        views.add(remessPublish);
        views.add(myRemess);
        views.add(myQuery);
        for (int i = 0; i < views.size(); i++) {
            final View child = views.get(i);
            // Capturing child as a final local gives each runnable its own button.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);


                    final ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 600, 0);
                    fadeAnim.setDuration(900);

                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    kickAnimator.setDuration(1000f);
                    fadeAnim.setEvaluator(kickAnimator);
                    fadeAnim.start();
                }
            }, (i + 1) * 80);
        }


    }

    /**
     * Moves a view down from offset to offset + screenH. For example, with screenH 1920 and offset
     * 0, the view sits at y = 960 halfway through. Because setY moves the real view, the end
     * position stays after the animation.
     */
    public class MyTranslateAnim extends Animation {
        int screenH = 0;
        View view;
        float offset;

        public MyTranslateAnim(int screenH, View view, float offset) {
            this.screenH = screenH;
            this.view = view;
            this.offset = offset;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            view.setY(offset + screenH * interpolatedTime);
            if (interpolatedTime == 1) {
                // 如果动画执行完毕，更新真实布局文件，否则会重新回到原位置
                view.setY(screenH + offset);
            }
            super.applyTransformation(interpolatedTime, t);
        }

    }


    /**
     * Moves a view from y = screenH up to 0, for example y = 960 halfway through when screenH is
     * 1920.
     */
    public class MyTranslateAnimUp extends Animation {
        int screenH = 0;
        View view;

        public MyTranslateAnimUp(int screenH, View view) {
            this.screenH = screenH;
            this.view = view;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            view.setY(screenH - screenH * interpolatedTime);
            if (interpolatedTime == 1) {
                // 如果动画执行完毕，更新真实布局文件，否则会重新回到原位置
                view.setY(0);
            }
            super.applyTransformation(interpolatedTime, t);
        }

    }

    public void back() {
        MainActivity.setCas(0);
    }

    /**
     * Pairs with the registration in onCreateView. The catch absorbs the exception raised when the
     * receiver is not registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("tag", "onDestroyView() HomeFragment");
        try {
            getActivity().unregisterReceiver(infoReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hiding the buttons lets showAnimation reveal them from an invisible state on the next
        // start.
        remessPublish.setVisibility(View.INVISIBLE);
        myRemess.setVisibility(View.INVISIBLE);
        myQuery.setVisibility(View.INVISIBLE);
    }

    /**
     * Moves a view from y = 0 to y = offset, for example y = 150 halfway through when offset is
     * 300. Unlike the two classes above it sets no explicit final position.
     */
    public class MyTranslateAnimation extends Animation {

        private int offset;
        private View mView;

        public MyTranslateAnimation(int i, View v) {
            offset = i;
            this.mView = v;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // 设定偏移量
            mView.setY(offset * interpolatedTime);
        }
    }
}
