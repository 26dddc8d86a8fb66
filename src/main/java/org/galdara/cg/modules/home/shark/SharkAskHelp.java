/*
 * Turns a device shake into a nearby lookup for the category picked in the radio group, which is
 * kept in App's poiType. A ShakeListener calls startShakingAnim, which slides the upper and lower
 * panels apart and back. When the animation ends, the clue category posts the GPS position and
 * user id to the server, while other categories open MapNearbyActivity with the type. A clue reply
 * fills a popup card, loads its image, animates the card in and saves a ShakeHistory row. Tapping
 * the card opens the detail screen, and returning from it hides the card.
 */
package org.galdara.cg.modules.home.shark;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pelrelio.demo.GPSService;

import java.util.HashMap;

import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.MainActivity;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.ShakeHistoryDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ShakeHistory;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.modules.home.remessrecord.RemessNearbyDetail;
import org.galdara.cg.modules.receiver.LogoutReceiver;
import org.galdara.cg.utils.ViewHolder;
import org.galdara.cg.utils.glide.GlideLoader;

/**
 * Gets radio changes through onCheckedChanged and logout callbacks through doAfter, which is left
 * empty.
 */
public class SharkAskHelp extends FragmentActivity implements
        RadioGroup.OnCheckedChangeListener,LogoutReceiver.LogoutListener {
    public static final String TAG = "SharkAskHelp";

    /**
     * Start delay in milliseconds of the return half of each panel animation, so it begins 500 ms
     * into the 800 ms outward half.
     */
    private final int offset = 500;
    /**
     * Length in milliseconds of each half, so each panel set runs from 0 to 500 + 800 = 1300 ms.
     */
    private final int duration = 800;

    private ShakeListener mShakeListener;
    private LinearLayout up;
    private LinearLayout down;
    private View line1;
    private View line2;
    /**
     * Values written to App's poiType; NEARBY_CLUE (3) is the only one that asks the server for a
     * clue, the others go to the map screen.
     */
    private final int NEARBY_FACTORY = 1;
    private final int NEARBY_GARBAGE = 2;
    private final int NEARBY_CLUE = 3;
    private RadioGroup mRadioGroup;
    private ShakeHistoryDao historyDao;

    private RelativeLayout newRemessLayout;
    private Animation shakeRemessAnimation;

    /**
     * Last clue parsed from the server; it stays null until a reply is parsed, and card taps do
     * nothing until then.
     */
    private Clue clue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_home_shark);// 加载布局
        newRemessLayout = (RelativeLayout) findViewById(R.id.near_remess_layout);
        up = (LinearLayout) findViewById(R.id.image_up);
        down = (LinearLayout) findViewById(R.id.image_down);
        line1 = findViewById(R.id.line_view_1);
        line2 = findViewById(R.id.line_view_2);
        mRadioGroup = (RadioGroup) findViewById(R.id.nearby_radio_group);
        // 实现摇一摇监听器
        mShakeListener = new ShakeListener(this);
        // The listener is attached before the first button is checked, so that check, when it
        // changes the selection, runs onCheckedChanged and sets poiType.
        mRadioGroup.setOnCheckedChangeListener(this);
        ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);

        // Created here so it exists before any server reply reaches latestListHandler.
        historyDao = new ShakeHistoryDao(this);

        // 设置摇一摇监听器，当摇一摇感应触发时触发到动画
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            public void onShake() {
                // 添加震动动画
                startShakingAnim();
            }
        });
        newRemessLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clue != null) {
                    Intent intent = new Intent(SharkAskHelp.this,
                            RemessNearbyDetail.class);
                    intent.putExtra("clue", clue);
                    // Request code 0; onActivityResult ignores the codes and always hides the card
                    // on return.
                    startActivityForResult(intent, 0);
                }

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // A global flag read from MainActivity; when it is set on return to this screen, the
        // screen closes itself.
        if (MainActivity.isToLogin) {
            finish();
        }
    }

    // 界面显示的时候也需要开启监听
    @Override
    public void onResume() {
        super.onResume();
        mShakeListener.start();
    };

    // 界面停止的时候也需要停止监听，防止耗用系统资源
    @Override
    public void onPause() {
        super.onPause();
        mShakeListener.stop();
    };

    /*
     * 从详情返回后隐藏附近报料
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing the running entry animation first lets GONE take effect on the card.
        newRemessLayout.clearAnimation();
        newRemessLayout.setVisibility(View.GONE);
    }

    public void startShakingAnim() {

        // The upper panel moves up by its own height, then down by the same amount, so it ends
        // where it started.
        AnimationSet animup = new AnimationSet(true);

        TranslateAnimation mup0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mup0.setDuration(duration);
        TranslateAnimation mup1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mup1.setDuration(duration);
        // The listener sits on the return half, whose end closes the whole shake effect and
        // chooses the next step.
        mup1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);

                // Reads the shared poiType, so the category checked at the moment the animation
                // ends decides the result.
                if (App.getInstance().poiType == NEARBY_CLUE) {
                    loadLatestNewspapers();
                    // Starts the shake listener again on the clue path, where the user stays on
                    // this screen.
                    mShakeListener.start();
                } else {
                    Intent intent = new Intent(SharkAskHelp.this,
                            MapNearbyActivity.class);
                    intent.putExtra("type", App.getInstance().poiType);
                    startActivity(intent);
                }
            }
        });
        mup1.setStartOffset(offset);

        animup.addAnimation(mup0);
        animup.addAnimation(mup1);
        up.startAnimation(animup);

        // The lower panel mirrors the upper one: it moves down by its own height, then back up.
        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mdn0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mdn0.setDuration(duration);
        TranslateAnimation mdn1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mdn1.setDuration(duration);
        mdn1.setStartOffset(offset);

        animdn.addAnimation(mdn0);
        animdn.addAnimation(mdn1);
        down.startAnimation(animdn);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Takes a View like a click handler and just closes the screen.
     */
    public void toHome(View v) {
        finish();
    }

    /**
     * Opens the shake settings screen.
     */
    public void shakSetting(View v) {
        startActivity(new Intent(this, ShakingPreference.class));
    }

    @Override
    public void doAfter() {
    }

    /**
     * 加载最新报事
     */

    private void loadLatestNewspapers() {
        // Reloads the stored user when none is in memory, since the request body needs its
        // serverId.
        if (App.logonUser == null) {
            App.getInstance().restoreUser();
        }
        // Both a location fix and a user are required; if either is missing, only a toast is
        // shown.
        if (GPSService.getLocationData() != null && App.logonUser != null) {
            RequestParameter requestParameter = new RequestParameter();
            requestParameter.setHandler(latestListHandler);
            requestParameter.setPath(RequestPath.getNearRemess);
            // The body holds the current latitude and longitude plus the user's server id.
            JSONObject joClueInfo = new JSONObject();
            try {
                joClueInfo.put("lat", GPSService.getLocationData()
                        .getLatitude());
                joClueInfo.put("lng", GPSService.getLocationData()
                        .getLongitude());
                Log.v("tag", "lat "+GPSService.getLocationData()
                        .getLatitude());
                joClueInfo.put("userId", App.logonUser.serverId);
                requestParameter.setJson(joClueInfo);
                requestParameter.setHandler(latestListHandler);
                requestParameter.setPath(RequestPath.getNearRemess);
                // Posts on a background thread, and the reply comes back through
                // latestListHandler.
                RequestFactory.RequestServerPostThread(requestParameter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "暂未获取到您的地理位置", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * ThreadHandler delivers the response to handleResult, where the views are updated.
     */
    private Handler latestListHandler = new ThreadHandler(
            new ThreadHandler.ThreadResult() {

                @Override
                public void handleResult(ResponseResult result) {
                    // A null result or a message of "NO" means nothing is nearby. Any other
                    // message goes on to parsing.
                    if (result==null||(result!=null&&result.getMsg()!=null&&result.getMsg().equals("NO"))) {
                        Toast.makeText(SharkAskHelp.this,
                                "附近木有报料(＞﹏＜)", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // Everything below expects a "data" object. A missing key or a count that is
                    // not a number throws, and the catch block shows an error toast.
                    JSONObject rootJSON = result.getJson();
                    try {
                        Log.v("tag", "handleResult  "+ rootJSON.toString());
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        rootJSON = rootJSON.getJSONObject("data");
                        clue = new Clue();
                        clue.userName = rootJSON.getString("userName");
                        clue.distance = rootJSON.getString("distance");
                        clue.lng = rootJSON.getString("lng");
                        clue.lat = rootJSON.getString("lat");
                        clue.userId = rootJSON.getString("userId");
                        // Counts arrive as strings and are parsed, so "12" becomes 12 and ""
                        // throws NumberFormatException.
                        clue.praiseCount = Integer.parseInt(rootJSON
                                .getString("praiseCount"));
                        clue.remessCount = Integer.parseInt(rootJSON
                                .getString("remessCount"));
                        clue.remessStatus = rootJSON.getString("remessStatus");
                        clue.isPraise = rootJSON.getString("isPraise");
                        clue.remessTime = rootJSON.getString("remessTime");
                        clue.remessAddress = rootJSON
                                .getString("remessAddress");
                        clue.remessExplain = rootJSON
                                .getString("remessExplain");
                        clue.remessScore = rootJSON.getString("remessScore");
                        clue.manaFileId = rootJSON.getString("manaFileId");
                        clue.serverId = Long.parseLong(rootJSON.getString("id"));

                        // 填值
                        ImageView remessImag = (ImageView) ViewHolder.get(
                                newRemessLayout, R.id.remess_image);
                        TextView remessUserName = (TextView) ViewHolder.get(
                                newRemessLayout, R.id.remess_user_name);
                        TextView remessContent = ((TextView) ViewHolder.get(
                                newRemessLayout, R.id.remess_content));
                        remessUserName.setText(clue.userName);
                        remessContent.setText(clue.remessExplain);
                        // The image URL is built from the image endpoint with manaFileId as a
                        // query parameter, and the same URL is stored in the history row.
                        map.put("manaFileId", clue.manaFileId);
                        String path = RequestPathFactory
                                .getRequestGetPath(RequestPathFactory
                                        .getRequestPostPath(RequestPath.getNearRemessImage),
                                        map);
                        // 加载图片
                        GlideLoader.getInstance().loadImage(path,
                                remessImag, R.drawable.image_loading_bg);
                        newRemessLayout.setVisibility(View.VISIBLE);

                        // 执行动画
                        shakeRemessAnimation = AnimationUtils.loadAnimation(
                                SharkAskHelp.this, R.anim.shark_top_in);
                        shakeRemessAnimation.reset();
                        newRemessLayout.startAnimation(shakeRemessAnimation);
                        ShakeHistory history = new ShakeHistory(0, clue.serverId, clue.userName, clue.distance, path, clue.remessAddress, clue.remessExplain, clue.remessCount, String.valueOf(clue.lng), String.valueOf(clue.lat), null, null);
                        // Each parsed reply adds one ShakeHistory row, even when the same clue
                        // comes back again.
                        historyDao.save(history);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SharkAskHelp.this, "出错啦，你手气太不好了，提高人品吧",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            });

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Factory and garbage hide any shown card because their results open on the map screen.
        // Clue keeps the card so the last result stays visible.
        switch (checkedId) {
            case R.id.nearby_factory:
                App.getInstance().poiType = NEARBY_FACTORY;
                newRemessLayout.clearAnimation();
                newRemessLayout.setVisibility(View.GONE);
                break;
            case R.id.nearby_garbage:
                App.getInstance().poiType = NEARBY_GARBAGE;
                newRemessLayout.clearAnimation();
                newRemessLayout.setVisibility(View.GONE);
                break;
            case R.id.nearby_clue:
                App.getInstance().poiType = NEARBY_CLUE;
                break;
        }

    }
}
