/*
 * Fragment that lays out a user grid as one horizontal row inside a HorizontalScrollView, with
 * AdapterGridView supplying the cells. onViewCreated runs findView, setValue and setListener in
 * that order, because setValue needs mGridView and setListener needs mAdapter. A long press turns
 * delete mode on. A tap while in delete mode only turns it off; otherwise a tap on the placeholder
 * opens SharkAddHelp for a result. refresh needs onViewCreated to have run first, since mAdapter
 * is null until then.
 */
package org.galdara.cg.modules.home.shark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.entity.User;

@SuppressLint({"NewApi", "ValidFragment"})
public class ButtonGroupGridView extends Fragment {

    // These are mutable statics, but cWidth reads IMAGE_WIDTH when an instance is built, so later
    // changes affect only later instances.
    public static int IMAGE_WIDTH = 150;
    public static int IMAGE_HIGH = 200;

    private String TAG = "ButtonGroupGridView";
    private GridView mGridView;
    private HorizontalScrollView mScrollView;
    private AdapterGridView mAdapter;
    private int hSpacing = 30;//项之间的水平间距  
    // With the defaults this is 150 + 30 = 180 px.
    private int cWidth = IMAGE_WIDTH + hSpacing; //每项的宽度

    private Context context = null;
    private final ButtonGroupGridViewItemOnClickListener itemOnClickListener;
    private final String viewContainerTag;

    private final int ADD_SOS_PEOPLE = 0;

    private List<User> lists;

    // The fragment is built with constructor arguments, and the same list object is handed to the
    // adapter in setValue.
    public ButtonGroupGridView(Context context, List<User> lists, ButtonGroupGridViewItemOnClickListener itemOnClickListener, String viewContainerTag) {
        this.context = context;
        this.itemOnClickListener = itemOnClickListener;
        this.viewContainerTag = viewContainerTag;
        this.lists = lists;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout_ attributes from the XML are not
        // applied.
        return inflater.inflate(R.layout.button_group_gridview, null);
    }

    @Override
    public void onViewCreated(View contentview, Bundle savedInstanceState) {
        findView(contentview);
        setValue();
        setListener();
    }

    private void findView(View contentview) {
        mGridView = (GridView) contentview.findViewById(R.id.mGridView);
        mScrollView = (HorizontalScrollView) contentview.findViewById(R.id.mScrollView);
        mScrollView.setHorizontalScrollBarEnabled(false);
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls; the
        // listener only logs.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onTouch");
                return false;
            }
        });
    }

    private void setValue() {
        mAdapter = new AdapterGridView(context , lists);
        mGridView.setAdapter(mAdapter);

        // The grid is sized wide enough for every column, e.g. 4 items give 4 * (180 + 30) = 840
        // px. refresh does not redo this sizing or the column count.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mAdapter.getCount() * (cWidth + hSpacing), ViewGroup.LayoutParams.WRAP_CONTENT);
        mGridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键  
        mGridView.setColumnWidth(cWidth); // 设置列表项宽  
        mGridView.setHorizontalSpacing(hSpacing); // 设置列表项水平间距  
        mGridView.setStretchMode(GridView.NO_STRETCH);
        // One column per item keeps every item in a single row, which the scroll view then pans.
        mGridView.setNumColumns(mAdapter.getCount()); // 设置列数量=列表集合数  
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter.isDeleteStatus()) {
                    mAdapter.setDeleteStatus(false);
                    mAdapter.notifyDataSetInvalidated();
                } else {
                    // Reads the fragment's own list, which refresh keeps pointing at the same list
                    // as the adapter.
                    User sosPeople = lists.get(position);
                    if (sosPeople.serverId == -107) {
                        Intent intent = new Intent(ButtonGroupGridView.this.getActivity() , SharkAddHelp.class);
                        // The request is started from the fragment, so the result with code
                        // ADD_SOS_PEOPLE (0) returns to this fragment's onActivityResult.
                        startActivityForResult(intent, ADD_SOS_PEOPLE);
                    }
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "long Item");
                // Returning true consumes the long press, so no item click follows it.
                mAdapter.setDeleteStatus(true);
                mAdapter.notifyDataSetInvalidated();
                return true;
            }

        });
    }

    // Replaces the list in both the fragment and the adapter, so clicks and cells index the same
    // data.
    public void refresh(List<User> lists, boolean isDeleteStatus) {
        this.lists = lists;
        mAdapter.setLists(lists);
        mAdapter.setDeleteStatus(isDeleteStatus);
        mAdapter.notifyDataSetInvalidated();
    }
}
