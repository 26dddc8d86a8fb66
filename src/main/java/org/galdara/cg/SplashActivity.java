/*
 * Shows a splash screen that, 3 seconds after each start, opens MainActivity with
 * is_start_xmpp_login set and finishes itself; leaving the screen before then cancels that pending
 * jump. It also registers the app with WeChat when created. mHandler serves both as the timer and
 * as the receiver of message 0, which opens LoginFragment instead.
 */
package org.galdara.cg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.db.dao.LogonUserDao;
import org.galdara.cg.ui.base.BaseActivity;
import org.galdara.cg.utils.ScreenManager;

/**
 * 闪屏页
 *
 */
public class SplashActivity extends BaseActivity {

	LogonUserDao dao;
	private SharedPreferences logonData;

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 0 leads here, opening LoginFragment instead of MainActivity.
			openActivity(LoginFragment.class);
			defaultFinish();
		};
	};
	
	
	private Runnable mSplashTask;
	
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		 // Keeps the runnable in mSplashTask so onStop can cancel exactly this post; each onStart
		 // posts a new one, restarting the full 3000 ms wait.
		 mHandler.postDelayed(mSplashTask = new Runnable(){  
			   
	            @Override  
	            public void run() { 
	      
	                Intent intent = new Intent(SplashActivity.this, MainActivity.class);  
	                
	                intent.putExtra("is_start_xmpp_login", true);
	                startActivity(intent);  
	                SplashActivity.this.defaultFinish();  
	            }  
	               
	        }, 3000);  
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeCallbacks(mSplashTask);
	}

	/**
	 * 进入首页
	 */
	private void goHome() {
		
		//清空其他非当前的页面
		ScreenManager screenManager = ScreenManager.getScreenManager();
		screenManager.popOtherActivities();
		
		// Reads the boolean stored under whatever key Constants.Account holds at this moment.
		boolean isAutoLogin = logonData.getBoolean(Constants.Account,false);
		
		// Only a matching stored login goes on. Without auto-login, it clears any pending message
		// 0 and sends a new one after 500 ms, so only one is ever queued.
		if (checkLogoned()) {
			if (isAutoLogin) {
				openActivity(MainActivity.class);
				Intent intent =new Intent(this,MainActivity.class);
				intent.putExtra("is_start_xmpp_login", true);
				startActivity(intent);
				SplashActivity.this.defaultFinish(); 
			}else{
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, 500);
			}
		}

	}

	/**
	 * Returns true when the stored ACCOUNT and PASSWORD equal App.currentUser's; as a side effect,
	 * it copies that account into Constants.Account.
	 */
	private boolean checkLogoned() {
		
		String account =logonData.getString("ACCOUNT", "");
		String pwd = logonData.getString("PASSWORD", "");
		boolean flag = false;
		if(App.currentUser !=null && account.equals(App.currentUser.account)
		 && pwd.equals(App.currentUser.password)){
			Constants.Account = account;
			flag = true;
		}
	
		return flag;
	}

}
