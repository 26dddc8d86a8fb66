/*
 * Shows two groups of records in an expandable list: group 0 holds the nearRemessList items and
 * group 1 the sameTypeRemessList items returned by getRecommendRemessList. Each onResume posts the
 * user id and the current GPS latitude and longitude. latestListHandler parses both arrays into
 * Clue objects, replaces the adapter's groups and expands every group. Tapping a child opens
 * RemessNearbyDetail with that Clue, and the back image finishes the activity.
 */
package org.galdara.cg.modules.home.remessrecord;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import pelrelio.demo.GPSService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.ui.base.BaseFragmentActivity;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.view.annotation.ViewInject;

public class UploadRemessSuccess extends BaseFragmentActivity {
    @ViewInject(R.id.view_setting_personal_info_duty_back)
    private ImageView back;
    @ViewInject(R.id.remess_upload_success_nearby_XListView)
    private ExpandableListView nearbyListView;

    /**
     * Its data is a list of groups, each a List of Clue, indexed first by group position and then
     * by child position.
     */
    private AdapterUploadRemessSuccess adapterNearby = null;


    @Override
    public void onLogout() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remess_upload_success_activity_main);
        // Injection fills back and nearbyListView from the layout set just above. It must run
        // after setContentView and before the listeners below use those fields.
        ViewUtils.inject(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nearbyListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The outer list holds groups, so the group is cast to List before taking the
                // child. Returning false leaves the click unconsumed.
                if (adapterNearby != null && !adapterNearby.getData().isEmpty()) {
                    Intent intent = new Intent(UploadRemessSuccess.this, RemessNearbyDetail.class);
                    intent.putExtra(
                            "clue",
                            (Serializable) ((List) adapterNearby.getData()
                                    .get(groupPosition)).get(childPosition));
                    UploadRemessSuccess.this.startActivity(intent);
                }
                return false;
            }
        });
        // Passing null removes the default expand and collapse arrow.
        nearbyListView.setGroupIndicator(null);
        adapterNearby = new AdapterUploadRemessSuccess(UploadRemessSuccess.this);
        nearbyListView.setAdapter(adapterNearby);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including returns from the detail screen, with an empty
        // remessType.
        this.loadLatestNewspapers("");
    }


    private void loadLatestNewspapers(String remessType) {
        // Without a location fix no request is sent: a long toast appears and the list keeps what
        // it showed before.
        if (GPSService.getLocationData() != null) {
            JSONObject joClueInfo = new JSONObject();
            // JSONObject.put throws JSONException for a NaN or infinite coordinate. The exception
            // is caught and printed, so nothing is sent.
            try {
                joClueInfo.put("userId", App.logonUser.serverId);
                joClueInfo.put("lat", GPSService.getLocationData().getLatitude());
                joClueInfo.put("lng", GPSService.getLocationData().getLongitude());
                joClueInfo.put("remessType", remessType);
                RequestParameter requestParameter = new RequestParameter();
                requestParameter.setJson(joClueInfo);
                requestParameter.setHandler(latestListHandler);
                requestParameter.setPath(RequestPath.getRecommendRemessList);
                RequestFactory.RequestServerPostThread(requestParameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "暂未获取到您的地理位置", Toast.LENGTH_LONG).show();
        }
    }

    private Handler latestListHandler = new ThreadHandler(new ThreadHandler.ThreadResult() {
        @Override
        public void handleResult(ResponseResult result) {
            Log.v("tag", "handleResult");
            // A message of NO shows a short toast and leaves the groups untouched.
            if (result.getMsg() != null && result.getMsg().equals("NO")) {
                Toast.makeText(UploadRemessSuccess.this, "获取数据失败", 0).show();
            } else {
                List<List<Clue>> clueList = new ArrayList<List<Clue>>();
                List<Clue> nearbyList = new ArrayList<>();
                List<Clue> sameList = new ArrayList<>();
                JSONObject json = result.getJson();
                // Both arrays are read before either loop runs, so a missing sameTypeRemessList
                // key stops parsing before any clue is added. Inside the loops, a missing key or a
                // bad number ends parsing at that object. For example, if the second nearby object
                // fails, the nearby group keeps one clue, the same-type group stays empty, and
                // both groups are still shown.
                try {
                    JSONObject remessdata = json.getJSONObject("data");
                    JSONArray nearRemessList = remessdata.getJSONArray("nearRemessList");
                    JSONArray sameRemessList = remessdata.getJSONArray("sameTypeRemessList");
                    for (int i = 0; i < nearRemessList.length(); i++) {
                        Clue clue = new Clue();
                        JSONObject remessJson = nearRemessList.getJSONObject(i);
                        // Long.parseLong throws for a non-numeric id, which ends the loop, and
                        // clues built before it are kept.
                        clue.serverId = Long.parseLong(remessJson.getString("id"));
                        clue.userName = remessJson.getString("userName");
                        clue.userId = remessJson.getString("userId");
                        clue.lat = remessJson.getString("lat");
                        clue.lng = remessJson.getString("lng");
                        clue.remessStatus = remessJson.getString("remessStatus");
                        clue.remessTime = remessJson.getString("remessTime");
                        clue.remessAddress = remessJson.getString("remessAddress");
                        clue.remessExplain = remessJson.getString("remessExplain");
                        clue.remessScore = remessJson.getString("remessScore");
                        clue.manaFileId = remessJson.getString("manaFileId");
                        clue.distance = remessJson.getString("remessCount");
                        // praiseCount and remessCount go through Integer.parseInt, so a
                        // non-numeric value throws and ends this loop.
                        clue.praiseCount = Integer.parseInt(remessJson.getString("praiseCount"));
                        clue.isPraise = remessJson.getString("isPraise");
                        clue.remessCount = Integer.parseInt(remessJson.getString("remessCount"));
                        clue.remessRandomCode = remessJson.getString("remessRandomCode");
                        clue.fileType = remessJson.getString("fileType");
                        nearbyList.add(clue);
                    }
                    // Uses the same mapping as the nearby loop and fills the second group.
                    for (int i = 0; i < sameRemessList.length(); i++) {
                        Clue clue = new Clue();
                        JSONObject remessJson = sameRemessList.getJSONObject(i);
                        clue.serverId = Long.parseLong(remessJson.getString("id"));
                        clue.userName = remessJson.getString("userName");
                        clue.userId = remessJson.getString("userId");
                        clue.lat = remessJson.getString("lat");
                        clue.lng = remessJson.getString("lng");
                        clue.remessStatus = remessJson.getString("remessStatus");
                        clue.remessTime = remessJson.getString("remessTime");
                        clue.remessAddress = remessJson.getString("remessAddress");
                        clue.remessExplain = remessJson.getString("remessExplain");
                        clue.remessScore = remessJson.getString("remessScore");
                        clue.manaFileId = remessJson.getString("manaFileId");
                        clue.distance = remessJson.getString("remessCount");
                        clue.praiseCount = Integer.parseInt(remessJson.getString("praiseCount"));
                        clue.isPraise = remessJson.getString("isPraise");
                        clue.remessCount = Integer.parseInt(remessJson.getString("remessCount"));
                        clue.remessRandomCode = remessJson.getString("remessRandomCode");
                        clue.fileType = remessJson.getString("fileType");
                        sameList.add(clue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clueList.clear();
                // Group order is fixed, with nearby at 0 and same type at 1, and this is what
                // groupPosition indexes in the child click listener.
                clueList.add(nearbyList);
                clueList.add(sameList);
                // each load replaces the groups instead of appending to earlier ones
                adapterNearby.getData().clear();
                adapterNearby.getData().addAll(clueList);
                adapterNearby.notifyDataSetChanged();
                // Runs after notifyDataSetChanged so that the group count reflects the new data,
                // and each group is opened.
                for (int i = 0; i < adapterNearby.getGroupCount(); i++) {
                    nearbyListView.expandGroup(i);
                }
            }
        }
    });


}
