/*
 * Shows the signed-in user's friends as a searchable list with a letter side bar, and keeps the
 * local friend table in step with the server. When the view is created, a background task reads
 * friends from UserDao; displayData then binds them to an AddressBookAdapter, wires search and the
 * side bar, and asks the server for the full friend list until a reply has been handled.
 * getAllFriends saves that reply into the database before the list is reloaded. Another path,
 * through getFriendsHandler, fetches only the ids missing from members, one by one on a
 * single-thread executor. The members list is the shared state: each load replaces it and hands it
 * to the adapter through setMembers.
 */
package org.galdara.cg.modules.book;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.modules.book.adapter.AddressBookAdapter;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.ui.base.BaseSlidingFragmentActivity;
import org.galdara.cg.utils.HanYuPinYin;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.view.MyLetterView;
import org.galdara.cg.view.ProgressHUD;
import org.galdara.cg.view.SearchButton;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 通讯录主界面
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class BookFragment extends BaseFragment implements SearchButton.AutoSearchListener {
    // Created in onCreateView when the no-argument constructor was used; every load and save in
    // this class goes through it.
    UserDao dao = null;
    private final String TAG = "BookFragment";
    @ViewInject(R.id.view_addressbook_parent_linearlayout) private LinearLayout parentLinearLayout = null;
    @ViewInject(R.id.friend_list) private ListView listView;
    @ViewInject(R.id.dialog) private TextView dialog;
    @ViewInject(R.id.right_letter) private MyLetterView letterSideBar;
    private AddressBookAdapter adapter;
    // Each load assigns a fresh list from dao.getFriends() rather than editing this one, so the
    // adapter must be given each new list through setMembers.
    private List<User> members = new ArrayList<User>();
    private Context context = null;
    // Dismissed by both branches of LoadUserTask.onPostExecute once the first list is on screen.
    public ProgressHUD mProgressHUD;
    // Handler() binds to the Looper of the thread that builds the fragment, so postRunnable runs
    // on that thread.
    public Handler handler = new Handler();
    // Delayed finish of the first load, used when loading took under 600 ms.
    Runnable postRunnable = new Runnable() {
        
        @Override
        public void run() {
            displayData();
            mProgressHUD.dismiss();
        }
    };
    
    // The empty constructor lets the system recreate the fragment; onCreateView then fills in
    // context, dao and imManager.
    public BookFragment() {
    }

    public BookFragment(Context context) {
        this.context = context;
        
        imManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
    }
    
    private ExecutorService pool;
    // Scroll state saved in onPause and passed to setSelectionFromTop in displayData; both start
    // at 0, so the first display opens at the top.
    int itemPosition;
    int top;


    @ViewInject(R.id.SearchButton) private SearchButton searchBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = init(inflater, R.layout.view_addressbook);
        if(dao == null) {
            dao = new UserDao(getActivity());
        }
        if (context == null) {
            context = getActivity();
        }
        if (imManager == null) {
            imManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        LoadUserTask task = new LoadUserTask();
        // Reads friends off the main thread; displayData runs only after the task finishes, from
        // onPostExecute.
        task.execute(new Void[0]);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    // Rebuilds the adapter from members on every call, then reapplies any text left in the search
    // box, so the list still matches a query typed before the user left the fragment.
    public void displayData() {
        searchBtn.setSearchListener(this);

        adapter = new AddressBookAdapter(context, members);


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(defaultOnItemClick);
        String content = searchBtn.search_content.getText().toString();
        if(content != null && !"".equals(content)){
            autoSearch(null);
        }
        
        // friendsIds stays null until a server reply carrying JSON has been handled, so the friend
        // list is requested on each display until then, and not after.
        if (friendsIds == null) {
            retrieveFriendsFromServer();
        } 

        letterSideBar.setTextView(dialog);
        letterSideBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
        // Restores the position saved in onPause: the item index plus the pixel offset of that
        // item's top.
        listView.setSelectionFromTop(itemPosition, top);

    }

    private AdapterView.OnItemClickListener defaultOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            //添加推荐好友
            if("recommend_accounts".equals(members.get(position).account)) {
                // A member whose account is the marker recommend_accounts is a fixed entry that
                // opens friend recommendations instead of a contact page.
                getRecommendAccounts();
            } else { //跳转到联系人显示详细页面
                Intent intent = new Intent(getActivity(), FriendInfo.class);
                intent.putExtra("user.friend", members.get(position));
                // DELETE_FRIEND makes onActivityResult reload the list when the detail screen
                // returns, whatever happened there.
                startActivityForResult(intent, DELETE_FRIEND);
            }
        }
    };

    private void getRecommendAccounts() {
        // Recommendations need the network; without it only a toast is shown and nothing is
        // launched.
        if (NetStatusUtil.getStatus(getActivity())) {
            Intent intent = new Intent(getActivity(), AddressBookMobilePhone.class);
            intent.putExtra("flag", 0);
            startActivityForResult(intent, RECOMMEND_RESULT);
        } else {
            Toast.makeText(getActivity(), "\u65e0\u7f51\u7edc", Toast.LENGTH_LONG).show();
        }
    }

    // Request codes for the screens started from here; onActivityResult handles all four the same
    // way.
    public static final int RECOMMEND_RESULT = 0;
    public static final int SEARCH_RESULT = 1;
    public static final int DELETE_FRIEND = 2;
    public static final int MOBILE_BOOK = 3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(TAG, "onActivityResult " + requestCode);
        switch (requestCode) {
        case RECOMMEND_RESULT:
        case SEARCH_RESULT:
        case DELETE_FRIEND:
        case MOBILE_BOOK:
            // resultCode is not checked, so even a cancelled screen triggers a reload from the
            // database.
            members = dao.getFriends();
            adapter.setMembers(members);
            adapter.notifyDataSetInvalidated();
            break;
        default:
            break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        //保存ListView位置的表示
        itemPosition = listView.getFirstVisiblePosition();
        // getChildAt(0) is the first visible row, not item 0. Its top is negative when partly
        // scrolled off (for example -40 when 40 px are hidden). With no rows it is null, and the
        // previous top is kept.
        View v = listView.getChildAt(0); //获得ListView中的第一个item
        if(v!=null)
            top = v.getTop();
    }
    
    // Used while a search is active. Positions then refer to the filtered rows, so the user comes
    // from adapter.getUserForIndex rather than members.get.
    private AdapterView.OnItemClickListener searchOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Intent intent = new Intent(getActivity(), FriendInfo.class);
            intent.putExtra("user.friend", adapter.getUserForIndex(position));
            startActivityForResult(intent, DELETE_FRIEND);
        }
    };

    private class LetterListViewListener implements
            MyLetterView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Only the first character of the touched letter is used. getPositionForSection
            // returns -1 when no row matches it, and the list then jumps to the top.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                listView.setSelection(position);
            } else{
                listView.setSelection(0);
            }
        }
    }


    @Override
    public void autoSearch(CharSequence input) {
        // input is ignored; the text is read straight from the search box, which is why
        // displayData can call this with null.
        adapter.getFilter().filter(searchBtn.search_content.getText().toString());

        String content = searchBtn.search_content.getText().toString();

        // Empty text means the full list, where click positions index members directly; any text
        // switches to the filter-aware listener.
        if (content == null || "".equals(content)) {
            listView.setOnItemClickListener(defaultOnItemClick);
        } else {
            listView.setOnItemClickListener(searchOnItemClick);
        }

    }

    private InputMethodManager imManager;
    @OnClick(R.id.title_bar_back_home_btn)
    public void onClickToHome(View v) {
        // Hides the soft keyboard before opening the side menu; the cast requires the host
        // activity to be a BaseSlidingFragmentActivity.
        if (imManager.isActive()) {
            imManager.hideSoftInputFromWindow(listView.getWindowToken(), 0);
        }
        BaseSlidingFragmentActivity activity= (BaseSlidingFragmentActivity) getActivity();
        activity.showMenu();//弹出滑动菜单
    }
    @OnClick(R.id.title_bar_add_button)
    public void onClickAdd(View v) {
        // SEARCH_RESULT makes onActivityResult reload the list from the database when the search
        // screen closes.
        Intent intent = new Intent(getActivity(), SearchUserActivity.class);
        startActivityForResult(intent, SEARCH_RESULT);
    }

    // Holds back the first display for at least 600 ms. If loading took 200 ms, postRunnable is
    // posted with a 400 ms delay; if it took 750 ms, the list is shown and the progress indicator
    // dismissed at once.
    public class LoadUserTask extends AsyncTask<Void, Integer, Void> {
        long startTime;

        @Override
        protected Void doInBackground(Void... v) {
            startTime = System.currentTimeMillis();
            // Runs on a worker thread and replaces members before onPostExecute, on the main
            // thread, lets displayData read it.
            members = dao.getFriends();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            long intTime = System.currentTimeMillis() - startTime;
            if(intTime > 600) {
                displayData();
                mProgressHUD.dismiss();
            } else {
                handler.postDelayed(postRunnable, 600 - intTime);
            }
        }
    }

    // Server ids from the last friend reply; being non-null is also the flag displayData checks
    // before fetching again.
    private ArrayList<String> friendsIds;
    // Ids sent by the server that have no local member; created on first need and only appended
    // to.
    private ArrayList<String> nonExistFriendsIds;
    // Handles a reply that lists friend ids. Each id absent from members is queued for a
    // single-user lookup, and counter is reset so that getFriendInfoHandler can tell when every
    // lookup has answered.
    private ThreadHandler getFriendsHandler = new ThreadHandler(new ThreadHandler.ThreadResult() {

        @Override
        public void handleResult(ResponseResult result) {
            if(result == null) {
                if(getActivity() != null)
                    Toast.makeText(getActivity(), "\u7f51\u7edc\u9519\u8bef", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = result.getJson();
                if (json == null) {
                    if(getActivity() != null)
                        Toast.makeText(getActivity(), "\u670d\u52a1\u5668\u9519\u8bef", Toast.LENGTH_SHORT).show();
                } else {
                    friendsIds = new ArrayList<String>();
                    try {
                        JSONArray array = json.getJSONArray("data");
                        for(int i = 0; i < array.length(); i ++) {
                             JSONObject jobj = array.getJSONObject(i);
                             friendsIds.add(jobj.getString("id"));
                        }
                    } catch (JSONException e) {
                        // A parse error ends the loop, keeping the ids read before it.
                        e.printStackTrace();
                    }

                    if(friendsIds.size() > 0) {
                        for (String s : friendsIds) {
                            boolean retValue = isUserExist(s);
                            if (retValue == false) {
                                if (nonExistFriendsIds == null) {
                                    nonExistFriendsIds = new ArrayList<String>();
                                }
                                nonExistFriendsIds.add(s);
                            }
                        }

                        if (nonExistFriendsIds != null) {
                            counter = 0;
                            // A single-thread executor runs the lookups one after another, in list
                            // order.
                            pool = Executors.newSingleThreadExecutor();
                            for (String s : nonExistFriendsIds) {
                                pool.execute(new UserInfoTask(s));
                            }
                        }
                    }
                }
            }

        }
    });

    // Runs on the pool thread, so it uses the request call that does not start its own thread; the
    // reply goes to getFriendInfoHandler.
    private class UserInfoTask implements Runnable {
        String userId;

        public UserInfoTask(String user) {
            userId = user;
        }


        @Override
        public void run() {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", userId);

            RequestParameter rp = new RequestParameter();
            rp.setPath(RequestPath.getUserInfosById);
            rp.setMap(map);
            rp.setHandler(getFriendInfoHandler);

            RequestFactory.RequestServerGetNoThread(rp);
        }

    }

    // Linear scan comparing each member's numeric serverId as text: serverId 42 matches "42" but
    // not "042".
    private boolean isUserExist(String userId) {
        boolean retValue = false;
        for(User user : members){
            if(String.valueOf(user.serverId).equals(userId)) {
                retValue = true;
                break;
            }
        }
        return retValue;
    }

    // When no logon user is cached, it is looked up in the local table by the current user's
    // account. The request is sent only once a serverId is known; otherwise a toast is shown.
    private void retrieveFriendsFromServer() {
        if (App.logonUser == null) {
            try {
                App.logonUser = (User) dao.findFirst(Selector.from(User.class)
                        .where("account", "=", App.currentUser.account));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (App.logonUser != null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("userId", App.logonUser.serverId);

            RequestParameter rp = new RequestParameter();
            rp.setPath(RequestPath.getMyFriendsInfo);
            rp.setMap(map);
            rp.setHandler(getAllFriends);

            // The reply is delivered to getAllFriends.
            RequestFactory.RequestServerGetThread(rp);
        } else {
            Toast.makeText(getActivity(), "\u65e0\u6cd5\u83b7\u5f97\u5f53\u524d\u767b\u9646\u7528\u6237serverId",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // Saves every friend in the reply's data array into the local table, then reloads members from
    // the database and refreshes the adapter.
    private ThreadHandler getAllFriends = new ThreadHandler(new ThreadHandler.ThreadResult() {
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        @Override
        public void handleResult(ResponseResult result) {
            if(result == null) {
                if(getActivity() != null)
                    Toast.makeText(getActivity(), "\u7f51\u7edc\u9519\u8bef", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = result.getJson();
                if(json == null){
                    if(getActivity() != null)
                        Toast.makeText(getActivity(), "\u670d\u52a1\u5668\u9519\u8bef", Toast.LENGTH_SHORT).show();
                }else{
                    // Set before parsing, so even a reply that fails to parse stops displayData
                    // from asking again.
                    friendsIds = new ArrayList<String>();
                    try {
                        JSONArray jArray = json.getJSONArray("data");
                        for(int i = 0; i < jArray.length(); i ++){
                             JSONObject j = jArray.getJSONObject(i);
                             User user = new User();
                             user.account = j.getString("account");
                             String birthday = j.getString("birthday");
                             // birthday comes in three shapes. An empty string gives 0, text with
                             // a colon is read with the yyyy-MM-dd HH:mm pattern above (e.g.
                             // 2001-05-03 14:30), and anything else is taken as a millisecond
                             // count (e.g. 988900200000).
                             if (birthday.equals("")) {
                                 user.birthday = 0;
                             } else {
                                 if (birthday.contains(":")) {
                                     user.birthday = formater.parse(birthday).getTime();
                                 } else {
                                     user.birthday = Long.parseLong(birthday);
                                 }
                             }
                             user.duty = j.getString("duty");
                             user.isFriend = 1;
                             user.sex = j.getString("sex");
                             user.remarks = j.getString("remarks");
                             user.mobilePhone = j.getString("mobile_Phone");
                             user.name = j.getString("name");
                             user.job = j.getString("job");
                             // firstLetter holds HanYuPinYin.cn2py of the name, or an empty string
                             // for a blank name.
                             user.firstLetter = StringUtil.isNotBlank(user.name)?HanYuPinYin.cn2py(user.name):"";
                             // The id must be numeric text; otherwise NumberFormatException ends
                             // the loop.
                             user.serverId = Long.parseLong(j.getString("id"));
                             // Each user is saved as soon as it is built. An exception in a later
                             // entry ends the loop but leaves earlier ones stored, and the reload
                             // below still runs.
                             dao.save(user);
                        }
                    } catch (JSONException e) {
                        Log.v("tag","--json--"+e.toString());
                        e.printStackTrace();
                    }catch (DbException e){
                        Log.v("tag","--db--"+e.toString());
                        e.printStackTrace();
                    } catch (ParseException e) {
                        Log.v("tag","--Exception--"+e.toString());
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        Log.v("tag","--Exception--"+e.toString());
                        e.printStackTrace();
                    }
                    //重新从数据库获取数据填充adpater
                    members = dao.getFriends();
                    adapter.setMembers(members);
                    adapter.notifyDataSetChanged();

                }

            }
        }
    });

    // Number of single-user replies handled since the last batch began; compared against
    // nonExistFriendsIds.size() to spot the last one.
    private int counter;

    private ThreadHandler getFriendInfoHandler = new ThreadHandler(new ThreadHandler.ThreadResult() {

        // Unlike getAllFriends, this reply object is itself the user, and birthdays are parsed
        // with the default-locale date format.
        DateFormat formater = DateFormat.getDateInstance();
        @Override
        public void handleResult(ResponseResult result) {
            // Counted before the result is checked, so failed replies also count toward the batch.
            counter ++;
            if (result == null) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "\u7f51\u7edc\u9519\u8bef", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = result.getJson();
                if (json == null && getActivity() != null) {
                    Toast.makeText(getActivity(), "\u670d\u52a1\u5668\u9519\u8bef", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject j = json;
                        User user = new User();
                        user.account = j.getString("account");
                        String birthday = j.getString("birthday");
                        if (birthday.equals("")) {
                            user.birthday = 0;
                        } else {
                            user.birthday = formater.parse(birthday).getTime();
                        }
                        user.duty = j.getString("duty");
                        user.isFriend = 1;
                        user.sex = j.getString("sex");
                        user.remarks = j.getString("remarks");
                        // The phone key here is mobilePhone, while the friend-list reply uses
                        // mobile_Phone.
                        user.mobilePhone = j.getString("mobilePhone");
                        user.name = j.getString("name");
                        user.firstLetter = StringUtil.isNotBlank(user.name) ? HanYuPinYin.cn2py(user.name) : "";
                        user.serverId = Long.parseLong(j.getString("id"));
                        dao.save(user);
                    } catch (Exception e) {
                        // Any failure skips only this user; the batch count has already advanced.
                        e.printStackTrace();
                    }

                    // Reloads once per batch: with three missing ids, the third reply triggers the
                    // database read and the adapter refresh.
                    if (counter == nonExistFriendsIds.size()) {
                        members = dao.getFriends();
                        adapter.setMembers(members);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }
    });
}
