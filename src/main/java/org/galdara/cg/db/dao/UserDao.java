/*
 * Looks up locally stored users: by server id or phone among friends, and as contact lists that
 * leave out the signed-in account. The list methods run two queries: entries whose firstLetter is
 * not "#" sorted by firstLetter, then the "#" group appended, so "#" entries come last. getAllUser
 * and getFriends then put a placeholder entry at index 0, as findUsersBySearch does for an empty
 * search.
 */
package org.galdara.cg.db.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.App;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

public class UserDao extends BaseDao {
    private static final long serialVersionUID = 1L;
    private final String TAG = "UserDao";

    public UserDao(Context context) {
        super(context);
    }
    public User findByServerID(long serverID) {
        List<User> users = null;
        try {
            // Only rows with isFriend = 1 count; the first match is returned, or null when there
            // is none or the query fails.
            users = findAll(Selector.from(User.class).where("serverId", "=",
                    serverID).and("isFriend", "=", 1));
        } catch (DbException e) {
            e.printStackTrace();
        }
        User user = null;
        if (users != null && users.size() > 0) {
            user = users.get(0);
        }
        return user;
    }

    public User findByMobilePhone(String mobilePhone) {
        User user = null;
        try {
            // Uses the same friend filter as findByServerID, via findFirst; returns null when no
            // friend has this phone.
            user = (User) findFirst(Selector.from(User.class).where("mobilePhone", "=", mobilePhone).and("isFriend", "=", 1));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 获取已添加的用户
     */
    public List<User> getAllUserNoRecommend() {
        List<User> lists = null;
        try {
            // Excludes Constants.Account, keeps only friends and sorts by firstLetter; the "#"
            // group comes from the second query.
            lists = findAll(Selector.from(User.class).where("account", "!=", Constants.Account)
                    .and("firstLetter", "<>", "#").and("isFriend", "=", 1).orderBy("firstLetter"));
            if (lists == null) {
                lists = new ArrayList<User>();
            }
            List<User> list_$ = findAll(Selector.from(User.class).where("firstLetter", "=", "#")
                    .and("account", "!=", Constants.Account).and("isFriend", "=", 1));
            if (list_$ != null) {
                lists.addAll(list_$);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // If the first query throws, lists is still null and null is returned; if only the second
        // throws, the first list is returned alone.
        return lists;
    }

    /**
     * 获取所有用户
     */
    public List<User> getAllUser() {
        List<User> lists = null;
        try {
            // Unlike the friend lists, this excludes App.logonUser.account and ignores isFriend;
            // logonUser must be non-null, since a NullPointerException here is not caught.
            lists = findAll(Selector.from(User.class).where("account", "!=", App.logonUser.account)
                    .and("firstLetter", "<>", "#").orderBy("firstLetter"));
            if (lists == null) {
                lists = new ArrayList<User>();
            }
            List<User> list_$ = findAll(Selector.from(User.class)
                    .where("firstLetter", "=", "#")
                    .and("account", "!=", App.logonUser.account));
            if (list_$ != null) {
                lists.addAll(list_$);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (lists == null) {
            lists = new ArrayList<User>();
        }
        User user00 = new User();
        user00.account = "recommend_accounts";
        user00.firstLetter = "0";
        // The placeholder has account "recommend_accounts" and firstLetter "0" and is always
        // inserted first, so the result is never empty.
        lists.add(0, user00);
        return lists;
    }

    /**
     * 获取联系人
     */
    public List<User> getFriends() {
        List<User> lists = null;
        try {
            // Runs the same two queries as getAllUserNoRecommend; only the null guard and the
            // placeholder below differ.
            lists = findAll(Selector.from(User.class).where("account", "!=", Constants.Account)
                    .and("firstLetter", "<>", "#").and("isFriend", "=", 1).orderBy("firstLetter"));
            if (lists == null) {
                lists = new ArrayList<User>();
            }
            List<User> list_$ = findAll(Selector.from(User.class)
                    .where("firstLetter", "=", "#")
                    .and("account", "!=", Constants.Account).and("isFriend", "=", 1));
            if (list_$ != null) {
                lists.addAll(list_$);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (lists == null) {
            lists = new ArrayList<User>();
        }
        User user00 = new User();
        user00.account = "recommend_accounts";
        user00.firstLetter = "0";
        lists.add(0, user00);
        return lists;
    }

    /**
     * 根据搜索内容找用户
     */
    public List<User> findUsersBySearch(String search) {
        List<User> lists = null;
        try {
            // search is wrapped in % for a substring match, so any % or _ it contains acts as a
            // wildcard; search must not be null, as length() is called on it below.
            lists = findAll(Selector.from(User.class).where("name", "like", "%" + search + "%")
                    .where("account", "!=", App.logonUser.account).orderBy("firstLetter"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (lists == null) {
            lists = new ArrayList<User>();
        }
        // The placeholder is added only for an empty search, which then returns the placeholder
        // followed by the matched users.
        if (search.length() == 0) {
            User user00 = new User();
            user00.account = "recommend_accounts";
            user00.firstLetter = "0";
            lists.add(0, user00);
        }
        return lists;
    }
}
