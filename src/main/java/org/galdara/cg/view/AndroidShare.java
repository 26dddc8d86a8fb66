/*
 * Sends a text message to one of five fixed share targets through an explicit intent. init fills
 * listData in a fixed order, and each open method picks its entry by index. init must therefore
 * run before any open method, and the order of entries in init must not change. shareMsg first
 * checks that the target package is installed; if it is not, it shows a toast instead of launching
 * anything.
 */
package org.galdara.cg.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享到第三方应用
 *
 */
public class AndroidShare {

    private Context context = null;
    String msgText = "分享了...";
    List<ShareItem> listData;

    public AndroidShare(Context context, String msgText) {
        this.context = context;
        this.msgText = msgText;
    }

    public void init() {

        // The list is rebuilt on every call, so calling init twice does not duplicate entries.
        listData = new ArrayList<ShareItem>();

        // The positions set here are fixed by the open methods: 0 is openWeiXin, 1 openQQ, 2
        // openWeiBo, 3 openQzone and 4 openCircleFriends.
        listData.add(new ShareItem("微信", "com.tencent.mm.ui.tools.ShareImgUI",
                "com.tencent.mm"));

        listData.add(new ShareItem("qq",
                "com.tencent.mobileqq.activity.JumpActivity", "com.tencent.mobileqq"));


        listData.add(new ShareItem("新浪微博",
                "com.sina.weibo.EditActivity", "com.sina.weibo"));

        listData.add(new ShareItem("qq空间",
                "com.qzone.ui.operation.QZonePublishMoodActivity",
                "com.qzone"));

        // Index 4 has the same package name as index 0 but a different activity, so the installed
        // check gives the same answer for both.
        listData.add(new ShareItem("朋友圈",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI",
                "com.tencent.mm"));

    }

    /**
     * Holds a target's title, which appears in the not-installed toast, and the package and
     * activity that form the explicit component.
     */
    private class ShareItem {
        String title;
        String activityName;
        String packageName;

        public ShareItem(String title, String activityName, String packageName) {
            this.title = title;
            this.activityName = activityName;
            this.packageName = packageName;

        }
    }

    /**
     * Matches package names without regard to case and returns false when the installed list is
     * empty. Each share scans the whole list of installed packages.
     */
    public boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }


    /**
     * 微博分享功能
     */
    public void openWeiBo() {

        // Reads index 2 of init's list; listData is null until init has run.
        ShareItem share = listData.get(2);
        shareMsg(context, "分享到...", msgText, share);

    }
    /**
     * 微信分享功能
     */
    public void openWeiXin() {

        ShareItem share = listData.get(0);
        shareMsg(context, "分享到...", msgText, share);

    }
    /**
     * qq分享功能
     */
    public void openQQ() {

        ShareItem share = listData.get(1);
        shareMsg(context, "分享到...", msgText, share);

    }
    /**
     * qq空间分享功能
     */
    public void openQzone() {

        ShareItem share = listData.get(3);
        shareMsg(context, "分享到...", msgText, share);

    }

    /**
     * 朋友圈分享功能
     */
    public void openCircleFriends() {

        ShareItem share = listData.get(4);
        shareMsg(context, "分享到...", msgText, share);

    }




    /**
     * msgTitle becomes EXTRA_SUBJECT and msgText becomes EXTRA_TEXT. The context parameter hides
     * the field of the same name.
     */
    private void shareMsg(Context context, String msgTitle, String msgText,
                          ShareItem share) {
        if (!isAvilible(context, share.packageName)) {
            Toast.makeText(context, "请先安装" + share.title, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");


        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);

        // Without NEW_TASK, starting an activity from a context that is not an Activity throws, so
        // this flag lets any context be used.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The explicit component skips the system chooser, so startActivity throws
        // ActivityNotFoundException if the package is installed but has no such activity.
        intent.setComponent(new ComponentName(share.packageName,
                share.activityName));

        context.startActivity(intent);
    }

}
