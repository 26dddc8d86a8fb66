/*
 * Shows the logged-in user's records in a pull-to-load list. Each request goes to
 * findRemessesByLastId with lastId 0, and the shared handler parses the JSON array into Clue
 * objects and puts them in the adapter. isRefreshing and isLoadingMore record which kind of
 * request is in flight: onRefresh and onLoadMore refuse to start while the other flag is set.
 * handleResult clears whichever flag is set, stops its indicator and, for a refresh, empties the
 * list first. The first load comes from onStart and later ones from onResume, and tapping a row
 * opens RemessRecordDetailActivity with that Clue.
 */
package org.galdara.cg.modules.home.remessrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.view.listview.XListView;

public class MyRemessListFragment extends Fragment implements XListView.IXListViewListener {

    private final String CATEGORY = "latest";
    protected final String TAG = "LatestFragment";
    private XListView latestListView;
    private RemessRecordAdapter adapter;
    /**
     * Set before a refresh request is sent and cleared in handleResult. While it is true,
     * onRefresh does nothing and onLoadMore is turned away with a toast.
     */
    private boolean isRefreshing;
    /**
     * Set before a load-more request. It is cleared in handleResult, or right away in onLoadMore
     * when no request is needed.
     */
    private boolean isLoadingMore;
    /**
     * Guards onStart so that only the first start triggers a load.
     */
    private boolean isRestart;
    private updateListView updateView;
    /**
     * Set to true by onLoadMore and back to false by updateView's onReceive.
     */
    private boolean isPreViewBack = false;
    private int currentUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        // Registers updateView on the host activity, and onDestroy unregisters it.
        initbrodcastReceiver();
        // On a later call the list view already exists, so the hierarchy around it is returned
        // instead of inflating again, and the same adapter keeps its items.
        if (latestListView == null) {
            view = inflater.inflate(R.layout.remess_record_fragment_list,
                    container, false);
            latestListView = (XListView) view
                    .findViewById(R.id.remess_record_fragment_list_XListView);
            latestListView.setXListViewListener(this);
            // Pull-to-refresh is off, so the refreshes shown here come from onResume calling
            // onRefresh.
            latestListView.setPullRefreshEnable(false);
            latestListView.setPullLoadEnable(true);
            latestListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // Taps on an empty list are ignored.
                            if (adapter != null
                                    && !adapter.getData().isEmpty()) {
                                Intent intent = new Intent(
                                        MyRemessListFragment.this
                                        .getActivity(),
                                        RemessRecordDetailActivity.class);
                                // position - 1 skips the list header
                                intent.putExtra(
                                        "clue",
                                        (Serializable) adapter.getData()
                                        .get(position - 1));
                                MyRemessListFragment.this.getActivity()
                                        .startActivity(intent);
                            }
                        }
                    });
            adapter = new RemessRecordAdapter();
            latestListView.setAdapter(adapter);
        } else {
            view = latestListView.getRootView();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isRestart) {
            Log.d(TAG, "第一次刷新");
            isRestart = true;
            // Fragments get onStart before onResume, so on the first show isRefreshing is already
            // true when onResume calls onRefresh, and only this one request goes out.
            isRefreshing = true;
            this.loadLatestNewspapers(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onRefresh sets isRefreshing and sends a request when the network is up. The response
        // then clears the list before adding its items.
        this.onRefresh();
    }

    /**
     * Receives every response to loadLatestNewspapers, for refreshes and load-more requests alike.
     */
    private Handler latestListHandler = new ThreadHandler(new ThreadHandler.ThreadResult() {

        @Override
        public void handleResult(ResponseResult result) {
            Log.v("tag", "handleResult");
            // A message of NO marks a failed request. The pending flag is cleared, its indicator
            // stops, a short toast appears, and the list is left as it was.
            if (result.getMsg() != null && result.getMsg().equals("NO")) {
                if (isRefreshing) {
                    isRefreshing = false;
                    latestListView.stopRefresh();
                    Toast.makeText(MyRemessListFragment.this.getActivity(), "获取数据失败", 0).show();
                }
                if (isLoadingMore) {
                    isLoadingMore = false;
                    latestListView.stopLoadMore();
                    Toast.makeText(MyRemessListFragment.this.getActivity(), "获取数据失败", 0).show();
                }
                return;
            }
            List<Clue> latestPaperList = new ArrayList<Clue>();
            JSONObject json = result.getJson();
            // A missing key or unparsable number throws inside the loop and ends parsing there,
            // but clues built before it are still shown. For example, if the third object lacks
            // remessType, two clues are added. substring(0, 16) also throws for a remessTime
            // shorter than 16 characters.
            try {

                JSONArray newspaperArray = json.getJSONArray("data");
                for (int i = 0; i < newspaperArray.length(); i++) {
                    Clue clue = new Clue();
                    JSONObject remessJson = newspaperArray.getJSONObject(i);
                    clue.serverId = Long.parseLong(remessJson
                            .getString("id"));
                    clue.remessTime = remessJson.getString("remessTime").substring(0, 16);
                    clue.userId = remessJson.getString("userId");
                    clue.remessAddress = remessJson.getString("remessAddress");
                    clue.remessExplain = remessJson.getString("remessExplain");
                    clue.manaFileId = remessJson.getString("manaFileId");
                    clue.remessScore = remessJson.getString("remessScore");
                    clue.remessCount = Integer.parseInt(remessJson.getString("remessCount"));
                    clue.remessStatus = remessJson.getString("remessStatus");
                    clue.remessResult = remessJson.getString("remessResult");
                    clue.legalCode = remessJson.getString("legalCode");
                    clue.remessType = remessJson.getString("remessType");
                    clue.legalName = remessJson.getString("legalName");
                    clue.remessRandomCode = remessJson.getString("remessRandomCode");
                    clue.fileType = remessJson.getString("fileType");
                    latestPaperList.add(clue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A refresh replaces the list while a load-more appends to it, so the clear happens
            // only when isRefreshing was set.
            if (isRefreshing) {
                isRefreshing = false;
                latestListView.stopRefresh();
                adapter.getData().clear();
            }
            if (isLoadingMore) {
                isLoadingMore = false;
                latestListView.stopLoadMore();
            }
            adapter.getData().addAll(latestPaperList);
            adapter.notifyDataSetChanged();
            // fewer than a full page means there is nothing more to load
            if (latestPaperList.size() < 10) {
                latestListView.setPullLoadEnable(false);
            } else {
                latestListView.setPullLoadEnable(true);
            }
        }
    });

    /**
     * Sends a GET with lastId 0 and the logged-in user's serverId from App.logonUser, so each call
     * asks for the same first page, and the reply arrives in latestListHandler.
     */
    private void loadLatestNewspapers(String paperId) {
        RequestParameter requestParameter = new RequestParameter();
        requestParameter.setHandler(latestListHandler);
        requestParameter.setPath(RequestPath.findRemessesByLastId);
        HashMap<String, Object> hashmap = new HashMap<>();
        hashmap.put("lastId", 0);
        hashmap.put("userId", App.logonUser.serverId);
        requestParameter.setMap(hashmap);
        RequestFactory.RequestServerGetThread(requestParameter);
    }

    @Override
    public void onDestroy() {
        unregisterAll();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A call while a refresh is already pending does nothing.
        if (!isRefreshing) {
            if (isLoadingMore) {
                latestListView.stopRefresh();
                Toast.makeText(getActivity(), "请等待加载完成后再试！", 0).show();
            } else {
                // Without a network connection the refresh indicator stops, a toast appears, and
                // no flag is set.
                if (NetStatusUtil.getStatus(getActivity())) {
                    isRefreshing = true;
                    this.loadLatestNewspapers(null);
                } else {
                    latestListView.stopRefresh();
                    Toast.makeText(getActivity(), "网络异常", 0).show();
                }
            }
        }
    }

    @Override
    public void doSomethingOnLastItemScroll() {
    }

    @Override
    public void doSomethingOnTopItemScroll() {
    }

    @Override
    public void onLoadMore() {
        // Repeated calls while a load is pending are ignored.
        if (!isLoadingMore) {
            if (isRefreshing) {
                latestListView.stopLoadMore();
                Toast.makeText(getActivity(), "请等待刷新完成后再试！", 0).show();
            } else {
                if (NetStatusUtil.getStatus(getActivity())) {
                    isLoadingMore = true;
                    isPreViewBack = true;
                    // A request is sent only when the adapter holds no items. When items are
                    // present, the flag is reset and the footer stops at once, so no further page
                    // is fetched. For example, after a first reply of 10 clues, pulling up just
                    // stops the footer.
                    List<Clue> paperList = adapter.getData();
                    if (paperList == null || paperList.size() == 0) {
                        this.loadLatestNewspapers(null);
                    } else {
                        isLoadingMore = false;
                        latestListView.stopLoadMore();
                    }
                } else {
                    // With no network the footer stops without a toast, and isLoadingMore stays
                    // false.
                    latestListView.stopLoadMore();
                }
            }
        }
    }

    private void initbrodcastReceiver() {
        updateView = new updateListView();
        IntentFilter filter = new IntentFilter();
        this.getActivity().registerReceiver(updateView, filter);
    }

    private void unregisterAll() {
        // updateView is null only if onCreateView never ran, so the check skips unregistering a
        // receiver that was never registered.
        if (updateView != null) {
            this.getActivity().unregisterReceiver(updateView);
        }
    }

    public interface LoadCallBack {

        public void loadLimit(int lastId, int dir);
    }

    /**
     * On any broadcast it receives, it scrolls the list back to the first row and clears
     * isPreViewBack.
     */
    public class updateListView extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isPreViewBack = false;
            latestListView.setSelection(0);
        }
    }

    @Override
    public void doSomethingOnclick() {
    }

}
