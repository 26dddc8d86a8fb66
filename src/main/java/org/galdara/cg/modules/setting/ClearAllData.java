/*
 * A settings screen fragment that, on a button press, wipes the data stored locally and then
 * closes itself. The clear handler empties the clue, attachment, session, SOS and police
 * intelligence tables through their DAOs and clears shared preferences. It also resets every
 * listed user's SOS-help flag from 1 to 0 and recursively deletes three folders under the storage
 * root for the logged-in account. A database error stops the remaining steps, but the fragment
 * still finishes.
 */
package org.galdara.cg.modules.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.List;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.ClueDao;
import org.galdara.cg.db.dao.PoliceInfoDao;
import org.galdara.cg.db.dao.SOSInfoDao;
import org.galdara.cg.db.dao.SessionDao;
import org.galdara.cg.db.dao.SharePreferencesDao;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.db.entity.PoliceIntelligenceInfo;
import org.galdara.cg.db.entity.SOSInfo;
import org.galdara.cg.db.entity.Session;
import org.galdara.cg.db.entity.SessionInfo;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * @Description: 清除所有数据
 */
public class ClearAllData extends BaseFragment {
    private final String TAG = "ClearAllData";

    public ClearAllData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = init(inflater, R.layout.view_setting_clear_all_data);
        return view;
    }

    @OnClick(R.id.view_setting_clear_all_data_back)
    public void back(View v) {
        finish();
    }

    @OnClick(R.id.view_setting_clear_all_data_clear)
    public void clearData(View v) {

        ClueDao clue = new ClueDao(getActivity());
        SessionDao session = new SessionDao(getActivity());
        SharePreferencesDao spf= new SharePreferencesDao();
        SOSInfoDao sosInfo = new SOSInfoDao(getActivity());
        UserDao  userDao=new UserDao(getActivity());
        PoliceInfoDao policeInfoDao=new PoliceInfoDao(getActivity());
        // The users are read before any table is cleared, and only the users this query returns
        // get their SOS flag reset.
        List<User> users=userDao.getAllUserNoRecommend();
        try {
            clue.clearTable(Clue.class);
            clue.clearTable(ClueAttachment.class);
            session.clearTable(SessionInfo.class);
            session.clearTable(Session.class);
            spf.ClearAllData();
            sosInfo.clearTable(SOSInfo.class);
            // A null or empty list skips the loop, and only users whose flag is 1 are saved again.
            if (users!=null && users.size()>0){
                for (User u:users) {
                    if (u.isSOSHelp==1){
                        u.isSOSHelp = 0;
                        userDao.saveOrUpdate(u);
                    }
                }
            }
            // Each path is the storage root plus the logged-in account plus a subfolder, for
            // example root + account + "/img/".
            File videoFile = new File(Contents.SDPATH + App.logonUser.account + "/img/");
            delete(videoFile);
            File voiceFile = new File(Contents.SDPATH + App.logonUser.account + "/record/");
            delete(voiceFile);
            File pictureFile = new File(Contents.SDPATH + App.logonUser.account + "/audio");
            delete(pictureFile);
            policeInfoDao.clearTable(PoliceIntelligenceInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Runs whether or not the clearing succeeded, because the catch only prints the trace.
        finish();
    }

    /**
     * 递归删文件夹
     */
    public static void delete(File fp) {
        // Plain files are deleted directly, and a path that is neither a file nor a directory,
        // such as one that does not exist, is left alone.
        if (fp.isFile()) {
            fp.delete();
        } else if (fp.isDirectory()) {
            File[] fs = fp.listFiles();
            // 若文件夹相应的文件及文件夹为空则删除文件夹，递归终止语句，防止空指针异常
            if (fs == null || fs.length == 0) {
                fp.delete();
                return;
            }
            // Children are removed before their parent because File.delete does not remove a
            // non-empty directory. The delete results are not checked, so if a child stays, the
            // parent stays too.
            for (int i = 0; i < fs.length; i++) {
                // 递归删除文件或文件夹
                delete(fs[i]);
            }
            // 删除已清空的父目录
            fp.delete();
        }
    }


}
