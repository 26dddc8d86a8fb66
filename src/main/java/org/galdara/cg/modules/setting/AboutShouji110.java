/*
 * A settings screen fragment that inflates its layout, fills a text view with a version label, and
 * handles the back button. The label is the text "版本号: " followed by the version name of the
 * installed package "org.galdara.cg". On back, the "AboutShouji110" entry is first removed from
 * the app-wide stack, and then the fragment either finishes itself or hands control to the back
 * listener.
 */
package org.galdara.cg.modules.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.modules.home.BackListener;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * @Description: 关于手机110
 */
public class AboutShouji110 extends BaseFragment {

    /**
     * Injected from the layout, so it is read in onCreateView only after init() has inflated the
     * view.
     */
    @ViewInject(R.id.view_setting_about_shouji110_version)
    private TextView version;

    private final String TAG = "UserHelp";

    public AboutShouji110() {
    }

    /**
     * When null, back() calls finish(); otherwise back() passes this fragment and its fragment
     * manager to it.
     */
    public BackListener backListener;
    public  BackListener backListener_NoAnimation;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = init(inflater, R.layout.view_setting_about_shouji110);
        version.setText("版本号: " + getVersionName());
        return view;
    }

    @OnClick(R.id.view_setting_about_shouji110_banck)
    public void back(View v) {
        App.getInstance().stack.remove("AboutShouji110");
        if (backListener==null) {
            finish();
        }else{
            backListener.back(this, getFragmentManager());
        }

    }

    /**
     * If the package name is not found, the stack trace is printed and an empty string is
     * returned, so the label shows only the prefix.
     */
    private String getVersionName() {
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(
                    "org.galdara.cg", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


}
