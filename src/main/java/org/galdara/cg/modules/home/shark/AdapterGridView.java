/*
 * Supplies the cells of a grid of users, each showing a portrait thumbnail loaded by user id and
 * the user's name, plus a delete badge while the adapter is in delete mode. The list passed in is
 * held by reference and shared with the owning fragment. Tapping a badge clears the user's
 * isSOSHelp flag, saves the user through UserDao and removes it from that list in place. The owner
 * switches delete mode with setDeleteStatus and must then call notifyDataSetInvalidated so the
 * cells redraw.
 */
package org.galdara.cg.modules.home.shark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.xutils.BitmapUtils;
import org.galdara.cg.xutils.bitmap.callback.RoundBtimapLoadCallBack;
import org.galdara.cg.xutils.exception.DbException;

public class AdapterGridView extends BaseAdapter implements AbsListView.OnScrollListener {

    private Context context = null;
    private final String TAG = "AdapterGridView";
    private List<User> lists;
    /**
     * When true, each ordinary cell shows its delete badge, while the placeholder cell hides both
     * its image and its badge.
     */
    private boolean isDeleteStatus = false;
    private UserDao dao = null;

    public boolean isDeleteStatus() {
        return isDeleteStatus;
    }

    public void setDeleteStatus(boolean isDeleteStatus) {
        this.isDeleteStatus = isDeleteStatus;
    }
    
    
    /**
     * Only swaps the reference; nothing redraws until the caller notifies, as
     * ButtonGroupGridView.refresh does.
     */
    public void setLists(List<User> lists) {
        this.lists = lists;
    }

    /**
     * The list is kept by reference, so removals made by the delete handler also change the
     * caller's list.
     */
    public AdapterGridView(Context context,List<User> lists) {
        this.context = context;
        this.lists = lists;
        
        dao = new UserDao(context);
        bitmapUtils = App.getBitmapUtils();
    }
    
    
    public BitmapUtils bitmapUtils ;

    @Override
    public int getCount() {
        // Throws NullPointerException if the list was null.
        return lists.size();
    }

    @Override
    public User getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after an item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is built once per inflated view and stored as its tag, so recycled views skip
        // the findViewById lookups.
        if (convertView == null) {
            convertView = App.getInflater().inflate(R.layout.common_gridview_item_img_list, parent, false);
            holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.mImage);
            holder.name = (TextView) convertView.findViewById(R.id.mText);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final User sosPeople = getItem(position);
        // serverId -107 marks the "add" placeholder item
        if (isDeleteStatus) {
            if(sosPeople.serverId == -107 ) {
                holder.image.setVisibility(View.INVISIBLE);
                holder.delete.setVisibility(View.INVISIBLE);
            }else{
                holder.delete.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);
            }
        } else {
            holder.delete.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.VISIBLE);
        }
        if (sosPeople.serverId == -107) {
            holder.image.setImageResource(R.drawable.clue_add_media);
            // Clearing the name stops a recycled cell from showing the previous user's name under
            // the add image.
            holder.name.setText("");
        } else {
            holder.image.setTag(sosPeople.account);
            HashMap<String,Object> map = new HashMap<String,Object>();
            map.put("userId", sosPeople.serverId);
            // The portrait query carries the user's serverId, e.g. serverId 42 gives the map
            // {userId=42}, which is turned into a GET path and then passed through the post-path
            // builder.
            String path = RequestPathFactory.getRequestPostPath(RequestPathFactory.getRequestGetPath(RequestPath.getUserPortraitThum, map));
            bitmapUtils.display(holder.image, path,callBack);
            holder.name.setText(sosPeople.name);
        }
        // A new listener is attached on every bind and captures this bind's User, so a recycled
        // view always deletes the user it currently shows.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three entries, the tapped user is saved with isSOSHelp 0 and removed,
                // leaving two. With two or fewer, nothing is removed, a toast is shown and delete
                // mode is switched off.
                if (lists.size() > 2) {
                    sosPeople.isSOSHelp = 0;
                    try {
                        // The save runs before the removal, so if it throws DbException the user
                        // stays in the list and the grid is not refreshed.
                        dao.saveOrUpdate(sosPeople);
                        lists.remove(sosPeople);
                        AdapterGridView.this.notifyDataSetInvalidated();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "求援人不能为空", Toast.LENGTH_LONG).show();
                    isDeleteStatus = false;
                    AdapterGridView.this.notifyDataSetInvalidated();
                }
            }
        });
        return convertView;

    }

    static class ViewHolder {
        ImageView delete;
        ImageView image;
        TextView name;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
    
    /**
     * A single callback instance is shared by every portrait load.
     */
    RoundBtimapLoadCallBack callBack = new RoundBtimapLoadCallBack() ;
}
