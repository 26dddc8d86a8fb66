/*
 * Feeds an expandable list with a single group of nearby clue items. Callers fill the nested lists
 * returned by getData, one inner list per group index, and getChildView binds each Clue through a
 * recycled ViewHolder. A praise change comes in through setChildPraiseNotify, which records one
 * target position and status and then refreshes. The next bind of that child changes the Clue's
 * own praiseCount and clears the target. The last child of a group shows a "more" link that opens
 * RemessNearbyList with the group title.
 */
package org.galdara.cg.modules.home.remessrecord;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.utils.LocateUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.glide.GlideLoader;

/**
 * 上报
 */
public class AdapterUploadRemessSuccess extends BaseExpandableListAdapter {
    /**
     * Group titles. The array's length fixes the group count at one, and listData is indexed by
     * the same positions.
     */
    private final String[] group = {"附近报料推荐"};
    private List<List<Clue>> listData = new ArrayList<>();

    private Context context;

    /**
     * Pending praise target, where -1 means none. setChildPraiseNotify sets it, and it is reset
     * after the matching child has been bound once.
     */
    private int groupPosition = -1;
    private int childPosition = -1;

    private String status;

    public AdapterUploadRemessSuccess(Context context) {
        this.context = context;
    }

    public void setChildPraiseNotify(int groupPosition, int childPosition, String status) {
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.status = status;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return group.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero when no lists were supplied or the group's list is null; otherwise the inner list's
        // size.
        return (0 == listData.size() || (null == listData.get(groupPosition))) ? 0 : listData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holderGroup;
        // The group row is inflated only for a fresh view, with its title view cached in the tag;
        // recycled views reuse the cached holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.remess_upload_success_group_item, null);
            holderGroup = new ViewHolderGroup();
            holderGroup.titleName = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holderGroup);
        } else {
            holderGroup = (ViewHolderGroup) convertView.getTag();
        }
        holderGroup.titleName.setText(group[groupPosition]);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.remess_record_item, null);
            holder = new ViewHolder();
            inflatePublicData(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Clue item = (Clue) getChild(groupPosition, childPosition);


        holder.remessTime.setText(StringUtil.fomatTime(item.getDisplayTime()));

        //点赞 成功后返回添加赞的条目index值
        if (this.groupPosition == groupPosition && this.childPosition == childPosition) {
            // Status "0" removes one praise and any other value adds one. The change is written
            // into the Clue itself, and the target is reset afterwards so later rebinds don't
            // apply it again. With praiseCount 3 and status "1" the row shows 赞4 and the item
            // keeps 4.
            if (status.equals("0")) {
                item.praiseCount--;
            } else {
                item.praiseCount++;
            }
            holder.praiseCount.setText("赞" + item.praiseCount);
            this.groupPosition = -1;
            this.childPosition = -1;
        } else {
            holder.praiseCount.setText("赞" + item.praiseCount);
        }
        holder.userName.setText(item.userName);
        holder.remessPlace.setText(LocateUtil.getShortAddress(item.remessAddress));
        holder.remessDescription.setText(item.remessExplain);

        // The thumbnail, image count and play icon are filled in only when the clue has images;
        // otherwise the whole image area is hidden.
        if (item.remessCount != 0) {//图片数量不为0才显示
            holder.headView.setVisibility(View.VISIBLE);
            holder.remessCount.setText(item.remessCount + "张");
            HashMap<String, Object> map = new HashMap<>();
            map.put("manaFileId", item.manaFileId);
            String path = RequestPathFactory.getRequestPostPath(RequestPathFactory.getRequestGetPath(RequestPath.getManaFileImage, map));
            GlideLoader.getInstance().loadImage(path, holder.thumbnailClue, R.drawable.image_loading_bg);
            if (item.fileType.equalsIgnoreCase("1")) {
                holder.play.setVisibility(View.VISIBLE);
            } else {
                holder.play.setVisibility(View.GONE);
            }
        } else {
            holder.headView.setVisibility(View.GONE);
        }

        // Only the last child of its group shows the more link. For a list of 4 items that is
        // childPosition 3.
        if (listData.get(groupPosition).size() - 1 == childPosition) {
            holder.more.setVisibility(View.VISIBLE);
        } else {
            holder.more.setVisibility(View.GONE);
        }

        // Captured for the click listener, which is recreated on every bind so it always carries
        // the current group's title.
        final String chileListName = group[groupPosition];
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RemessNearbyList.class);
                intent.putExtra("title", chileListName);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    static class ViewHolderGroup {
        TextView titleName;
    }

    static class ViewHolder {
        TextView praiseCount;
        TextView remessTime;
        TextView userName;
        TextView remessPlace;
        TextView remessDescription;
        ImageView thumbnailClue;
        ImageView play;
        View headView;
        TextView remessCount;
        TextView more;
    }

    /**
     * Looks up every child-row view once per inflated view, so getChildView can bind without
     * repeated findViewById calls.
     */
    public void inflatePublicData(ViewHolder holder, View convertView) {
        holder.praiseCount = (TextView) convertView.findViewById(R.id.remess_record_item_remessRandomCode);
        holder.remessTime = (TextView) convertView.findViewById(R.id.remess_record_item_time);
        holder.userName = (TextView) convertView.findViewById(R.id.remess_record_item_deal_status);
        holder.remessPlace = (TextView) convertView.findViewById(R.id.clue_record_place);
        holder.remessDescription = (TextView) convertView.findViewById(R.id.clue_record_description);
        holder.remessCount = (TextView) convertView.findViewById(R.id.remess_record_item_count);
        holder.thumbnailClue = (ImageView) convertView.findViewById(R.id.clue_record_image);
        holder.headView = convertView.findViewById(R.id.remess_img);
        holder.play = (ImageView) convertView.findViewById(R.id.video_play);
        holder.more = (TextView) convertView.findViewById(R.id.remess_record_item_more);
    }

    /**
     * Returns the live backing list, not a copy; changes made through it appear after the next
     * notifyDataSetChanged.
     */
    public List<List<Clue>> getData() {
        return listData;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
