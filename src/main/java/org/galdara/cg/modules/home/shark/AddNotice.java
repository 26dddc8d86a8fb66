/*
 * Fragment that inflates the add-notice layout through BaseFragment.init; the @OnClick binding on
 * back closes it when the layout's back button is pressed.
 */
package org.galdara.cg.modules.home.shark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.galdara.cg.R;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class AddNotice extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = init(inflater, R.layout.view_home_shark_add_notice);
        return view;
    }


    @OnClick(R.id.view_home_shark_list_back_button)
    public void back(View view){
        finish();
    }
}
