/*
 * Keeps app settings in one private SharedPreferences file: record time, SOS title, a home-shake
 * switch and a per-account XKey flag. It also lists the users marked for SOS help through a
 * UserDao. The constructor loads the values into fields, and setters update the field and commit
 * to the file at once. getRecordTime and the XKey flag are read from the file on every call, while
 * getTitle returns the value loaded at construction or last set through this instance.
 */
package org.galdara.cg.db.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.App;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

public class SharePreferencesDao {
    private final String TAG = "SharePreferencesDao";
    public static final long ADD_ID = -107;
    /**
     * Static, so every instance shares it, and each constructor overwrites it with the stored
     * value.
     */
    private static boolean isOpenHomeShark = false;
    private int recordTime;
    private String title;
    private UserDao dao = null;
    private List<User> lists = new ArrayList<User>();
    private final String SETTING_INFOS = "zx.sz.shouji110.settings";
    private final String SETTING_INFOS_RECORD_TIME = "zx.sz.shouji110.settings.recordtime";
    private final String SETTING_INFOS_SOS_TITLE = "zx.sz.shouji110.settings.sos.title";
    private final String SETTING_INFOS_SOS_IS_HOME_SHARK = "zx.sz.shouji110.settings.sos.is.home.shark";

    public SharePreferencesDao(){
        SharedPreferences pref = App.getContext().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
        // 15 is used when no record time has been saved.
        this.recordTime = pref.getInt(SETTING_INFOS_RECORD_TIME, 15);
        this.title = pref.getString(SETTING_INFOS_SOS_TITLE, "");
        isOpenHomeShark = pref.getBoolean(SETTING_INFOS_SOS_IS_HOME_SHARK, false);
        dao = new UserDao(App.getContext());
    }

    public boolean isOpenHomeShark() {
        return isOpenHomeShark;
    }

    public void setOpenHomeShark(boolean openHomeShark) {
        isOpenHomeShark = openHomeShark;
        SharedPreferences pref = App.getContext().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the method returns.
        pref.edit().putBoolean(SETTING_INFOS_SOS_IS_HOME_SHARK, openHomeShark).commit();
    }

    public void setRecordTime(int time) {
        this.recordTime = time;
        SharedPreferences pref = App.getContext().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
        pref.edit().putInt(SETTING_INFOS_RECORD_TIME, time).commit();
    }
    public int getRecordTime() {
        SharedPreferences pref = App.getContext().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
        recordTime = pref.getInt(SETTING_INFOS_RECORD_TIME, 15);
        return recordTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        SharedPreferences pref = App.getContext().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
        pref.edit().putString(SETTING_INFOS_SOS_TITLE, title).commit();
    }

    public List<User> getLists() {
        // A UserDao whose account is null is replaced by a new one before querying.
        if (dao.account == null) {
            dao = new UserDao(App.getContext());
        }
        try {

            // Selects users with isSOSHelp = 1; on a DbException the list loaded earlier is
            // returned unchanged.
            lists = dao.findAll(Selector.from(User.class).where("isSOSHelp", "=", 1));
            if (lists == null) {
                lists = new ArrayList<User>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lists;
    }

    public void ClearAllData(){
        SharedPreferences pref = App.getContext().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
        Log.d("tag", "CLEAR INFO");
        // Removes every key in the settings file, including the XKey flags of all accounts; fields
        // already loaded, such as title and the static home-shake flag, keep their values.
        pref.edit().clear().commit();
    }

    public boolean getIsSelectXKey(){
        SharedPreferences pref = App.getContext().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
        // The preference key is the account string itself, so each account has its own flag,
        // defaulting to false.
        boolean isSelected = pref.getBoolean(xKeyAccount(), false);
        return isSelected;
    }

    public void setIsSelectXKey(boolean selected){
        SharedPreferences pref = App.getContext().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
        pref.edit().putBoolean(xKeyAccount(), selected).commit();
    }

    /**
     * The XKey flag is keyed by account: Constants.Account, or the logged-in user's account when
     * it is null.
     */
    private String xKeyAccount() {
        String account = Constants.Account;
        if(account == null && App.logonUser != null) {
            account = App.logonUser.account;
        }
        // With no account from either source this returns null.
        return account;
    }
}
