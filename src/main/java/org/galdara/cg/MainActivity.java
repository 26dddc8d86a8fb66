package org.galdara.cg;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.pellarex.spw.extend.xmpp.client.MessageUtil;
import org.galdara.cg.db.dao.LogonUserDao;
import org.galdara.cg.db.dao.PoliceInfoDao;
import org.galdara.cg.db.dao.SessionDao;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.PoliceIntelligenceInfo;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.http.thread.GetNewAppVersionThread;
import org.galdara.cg.modules.home.HomeFragment;
import org.galdara.cg.modules.home.alarm.controller.XmppController;
import org.galdara.cg.modules.home.clue.ViewClueInfo;
import org.galdara.cg.modules.home.clue.ViewClueRecordInfo;
import org.galdara.cg.modules.invitefriends.InviteFriends;
import org.galdara.cg.modules.policeinfo.PoliceInfoDetail;
import org.galdara.cg.modules.policeinfo.PoliceInfoFragment;
import org.galdara.cg.modules.receiver.LogoutReceiver;
import org.galdara.cg.modules.service.CommunicationManagerService;
import org.galdara.cg.modules.setting.AboutShouji110;
import org.galdara.cg.modules.setting.EditPersonalInfo;
import org.galdara.cg.modules.setting.PersonalInfo;
import org.galdara.cg.modules.setting.ScoreRanking;
import org.galdara.cg.modules.setting.SettingFragment;
import org.galdara.cg.modules.setting.UserHelp;
import org.galdara.cg.slidingmenu.SlidingMenu;
import org.galdara.cg.ui.base.BaseSlidingFragmentActivity;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.ScreenManager;
import org.galdara.cg.utils.glide.GlideLoader;
import org.galdara.cg.view.ExitDialog;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnItemClick;

@TargetApi(11)
public class MainActivity extends BaseSlidingFragmentActivity {

	private final String TAG = "MainActivity";

	PushNewsReceiver pushNewsReceiver;
	InviteFriends inviteFriends;
	@ViewInject(R.id.behind_list_show)
	ListView behind_list_show;

	Bundle bundle;
	SettingFragment settingFragment;
	SessionDao sessionDao;
	PoliceInfoFragment policeInfoFragment;
	ScoreRanking rankingFragment;
	ViewClueRecordInfo clueRecordFragment;
	PoliceInfoDetail policeInfoDetail;
	private PoliceInfoDao dao;

	PersonalInfo personalInfo;
	AboutShouji110 aboutShouji110;
	UserDao userdao;
	LogonUserDao logonUserdao;
	InputMethodManager manager;
	public int index = 0;
	List<Menu> menus = new ArrayList<Menu>();
	MenuAdapter menuAdapter;
	private TextView name;
	private TextView account;
	private InfoReceiver infoReceiver;
	
	UserHelp userHelp;
	LoginFragment loginActivity;
	public static boolean isToLogin = false;
	private XmppController controller;
	LogoutReceiver.LogoutListener listener;

    public static int cas = 0;
    // 自定义标题
    private String[] menu_tiles;
    String[] policeInfoTypeNames;
    @ViewInject(R.id.policeinfo_type)
    TextView policeInfoTypeName;
    @ViewInject(R.id.policeinfo_title)
    TextView policeinfo_title;
    int[] menu_views = { R.drawable.menu_home, R.drawable.menu_police,
            R.drawable.menu_book, R.drawable.invite,
            R.drawable.menu_set };

	// 侧滑菜单
	public SlidingMenu sm;
	// FragmentManager Fragment管理器类
	FragmentManager fragmentManager;
	FragmentTransaction transaction;
	long startTime;

	private Stack<String> stack;

	public Handler handler = new Handler();

	public static int getCas() {
		return cas;
	}
 
	public static void setCas(int cas) {
		MainActivity.cas = cas;
	}

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int time = 0;

    private PoliceIntelligenceInfo policeNews = null;
    Dialog aDialog = null;
    BackHomeReceiver receiver;

	private List<ViewClueInfo.MyOnTouchListener> mListeners = new ArrayList<ViewClueInfo.MyOnTouchListener>();

	public void addOnTouchListener(ViewClueInfo.MyOnTouchListener listener) {
		mListeners.add(listener);
	}

	public void removeOnTouchListener(ViewClueInfo.MyOnTouchListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mListeners != null) {
			for (ViewClueInfo.MyOnTouchListener listener : mListeners) {
				listener.onTouchEvent(null, ev);
			}
			return super.dispatchTouchEvent(ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
        checkVersionUpdate();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
        menu_tiles = new String[] { "首页", getString(R.string.police_intelligence_info_title), "积分排行",
                "分享给好友", getString(R.string.setting) };
        policeInfoTypeNames = new String[]{"","征集线索",getString(R.string.police_intelligence_info_title),"通缉令"};
		initSlidingMenu();
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		initShow();
		initListView();
		init();

		findViews();
		receiver = new BackHomeReceiver();
		pushNewsReceiver = new PushNewsReceiver();
		controller = new XmppController();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("android.intent.action.BackHome");
		registerReceiver(receiver, filter2);
        IntentFilter pushNewsFilter = new IntentFilter();
        pushNewsFilter.addAction("android.intent.action.PushNews");
        registerReceiver(pushNewsReceiver, pushNewsFilter);

		personal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                User user = App.getInstance().getCurrentUser(MainActivity.this);
                if (user == null) {
                    Toast.makeText(MainActivity.this, "您尚未登录，请先登录...", Toast.LENGTH_SHORT).show();
                    return;
                }

                //判断当前是否已显示个人中心页面，是则关闭左侧菜单并返回；不是则显示个人中心页面
                if (index == (menu_tiles.length + 1)) {
                    toggle();
                } else {
                    fragmentManager = getSupportFragmentManager();
                    transaction = fragmentManager.beginTransaction();
                    findAll();
                    removeAll();
                    index = menu_tiles.length + 1;
                    transaction.add(R.id.content_fragment, new PersonalInfo(), "PersonalInfo");
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                    stack.add("PersonalInfo");//每次将观察者填入Stack中，记入到历史记录之中，用于返回键时关闭历史窗口
                    //关闭左侧菜单并返回
                    toggle();
                }
            }
        });
        getIntent().getBooleanExtra("start_Police_Info", false);

        App.getInstance().cancleXmpp();
        App.getInstance().checkXmpp();
        App.getInstance().restoreUser();
        sendConnectionStatus(1);
        App.getXmppController().loginXmpp(this);

		Intent intent = new Intent(this, CommunicationManagerService.class);
		startService(intent);
		
		// 读取用户头像，用户名及账号显示在首页左侧图像处
        if (App.logonUser != null) {
            String account = App.logonUser.account;
            String userName = App.logonUser.name;
            name.setText(userName);
            this.account.setText(account);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("userId", App.logonUser.serverId);
			String path = RequestPathFactory.getRequestGetPath(RequestPath.getUserPortraitThum, map);
			String getPath = RequestPathFactory.getRequestPostPath(path);
			GlideLoader.getInstance().loadRoundImageViewNoCache(getPath, portrait, R.drawable.headportrait);
		}


		
	}

    private ImageView portrait;
    private LinearLayout personal;
    public void findViews() {
    	portrait = (ImageView) findViewById(R.id.sliding_head);
    	name = (TextView) findViewById(R.id.tv_name);
		account = (TextView) findViewById(R.id.account);
		personal = (LinearLayout) findViewById(R.id.personal);
	}
	private SharedPreferences isUseSplashGuide;

	private void init() {
		registerUpdateBroadcast();
		initBroadcastReceive();
		initPoliceInfo();

        stack = App.getInstance().stack;
        if (App.currentUser == null) {
            logonUserdao = new LogonUserDao(this);
            App.currentUser = logonUserdao.getDefaultUser();
        }

        if (App.currentUser != null) {
            if (App.logonUser == null) {
                userdao = new UserDao(this);
                try {
                    App.logonUser = userdao.findFirst(Selector.from(User.class).where("account", "=", App.currentUser.account));
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

			App.sosRecordpath = Contents.SDPATH + App.currentUser.account + "/audio/sosreceive" + "/";
            manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (Constants.Account != null) {
                sessionDao = new SessionDao(this);
            }
            
            if (!CommunicationManagerService.isWorked(this)) {
                Contents.serviceStatus = 1;
                Intent intent = new Intent("org.galdara.cg.modules.service.AutoLoginService");
                intent.setPackage(getPackageName());
                startService(intent);
            }
            
            SharedPreferences isUseSplashGuide = getSharedPreferences("IS_SPLASH", Context.MODE_APPEND);
			Contents.isOpenExperience = isUseSplashGuide.getBoolean(Contents.isOpenExperienceSave,false);
        }

	}

    /**
     * 初始化显示的警情信息
     */
    private void initPoliceInfo(){
        dao = new PoliceInfoDao(this);
        List<PoliceIntelligenceInfo> list = dao.findAllUreadPoliceInfos();
        if (list != null && list.size() > 0) {//有未读警情
            policeNews = list.get(0);
            Contents.policeInfoUreadCount = list.size();
            menuAdapter.setPoliceInfoUreadCount(Contents.policeInfoUreadCount);
            menuAdapter.notifyDataSetInvalidated();
        } else {
            try {//还是找最近一条警情，但这个在首页就看不到具体时间了
                policeNews = dao.findFirst(PoliceIntelligenceInfo.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新显示的最新一条信息
     */
    private void setPoliceInfo() {
        if (policeNews != null) {
            policeinfo_title.setVisibility(View.VISIBLE);
            RequestPathFactory.getRequestPostPath(policeNews.firstPicPath).replace("/services", "");
           policeinfo_title.setText(policeNews.title);
            policeInfoTypeName.setText(policeInfoTypeNames[policeNews.flag]);
            dao = new PoliceInfoDao(this);
            List<PoliceIntelligenceInfo> list = dao.findAllUreadPoliceInfos();
            if (list != null && list.size() > 0) {//有未读警情
                policeNews = list.get(0);
                Contents.policeInfoUreadCount = list.size();
            } else {
                try {//还是找最近一条警情，但这个在首页就看不到具体时间了
                    policeNews = dao.findFirst(PoliceIntelligenceInfo.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            menuAdapter.setPoliceInfoUreadCount(Contents.policeInfoUreadCount);
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 变更警情为已读
     */
    public void setUreadPoliceInfo() {
        Contents.policeInfoUreadCount = Contents.policeInfoUreadCount - 1;
        menuAdapter.setPoliceInfoUreadCount(Contents.policeInfoUreadCount);
        menuAdapter.notifyDataSetChanged();
    }

    private void initBroadcastReceive() {

        infoReceiver = new InfoReceiver();
        IntentFilter info_filter = new IntentFilter("android.intent.action.InfoReceiver");
        registerReceiver(infoReceiver, info_filter);
    }

    /**
     * 更新未读取警情信息，并绑定显示到主页
     * ON_RESUME, 每次重启或切换回主界面都会执行。
     */
    @Override
    protected void onResume() {
    	try {
    		super.onResume();
            // 清除通知
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
            dao = new PoliceInfoDao(this);
            List<PoliceIntelligenceInfo> list = dao.findAllUreadPoliceInfos();
            menuAdapter.setPoliceInfoUreadCount(list.size());
            menuAdapter.notifyDataSetChanged();

    	} catch (Exception e) {
            e.printStackTrace();
        }

        if (isToLogin) {
            isToLogin = false;
            toLogin();
        } else {
            getIntent().putExtra("session_id", "");
            long endTime = System.currentTimeMillis() - startTime;
            Log.d(TAG, "endTime == " + endTime);
            isUseSplashGuide= getSharedPreferences("IS_SPLASH",Context.MODE_APPEND);
			isUseSplashGuide.getBoolean("IS_SPLASH",true);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Contents.isHomeCurrentTop = false;
    }

    private UpdateDownloadSucessReceiver updateDownloadSucessReceiver;
    /**
     * 程序退出时销毁广播接收器
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("MainActivity onDestroy");

        try {
            if (updateDownloadSucessReceiver != null) {
                unregisterReceiver(updateDownloadSucessReceiver);
            }
            if (receiver!= null) unregisterReceiver(receiver);
            if (pushNewsReceiver!= null) unregisterReceiver(pushNewsReceiver);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        try {
            if (infoReceiver != null)
            unregisterReceiver(infoReceiver);
        } catch (Exception e) {
        	e.printStackTrace();
        }

    }

    /**
     * 检查版本升级
     */
    private void checkVersionUpdate() {
        //检查新版本并升级
        if (App.autoUpdateFlag) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GetNewAppVersionThread getNewAppVersionThread =
                            new GetNewAppVersionThread(MainActivity.this, false);
                    getNewAppVersionThread.start();
                    App.autoUpdateFlag = false;
                }
            }, 2000);
        }
    }

    private void registerUpdateBroadcast() {
        updateDownloadSucessReceiver = new UpdateDownloadSucessReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.downloadSuccessReceiver");
        registerReceiver(updateDownloadSucessReceiver, filter);
    }

    public class UpdateDownloadSucessReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            updateApkPath = intent.getStringExtra("UPDATE_APK_LOCATION");
            systemUpdate();
        }
    }

    private String updateApkPath;
    public void systemUpdate() {  //安装下载的新版本apk
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(updateApkPath)),"application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

	private void initShow() {
		index = 0;
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		homeFragment = new HomeFragment();
		transaction.replace(R.id.content_fragment, homeFragment, "HomeFragment");
		transaction.commit();
	}

	private void initSlidingMenu() {
		setBehindContentView(R.layout.behind_slidingmenu);
		
		sm = getSlidingMenu();

		sm.setShadowWidthRes(R.dimen.shadow_width);

		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);

		sm.setTouchModeAbove(0); //触摸模式

		sm.setShadowDrawable(R.drawable.slidingmenu_shadow);

		sm.setShadowWidth(20);

		
	}

	public void initListView() {

        int leng = menu_tiles.length;
		for (int i = 0; i < leng; i++) {
			Menu menu = new Menu(menu_tiles[i], menu_views[i]);
			menus.add(menu);
		}
		// 适配器
		menuAdapter = new MenuAdapter(this, menus);
	
		behind_list_show.setAdapter(menuAdapter);
		
		
	}

	public void removeAll() {
		if (policeInfoFragment != null) {
			transaction.remove(policeInfoFragment);
		}
		if (clueRecordFragment != null) {
			transaction.remove(clueRecordFragment);
		}
		if (rankingFragment != null) {
			transaction.remove(rankingFragment);
		}
		if (settingFragment != null) {
			transaction.remove(settingFragment);
		}
		if (policeInfoDetail != null) {
			transaction.remove(policeInfoDetail);
		}
        if (personalInfo != null) {
            transaction.remove(personalInfo);
        }
        if (aboutShouji110 != null) {
        	transaction.remove(aboutShouji110);
        }
        if (userHelp != null) {
            transaction.remove(userHelp);
        }
        if(viewClueInfo != null) {
            transaction.remove(viewClueInfo);
        }
        if(inviteFriends != null) {
        	transaction.remove(inviteFriends);
        }
		if(loginActivity != null) {
			transaction.remove(loginActivity);
		}
		stack.removeAllElements();
	}
	ViewClueInfo viewClueInfo;
	public void findAll() {
		homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("HomeFragment");
		policeInfoFragment = (PoliceInfoFragment) fragmentManager.findFragmentByTag("PoliceInfoFragment");
		clueRecordFragment = (ViewClueRecordInfo) fragmentManager.findFragmentByTag("ViewClueRecordInfo");
		rankingFragment = (ScoreRanking) fragmentManager.findFragmentByTag("RankingFragment");
		settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("SettingFragment");
		policeInfoDetail = (PoliceInfoDetail) fragmentManager.findFragmentByTag("PoliceInfoDetail");
		personalInfo = (PersonalInfo) fragmentManager.findFragmentByTag("PersonalInfo");
		userHelp = (UserHelp) fragmentManager.findFragmentByTag("UserHelp");
		aboutShouji110 = (AboutShouji110) fragmentManager.findFragmentByTag("AboutShouji110");
		viewClueInfo = (ViewClueInfo) fragmentManager.findFragmentByTag("ViewClueInfo");
		inviteFriends = (InviteFriends) fragmentManager.findFragmentByTag("InviteFriends");
		loginActivity = (LoginFragment) fragmentManager.findFragmentByTag("LoginActivity");
	}

	public void toRegist() {
		Intent intent = new Intent(MainActivity.this, MessageRegist.class);
		startActivityForResult(intent, 1);
	}

	public void toLogin() {
		XmppController.logout(this);
		if (index == (menu_tiles.length + 2)) {
			toggle();
		} else {
			fragmentManager = getSupportFragmentManager();
			transaction = fragmentManager.beginTransaction();
			if (loginActivity == null || !loginActivity.isAdded()) {
				loginActivity = new LoginFragment();
			}
			transaction.remove(loginActivity);
			transaction.commit();
			if (!loginActivity.isAdded()) {
				transaction = fragmentManager.beginTransaction();
				transaction.add(R.id.content_fragment, loginActivity, "LoginActivity");
				transaction.commitAllowingStateLoss();
			}
			stack.add("LoginActivity");
			index = (menu_tiles.length + 2);
			toggleFinish();
		}
	}
	
	/*
	 * 返回主页
	 */
	HomeFragment homeFragment;
	public void toHome(){
		findAll();
		index = 0;
		if(homeFragment == null){
			homeFragment = new HomeFragment();
		}
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_fragment, homeFragment, "HomeFragment");
		transaction.commit();
	}

	@OnItemClick(R.id.behind_list_show)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		if (position == index) {
			toggle();
		} else {
			findAll();
			removeAll();
			Contents.isHomeCurrentTop = false;
			switch (position) {
			case 0:
				Contents.isHomeCurrentTop = true;
				index = 0;
				if (homeFragment == null) {
					homeFragment = new HomeFragment();
				}
				if (!homeFragment.isAdded()) {
					transaction.replace(R.id.content_fragment, homeFragment, "HomeFragment");
				}
				break;
			case 1:
				index = 1;
				if (policeInfoFragment == null) {
					transaction.replace(R.id.content_fragment, new PoliceInfoFragment(), "PoliceInfoFragment");
				} else {
					transaction.replace(R.id.content_fragment, policeInfoFragment, "PoliceInfoFragment");
				}
				stack.push("PoliceInfoFragment");//每次将观察者填入Stack中，记入到历史记录之中，用于返回键时关闭历史窗口
				break;
            case 2:
                User user = App.getInstance().getCurrentUser(this);
                if (user == null) {
                    Toast.makeText(MainActivity.this, "您尚未登录，请先登录...", Toast.LENGTH_SHORT).show();
                    return;
                }
                index = 2;

                if (rankingFragment == null) {
                    transaction.replace(R.id.content_fragment, new ScoreRanking(), "RankingFragment");
                } else {
                    transaction.replace(R.id.content_fragment, rankingFragment, "RankingFragment");
                }
                stack.push("RankingFragment");
                break;
            case 3:
            	index = 3;
            	if (inviteFriends == null) {
            		transaction.replace(R.id.content_fragment, new InviteFriends(), "InviteFriends");
            	} else {
            		transaction.replace(R.id.content_fragment, inviteFriends, "InviteFriends");
            	}
            	stack.push("InviteFriends");
            	break;
			case 4:
				index = 4;
				if (settingFragment == null) {
					transaction.replace(R.id.content_fragment, new SettingFragment(), "SettingFragment");
				} else {
					transaction.replace(R.id.content_fragment, settingFragment, "SettingFragment");

				}
				stack.push("SettingFragment");
				break;
				
			default:
				break;
			}
			transaction.commit();
			toggle();
		}
	}

    /**
     * 拦截返回键，关闭SliderMenu，或者弹出退出提示框
     */
    @Override
    public void onBackPressed() {
        // 无历史记录
        if (stack.isEmpty()) {
            if(cas != 0){
                homeFragment.back();
            } else {
                if (App.logonUser == null) {
                    finish();
                } else {
                    ExitDialog dialog = new ExitDialog(this, R.style.exit_dialog_style, R.layout.customdialog);
                    dialog.show();
                }
            }
            // 有历史记录
        } else {
            String key = stack.peek();
            System.out.println(key);
            if ("SettingFragment".equals(key) || "RankingFragment".equals(key) || "AlarmFragment".equals(key)
                    || "PoliceInfoFragment".equals(key) || "ViewClueInfo".equals(key) || "PersonalInfo".equals(key)
                    || "InviteFriends".equals(key) || "AboutUs".equals(key)|| "RemessTypeSelect".equals(key)) {
                toggle();
            } else {

                String[] str = key.split(",");

                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag(str[0]);
                if ("ViewClueInfo".equals(str[0])) {
			        Log.v("tag","ViewClueInfo");
                    ViewClueInfo viewClueInfo = (ViewClueInfo) fragment;
                    viewClueInfo.backListener.back(viewClueInfo,fm);
			        stack.pop();
                } else if ("AboutShouji110".equals(str[0])) {
					AboutShouji110 aboutShouji110 = (AboutShouji110)fragment;
					aboutShouji110.backListener.back(aboutShouji110, fm);
					stack.pop();
				} else if ("UserHelp".equals(str[0])) {
                    UserHelp userHelp = (UserHelp)fragment;
                    userHelp.backListener.back(userHelp, fm);
                    stack.pop();
                } else if ("EditPersonalInfo".equals(str[0])) {
					EditPersonalInfo editPersonalInfo = (EditPersonalInfo)fragment;
					editPersonalInfo.backListener.back(editPersonalInfo, fm);
					stack.pop();
				} else if ("LoginActivity".equals(str[0])) {
					finish();
                } else if ("ViewClueInfo".equals(str[0])) {
                	homeFragment.backListener.back(userHelp, fm);
                	stack.pop();

				} else if ("RemessTypeSelect".equals(str[0])) {
					stack.removeAllElements();
					toHome();
                } else {
					FragmentTransaction transaction = fm.beginTransaction();
    				transaction.remove(fragment);

    				if (str.length > 1) {
	    				Fragment fragment2 = fm.findFragmentByTag(str[1]);
	    				if (fragment2 == null) {
							"AlarmFragment".equals(str[1]);
						}
					}
    				transaction.commit();
    				stack.pop();
                }
            }
        }
    }

    private void sendConnectionStatus(int flag) {
        Intent intent = new Intent("android.intent.action.connectionStatus");
        intent.putExtra("isConnected",flag);
        sendBroadcast(intent);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){ //点击屏幕任一处隐藏键盘
			if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null && manager != null) {                
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	           
		}
		}
		return super.onTouchEvent(event);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("Stack", stack);
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			stack = (Stack<String>) savedInstanceState.get("Stack");
			App.getInstance().stack = stack;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void toggleFinish() {
	   //重新用户头像，用户名及账号显示在首页左侧图像处
		if (null == App.logonUser) {
            App.getInstance().restoreUser();
        }

        if (null != App.logonUser) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("userId", App.logonUser.serverId);
			String path = RequestPathFactory.getRequestGetPath(RequestPath.getUserPortraitThum, map);
            String getPath = RequestPathFactory.getRequestPostPath(path);
            GlideLoader.getInstance().loadRoundImageViewNoCache(getPath, portrait, R.drawable.headportrait);
            String account = App.logonUser.account;
            String userName = App.logonUser.name;
            name.setText(userName);
            this.account.setText(account);
        } else {
            String getPath = "";
            GlideLoader.getInstance().loadRoundImageViewNoCache(getPath, portrait, R.drawable.headportrait);
            String account = "";
            String userName = "未登录";
            name.setText(userName);
            this.account.setText(account);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (275 == resultCode) {
			toLogin();
		} else if (resultCode == 1) {
			toLogin();
			toRegist();
		}
	}

	@Override
	public void onLogout() {
		toLogin();
	}

	private class BackHomeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.BackHome")) {
				ScreenManager manager = ScreenManager.getScreenManager();
				manager.popAllActivities(); //退出当前登录的activity；

                if (!(aDialog != null && aDialog.isShowing())) {
                aDialog = new AlertDialog.Builder(MainActivity.this).setTitle(R.string.info).setMessage(R.string.logon_out_msg).setPositiveButton(R.string.relogin, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	
						App.getInstance().loadLogonUser();
                        //是否获得了重新登陆时所用的用户ID和密码，即出退是否可以获得登陆数据
						if (App.currentUser.account != null && App.currentUser.password != null) {
							controller.loginXmpp(MainActivity.this);
						} else {
                            Toast.makeText(MainActivity.this, "暂未找到您登录的用户，请重新登录", Toast.LENGTH_SHORT).show();
						}

                    }
                }).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onLogout();
                    }
                }).create();

                aDialog.setCanceledOnTouchOutside(false);
                if (aDialog != null)
                    aDialog.show();
                }
			}
		}
	}

	private class PushNewsReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			fragmentManager = getSupportFragmentManager();
			transaction = fragmentManager.beginTransaction();
			index = 1;
			if (policeInfoFragment == null) {
				transaction.replace(R.id.content_fragment, new PoliceInfoFragment(), "PoliceInfoFragment");
			} else {
				transaction.replace(R.id.content_fragment, policeInfoFragment, "PoliceInfoFragment");
			}
			transaction.commitAllowingStateLoss();
			stack.push("PoliceInfoFragment");//每次将观察者填入Stack中，记入到历史记录之中，用于返回键时关闭历史窗口
		}
	}

    /**
     * 广播接收器，更新首页警情显示
     */
    public class InfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
            String messageType = intent.getStringExtra("MESSAGE_TYPE");
            Log.d(TAG, "messageType " + messageType);

            if(Constants.JQ.equals(messageType.trim())){
                Bundle bundle = intent.getExtras().getBundle("data");
                policeNews = (PoliceIntelligenceInfo) bundle.getSerializable("broadcast.police.news.bean");
                setPoliceInfo();
                MessageUtil.deleteMessage(context, intent.getStringExtra("PACKET_ID"));
            }

            if("INFO".equals(messageType.trim())){
                dao = new PoliceInfoDao(MainActivity.this);
                List<PoliceIntelligenceInfo> list = dao.findAllUreadPoliceInfos();
                menuAdapter.setPoliceInfoUreadCount(list.size());
                menuAdapter.notifyDataSetChanged();
            }

            if ("CLEAR_NO_READ".equals(messageType.trim())) {
                if (sessionDao == null) sessionDao = new SessionDao(getBaseContext());
                menuAdapter.setNoReadNum(0);
                menuAdapter.notifyDataSetChanged();
                sessionDao.execNonQuery("update session set noReadNum=0;");
            }
            }catch (Exception e){
            	e.printStackTrace();
            }
        }
    }

}
