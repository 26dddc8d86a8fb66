/*
 * Fragment screen that invites friends by sharing a download message through ShareSDK to QQ,
 * QZone, WeChat, WeChat Moments and Sina Weibo, and that opens InviteFriendsBook. onCreateView
 * must run before any share click, because it initializes ShareSDK and creates the WeChat API
 * object. Each share handler formats the same message from the app name and download URL, fills
 * that platform's ShareParams and hands them to the platform object that ShareSDK returns.
 * backListener lets InviteFriendsBook put this same fragment instance back when it closes.
 */
package org.galdara.cg.modules.invitefriends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.modules.home.BackListener;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.ui.base.BaseSlidingFragmentActivity;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 邀请好友
 */
public class InviteFriends extends BaseFragment {
    /**
     * Serves both as the log tag and as the fragment tag when this fragment is put back by
     * backListener.
     */
    private final String TAG = "InviteFriends";
    @ViewInject(R.id.invitefriends_qq_icon) private ImageView ivQQIcon = null;
    @ViewInject(R.id.invitefriends_qzone_icon) private ImageView ivQzoneIcon = null;
    @ViewInject(R.id.invitefriends_weixin_icon) private ImageView ivWeiXinIcon = null;
    @ViewInject(R.id.invitefriends_circle_friends_icon) private ImageView ivCircleFriends = null;
    @ViewInject(R.id.invitefriends_weibo_icon) private ImageView ivWeiBoIcon = null;
    @ViewInject(R.id.invitefriends_book_icon) private ImageView ivBookIcon = null;
    
    /**
     * Passed with the activity to WXAPIFactory in onCreateView to create api.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";	// 微信分享
    private IWXAPI api;		// 微信分享
    private static final int THUMB_SIZE = 150;
    
    /**
     * 跳转回调接口
     */
    public BackListener backListener = new BackListener() {
        @Override
        public void back(Fragment old, FragmentManager fm) {
            // Puts this same instance back in place of old under TAG, using the manager the caller
            // supplies rather than this fragment's own.
            replaceFragment(old, InviteFriends.this, TAG, fm);
        }
        @Override
        public void backNoAnimation(Fragment old, FragmentManager fm) {
            replaceFragmentNoAnimation(old, InviteFriends.this, TAG, fm);
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = init(inflater, R.layout.invitefriends);
        api = WXAPIFactory.createWXAPI(getActivity(), APP_ID);
        
        // ShareSDK is initialized here, so every share handler below relies on this view having
        // been created first.
        ShareSDK.initSDK(getActivity());
        return view;
    }
    
    /**
     * 展开菜单
     * @param v
     */
    @OnClick(R.id.home_menu_btn)
    public void onClickToHome(View v) {
        ((BaseSlidingFragmentActivity)getActivity()).showMenu();
    }
    
    /**
     * QQ分享
     * @param v
     */
    @OnClick(R.id.invitefriends_qq_to_btn)
    public void onClickQQ(View v) {
        // msg_share is a format string filled with the app name and the download URL; the guard
        // below skips sharing when the formatted result is empty.
        String message = App.getRes().getString(R.string.msg_share, App.getRes().getString(R.string.app_name), getActivity().getResources().getString(R.string.down_url));
        if(message != null && message.length() != 0){
            QQ.ShareParams sp = new QQ.ShareParams();
            // The QQ share is an app share with a title, a title URL that points at the download
            // page, the message text and an image URL.
            sp.setShareType(Platform.SHARE_APPS);
            sp.setTitle(App.getRes().getString(R.string.app_name));
            Log.d(TAG,message);
            sp.setTitleUrl(getActivity().getResources().getString(R.string.down_url));
            sp.setText(message);
            // The icon URL is built with the POST path helper, and then every "/services"
            // occurrence is removed so that it addresses the upload path outside that prefix. The
            // same derivation is repeated in the QZone and both WeChat handlers.
            String url = RequestPathFactory.getRequestPostPath("/upload/apps/ios/large.png").replace("/services","");
            Log.d(TAG,"url "+url);
            sp.setImageUrl(url);
            
            Platform qq = ShareSDK.getPlatform(getActivity(),QQ.NAME);
            // share hands the params to ShareSDK; the outcome is not observed here because no
            // action listener is set.
            qq.share(sp);
        }
    }
    
    /**
     * 分享空间
     * @param v
     */
    @OnClick(R.id.invitefriends_qzone_btn)
    public void onClickQzone(View v) {
        String message = App.getRes().getString(R.string.msg_share, App.getRes().getString(R.string.app_name), getActivity().getResources().getString(R.string.down_url));
        if(message != null && message.length() != 0){
            QZone.ShareParams sp = new QZone.ShareParams();
            sp.setShareType(Platform.SHARE_APPS);
            sp.setTitle(App.getRes().getString(R.string.app_name));
            sp.setTitleUrl(getResources().getString(R.string.down_url));
            sp.setText(message);
            String url = RequestPathFactory.getRequestPostPath("/upload/apps/ios/large.png").replace("/services","");
            Log.d(TAG,"url "+url);
            sp.setImageUrl(url);
            // QZone also takes a site name, which here is the app name.
            sp.setSite(App.getRes().getString(R.string.app_name));
            
            Platform qzone = ShareSDK.getPlatform(getActivity(),QZone.NAME);
            qzone.share(sp);
        }
    }
    
    /**
     * 微信分享
     * @param v
     */
    @OnClick(R.id.invitefriends_weixin_friend_btn)
    public void onClickWinXin(View v) {
    	 String message = App.getRes().getString(R.string.msg_share, App.getRes().getString(R.string.app_name), getActivity().getResources().getString(R.string.down_url));
    	 if(message != null && message.length() != 0){
	    	 Platform weixin = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
	         Wechat.ShareParams sp = new Wechat.ShareParams();
	         // A webpage share, so the link set by setUrl below is the download URL, and the title
	         // is the app name followed by 邀请下载.
	         sp.setShareType(Platform.SHARE_WEBPAGE);
	         sp.setText(message);
	         
	         sp.setTitle(App.getRes().getString(R.string.app_name)+"邀请下载");
             String url = RequestPathFactory.getRequestPostPath("/upload/apps/ios/large.png").replace("/services","");
             Log.d(TAG,"url "+url);
             sp.setImageUrl(url);
	         
	         sp.setUrl(getActivity().getResources().getString(R.string.down_url));	         
	         weixin.share(sp);
    	 }
    }
    
    /**
     * 微信朋友圈分享
     * @param v
     */
    @OnClick(R.id.invitefriends_circle_friends_btn)
    public void onClickCircleFriends(View v) {
        String message = App.getRes().getString(R.string.msg_share, App.getRes().getString(R.string.app_name), getActivity().getResources().getString(R.string.down_url));
        if(message != null && message.length() != 0){
             Platform weixinCircle = ShareSDK.getPlatform(getActivity(),WechatMoments.NAME);
             WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
             sp.setShareType(Platform.SHARE_WEBPAGE);
             // Moments gets the whole message as its title and no separate text, unlike the WeChat
             // friend share.
             sp.setTitle(message);
             
             String url = RequestPathFactory.getRequestPostPath("/upload/apps/ios/large.png").replace("/services","");
             Log.d(TAG,"url "+url);
             sp.setImageUrl(url);
             sp.setUrl(getActivity().getResources().getString(R.string.down_url));
             
             weixinCircle.share(sp);
        }
    }
    
    private String buildTransaction(final String type) {
   	 	// Returns type followed by the current time in milliseconds, or only the milliseconds when
   	 	// type is null; for example, type "img" at time 1000 gives "img1000".
   	 	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    /**
     * 微博分享
     * @param v
     */
    @OnClick(R.id.invitefriends_weibo_btn)
    public void onClickWinBo(View v) {
    	String message = App.getRes().getString(R.string.msg_share, App.getRes().getString(R.string.app_name), getActivity().getResources().getString(R.string.down_url));
        if(message != null && message.length() != 0){
            Platform weiBo = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME); 
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams(); 
            // The Weibo share carries only the message and a fixed title, with no image or URL.
            sp.setShareType(Platform.SHARE_APPS); 
            sp.setText(message);

            sp.setTitle("分享");
            weiBo.share(sp);
        }
    }
    
    /**
     * 书签
     * @param v
     */
    @OnClick(R.id.invitefriends_book_btn)
    public void onClickBook(View v) {
        InviteFriendsBook book = new InviteFriendsBook();
        // The animated and non-animated back callbacks of InviteFriendsBook are both set to this
        // fragment's listener, so either route restores this same instance.
        book.backListener = backListener;
        book.backListener_NoAnimation = backListener;
        replaceFragment(this, book, "InviteFriendsBook");
        // The tag is pushed after the replace so that the app-wide stack names the screen now
        // shown; PoliceInfoDetail removes its own tag from that stack when it closes.
        App.getInstance().stack.push("InviteFriendsBook");
    }
}
