/*
 * Bootstraps and controls the app's XMPP notification client. The constructor reads an API key
 * from a raw properties resource and the server host and port from XmppDataBase, then saves them
 * with the callback activity's names into the "client_preferences" store. The setters copy
 * caller-supplied classes, credentials and options into static Constants fields, and some also
 * persist them to that store, so any other code reading Constants sees the latest call. The
 * lifecycle methods start or stop NotificationService and drive the shared Constants.xmppManager.
 * Construct the instance first, because sharedPrefs and xmppDataBase are only set there.
 */
package org.pellarex.spw.extend.xmpp.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;

import java.util.Properties;

import org.pellarex.spw.extend.xmpp.client.inteface.MessageAnalysis;
import org.jivesoftware.smack.XMPPException;
import org.galdara.cg.App;
import org.galdara.cg.db.dao.LogonUserDao;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.xutils.exception.DbException;

/**
 * This class is to manage the notification service and to provide methods to
 * control the service such as start and stop the service.
 */
public final class ServiceManager {

    private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

    private String version = "0.5.0";

    private String apiKey;
    private String xmppHost;
    private String xmppPort;
    private String callbackActivityPackageName;
    private String callbackActivityClassName;
    private SharedPreferences sharedPrefs;
    private Properties props;
    private XmppDataBase xmppDataBase;
    private Context context;

    /**
     * Constructor.
     */
    public ServiceManager(Context context) {
        this.context = context;
        // Callback names are recorded only when built from an Activity; for any other Context both
        // stay null and are saved as null.
        if (context instanceof Activity) {
            Logger.i(LOGTAG, "Callback Activity...");
            Activity callbackActivity = (Activity) context;
            callbackActivityPackageName = callbackActivity.getPackageName();
            callbackActivityClassName = callbackActivity.getClass().getName();
        }
        props = loadProperties();
        xmppDataBase = new XmppDataBase(context);
        // An empty string is the fallback when the resource is missing or lacks the key, since
        // loadProperties then returns an empty Properties.
        apiKey = props.getProperty("apiKey", "");
        // getIP and getPort return "" when the xmpp table has no row, so a fresh install has an
        // empty host.
        xmppHost = xmppDataBase.getIP();
        xmppPort = xmppDataBase.getPort();
        if (xmppPort == null) {
            xmppPort = "5222";
        }
        // An empty port also falls back to the default, so for example "" becomes "5222" before
        // parsing.
        if (xmppPort != null && xmppPort.length() == 0) {
            xmppPort = "5222";
        }
        Logger.i(LOGTAG, "apiKey=" + apiKey);
        Logger.i(LOGTAG, "xmppHost=" + xmppHost);
        Logger.i(LOGTAG, "xmppPort=" + xmppPort);
        sharedPrefs = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
        // Save to shared preferences
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("API_KEY", apiKey);
        // The key is mirrored into Constants so other code can read it without going through
        // preferences.
        Constants.SERVER_API_KEY = apiKey;
        editor.putString("VERSION", version);
        editor.putString("XMPP_HOST", xmppHost);
        // parseInt throws NumberFormatException for a non-numeric stored port, which aborts
        // construction before anything is committed.
        editor.putInt("XMPP_PORT", Integer.parseInt(xmppPort));
        editor.putString("CALLBACK_ACTIVITY_PACKAGE_NAME", callbackActivityPackageName);
        editor.putString("CALLBACK_ACTIVITY_CLASS_NAME", callbackActivityClassName);
        editor.commit();
    }

    /**
     * The database rows, these fields and the preferences are updated; props changes only in
     * memory.
     */
    public void setServiceHost(String ip, String port) {
        if (props == null) {
            props = loadProperties();
        }
        props.setProperty("xmppHost", ip);

        // Both values are written to the database before the port is parsed, so a non-numeric port
        // is persisted there even though the parse below then throws.
        xmppDataBase.saveIP(ip);
        xmppDataBase.savePort(port);

        xmppHost = ip;
        xmppPort = port;

        sharedPrefs = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
        // Save to shared preferences
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("XMPP_HOST", xmppHost);
        if (xmppPort != null) { // 由于端口号不是必须的，所以为null的时候不会出错
            editor.putInt("XMPP_PORT", Integer.parseInt(xmppPort));
        }
        editor.commit();
    }

    /**
     * 设置定时播报类
     * 
     * @param clazz
     */
    public void setAlarmClass(Class clazz) {
        Constants.ALARM_CLASS = clazz;
        // Only the class name is stored, because a Class object cannot go into SharedPreferences.
        sharedPrefs.edit().putString("XMPP_ALARM_CLASS", clazz.getName()).commit();
    }

    /**
     * 设置调度单反馈类
     * 
     * @param clazz
     */
    public void setPjdReplyClass(Class clazz) {
        Constants.PJDREPLY_CLASS = clazz;
        sharedPrefs.edit().putString("XMPP_PJDREPLY_CLASS", clazz.getName()).commit();
    }

    /**
     * 设置sos结果反馈类
     */

    public void setSosInfoFinishClass(Class clazz){
        Constants.SOSINFO_CLASS = clazz;
        sharedPrefs.edit().putString("XMPP_SOSINFO_CLASS",clazz.getName()).commit();
    }

    /**
     * 设置退出类
     * 
     * @param clazz
     */
    public void setLogoutClass(Class clazz) {
        Constants.LOGON_CLASS = clazz;
        sharedPrefs.edit().putString("XMPP_LOGON_CLASS", clazz.getName()).commit();
    }


    /**
     * 设置通知启动类类
     *
     * @param clazz
     */
    public void setNoificationClass(Class clazz) {
        // Unlike the sibling setters, this one is kept only in memory and is not persisted.
        Constants.NOTIFICATION_CLASS = clazz;
    }


    /**
     * 设置用户名密码
     */
    public void setAccount(String account) {
        // Save to shared preferences
        Constants.Account = account;
        // The value is saved under "XMPP_USERNAME", a different key from the "account" key that
        // clean() reads and clears.
        sharedPrefs.edit().putString("XMPP_USERNAME", account).commit();
    }

    public void setPassword(String password) {
        // Save to shared preferences
        Constants.Password = password;
        sharedPrefs.edit().putString("XMPP_PASSWORD", password).commit();
    }

    /**
     *  设置广播连接包路径
     */
    public void setSendBroadcasePackage(String packageName) {
        Constants.SendBroadcasePackage = packageName;
    }

    /**
     *  设置广播活动
     */
    public void setSendBroadcaseAction(String brocadcaseAction) {
        Constants.SendBroadcaseAction = brocadcaseAction;
    }

    /**
     *  设置状态栏的音效
     */
    public void setSoundEffect(Boolean effect) {
        Constants.SoundEffect = effect;
    }

    /**
     * Starts the notification service.
     */
    public void startService() {
        // Starting the service happens on a new thread, so it returns before the start request is
        // made.
        Thread serviceThread = new Thread(new Runnable() {
            public void run() {
                Intent intent = new Intent(context, NotificationService.class);
                context.startService(intent);
            }
        });
        serviceThread.start();
    }

    /**
     * Stops the notification service.
     */
    public void stopService() {
        Intent intent = new Intent(context, NotificationService.class);
        context.stopService(intent);
        // Closes the database's shared static handle, which every XmppDataBase instance uses.
        xmppDataBase.close();
    }

    /**
     * 清空注册产生的用户名密码
     */
    public void clean() {

        LogonUserDao logDao = new LogonUserDao(context);
        try {
            // With no in-memory account, it falls back to the account saved in preferences,
            // defaulting to "".
            if (Constants.Account == null || "".equals(Constants.Account)) {
                Constants.Account = sharedPrefs.getString("account", "");
            }
            String sql = "update logonuser set password='' where account="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(Constants.Account)) + ";";
            logDao.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
        sharedPrefs.edit().putString("account", "").commit();
        sharedPrefs.edit().putString("password", "").commit();
        App.currentUser.account = "";
        App.currentUser.password = "";
    }

    public void login(){
        try{
            if(Constants.xmppManager != null){
                Logger.e("xmpp连接中---","serviceManager");

                Constants.xmppManager.connect();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
            //可能出现 Constants.xmppManager.getConnection()为null 的情况
            if(Constants.xmppManager != null){
                Constants.xmppManager.connect();
            }
        }
    }

    public void logout(){
        if(Constants.xmppManager != null){
            try {
                // Logging out is skipped when there is no connection, and an XMPPException is
                // swallowed, so disconnect always runs once a manager exists.
                if(Constants.xmppManager.getConnection() != null){
                    Constants.xmppManager.getConnection().logout();
                }
            } catch (XMPPException e) {
                e.printStackTrace();
            }
            Constants.xmppManager.disconnect();
        }
    }

    /**
     * Returns the shared manager, or null when none has been set.
     */
    public XmppManager getExistenceXmppManager() {
        if (Constants.xmppManager != null) {
            return Constants.xmppManager;
        }
        return null;
    }

    /**
     * Loads the properties from the properties file into a Properties
     * 
     * @return Properties instance
     */
    private Properties loadProperties() {
        Properties props = new Properties();
        try {
            // getIdentifier returns 0 when no raw resource with that name exists, and
            // openRawResource then throws, which the catch turns into an empty Properties.
            int id = context.getResources().getIdentifier("androidpn", "raw", context.getPackageName());
            props.load(context.getResources().openRawResource(id));
        } catch (Exception e) {
            Logger.e(LOGTAG, "Could not find the properties file.", e);
        }
        return props;
    }

    /**
     * Sets the notification icon.
     */
    public void setNotificationIcon(int iconId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("NOTIFICATION_ICON", iconId);
        editor.commit();
    }

    public void setAnalysis(Object object) {
        // The cast throws ClassCastException when the object does not implement MessageAnalysis.
        Constants.MESSAGE_ANALYSIS = (MessageAnalysis) object;
    }

    /**
     * Opens notification settings.
     */
    public static void viewNotificationSettings(Context context) {
        Intent intent = new Intent().setClass(context, NotificationSettingsActivity.class);
        context.startActivity(intent);
    }
}
