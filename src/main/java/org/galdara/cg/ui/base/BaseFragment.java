/*
 * Base fragment that adds fragments into the R.id.content_fragment container, removes them by tag
 * and logs each lifecycle callback under its simple class name. Fragments are added, not replaced,
 * so earlier ones stay underneath. The start variants that call addToBackStack can be undone by
 * finish, which pops the manager's back stack. Variants taking a FragmentManager act on that
 * manager instead of getFragmentManager(), and onResume records the resumed fragment's name.
 */
package org.galdara.cg.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.xutils.ViewUtils;

public class BaseFragment extends Fragment {

    /**
     * Simple class name, used both as log tag and as the value stored in App.currFragment.
     */
    String Tag = getClass().getSimpleName();

    public View init(LayoutInflater inflater, int layout) {
        // With a null parent, the root's layout_ attributes from the XML are not applied.
        View view = inflater.inflate(layout, null);
        ViewUtils.inject(this, view);
        //拦截触摸事件，防止点击穿透到下层界面
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        return view;
    }

    /**
     * 结束当前界面
     */
    public void finish() {
        // Pops the newest back-stack entry, which is whichever transaction was added last, not
        // necessarily the one that added this fragment.
        FragmentManager fm = getFragmentManager();
        // getFragmentManager() is null once the fragment is detached, and finish then does
        // nothing.
        if (fm != null)
            fm.popBackStack();
    }

    /**
     * 打开下一个界面
     */

    public void startFragment(BaseFragment fragment) {
        try {
            FragmentTransaction ft1 = getFragmentManager().beginTransaction();
            ft1.add(R.id.content_fragment, fragment);
            ft1.addToBackStack(null);
            // commitAllowingStateLoss lets the add run even after the activity saved its state;
            // the change can then be lost if the activity is recreated.
            ft1.commitAllowingStateLoss();
        } catch (Exception e) {
            // Failures are shown as a short toast instead of being thrown.
            Toast.makeText(getActivity(), "exception-->" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public void startFragment(BaseFragment fragment, String Tag) {
        try {
            FragmentTransaction ft1 = getFragmentManager().beginTransaction();
            // Slides in with the left animations; the variant taking a FragmentManager uses the
            // right ones.
            ft1.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft1.add(R.id.content_fragment, fragment, Tag);
            ft1.addToBackStack(null);
            ft1.commitAllowingStateLoss();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "exception-->" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public void removeFragment(String Tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(Tag);
        FragmentTransaction ft1 = getFragmentManager().beginTransaction();
        ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft1.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
        ft1.remove(fragment);
        // commit() throws IllegalStateException if called after the activity saved its state. The
        // removal is not put on the back stack, so Back does not restore it.
        ft1.commit();
    }

    public void replaceFragment(Fragment oldFragment, BaseFragment newFragment, String Tag) {
        // Two separate transactions: the removal is permanent while the add is on the back stack,
        // so Back removes the new fragment without bringing back the old one.
        removeFragment(oldFragment.getTag());
        startFragment(newFragment, Tag);
    }

    public void replaceFragmentNoAnimation(Fragment oldFragment, BaseFragment newFragment, String Tag, FragmentManager fm) {
        // Neither step animates or goes on the back stack.
        removeFragmentNoAnimtion(oldFragment.getTag(), fm);
        startFragmentNoAnimation(newFragment, Tag, fm);
    }

    public void removeFragmentNoAnimtion(String Tag, FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag(Tag);
        FragmentTransaction ft1 = fm.beginTransaction();
        ft1.remove(fragment);
        ft1.commitAllowingStateLoss();
    }

    public void startFragmentNoAnimation(BaseFragment fragment, String Tag, FragmentManager fm) {
        try {
            FragmentTransaction ft1 = fm.beginTransaction();
            ft1.add(R.id.content_fragment, fragment, Tag);
            ft1.commitAllowingStateLoss();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "exception-->" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public void replaceFragment(Fragment oldFragment, BaseFragment newFragment, String Tag, FragmentManager fm) {
        removeFragment(oldFragment.getTag(), fm);
        startFragment(newFragment, Tag, fm);
    }

    public void startFragment(BaseFragment fragment, String Tag, FragmentManager fm) {
        try {
            FragmentTransaction ft1 = fm.beginTransaction();
            ft1.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft1.add(R.id.content_fragment, fragment, Tag);
            ft1.addToBackStack(null);
            ft1.commitAllowingStateLoss();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "exception-->" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public void removeFragment(String Tag, FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag(Tag);
        FragmentTransaction ft1 = fm.beginTransaction();
        ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft1.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        ft1.remove(fragment);
        ft1.commit();
    }

    public void startFragment(Fragment oldFragment, Fragment newFragment) {

        // Only the removal is put on the back stack and the add is committed separately, so
        // popping restores the old fragment but leaves the new one in place.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(oldFragment);
        ft.addToBackStack(null);
        ft.commit();

        FragmentTransaction ft1 = getFragmentManager().beginTransaction();
        ft1.add(R.id.content_fragment, newFragment);
        ft1.commit();

    }

    /**
     * The caller supplies the transaction and this commits it, so the transaction cannot be used
     * again afterwards.
     */
    public static void startFragment(FragmentTransaction ft, BaseFragment fragment) {
        ft.add(R.id.content_fragment, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(Tag, "--------------onCreate-------");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(Tag, "--------------onCreateView-------");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Logger.i(Tag, "--------------onDestroy-------");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.i(Tag, "--------------onPause-------");
        super.onPause();
    }


    @Override
    public void onResume() {
        Logger.i(Tag, "--------------onResume-------");
        super.onResume();
        App.currFragment = Tag; // 打开下一个fragment时，能获知前面的一个fragment是哪个；

    }

    @Override
    public void onStart() {
        Logger.i(Tag, "--------------onStart-------");
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.i(Tag, "--------------onStop-------");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.i(Tag, "--------------onViewCreated-------");
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void startActivity(Intent intent) {
        // Delegates to the host activity; getActivity() is null when detached, so call this only
        // while attached.
        getActivity().startActivity(intent);
    }


}
