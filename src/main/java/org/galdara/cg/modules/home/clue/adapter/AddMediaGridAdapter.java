/*
 * Feeds a grid with one tile per AddMediaInfo. Each tile shows the item's bitmap and turns three
 * overlay images on or off from the item's integer flags. The list is held by reference, so
 * setData only swaps it, and the grid redraws after notifyDataSetChanged is called on this
 * adapter. Tiles are recycled through convertView, and each overlay is set to either visible or
 * gone every time a tile is bound.
 */
package org.galdara.cg.modules.home.clue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.modules.home.clue.AddMediaInfo;

public class AddMediaGridAdapter extends BaseAdapter {
    private Context context;
    private List<AddMediaInfo> list;
    private boolean isImageVideo;
    private LayoutInflater inflater;

    /**
     * Leaves list and inflater unset. getView needs the inflater, which only the three-argument
     * constructor creates, and getCount needs a list.
     */
    public AddMediaGridAdapter() {
    }

    public AddMediaGridAdapter(Context context, List<AddMediaInfo> list, boolean isImageVideo) {
        this.context = context;
        this.list = list;
        this.isImageVideo = isImageVideo;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference without notifying, so call notifyDataSetChanged afterwards to
     * redraw the grid.
     */
    public void setData(List<AddMediaInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.clue_add_media_grid_item, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
        viewHolder.portrait.setImageBitmap(list.get(position).getBitmap());

        viewHolder.playImage = (ImageView) convertView.findViewById(R.id.playImage);
        viewHolder.deleteImage = (ImageView) convertView.findViewById(R.id.deleteImage);
        viewHolder.uploadFailseImage = (ImageView) convertView.findViewById(R.id.uploadFailseImage);

        // A recycled tile may still show the previous item's overlays, so each flag check hides
        // its image in the else branch instead of leaving it alone. For example, a tile reused
        // from a video item (type 0) for an item of another type has its play overlay hidden.
        if(list.get(position).getImageVieoType() == 0) {
            viewHolder.playImage.setVisibility(View.VISIBLE);
            viewHolder.playImage.setBackgroundResource(R.drawable.clue_video_play);
        } else {
            viewHolder.playImage.setVisibility(View.GONE);
        }
        if(1 == list.get(position).getDeleteImage()) {
            viewHolder.deleteImage.setVisibility(View.VISIBLE);
            viewHolder.deleteImage.setBackgroundResource(R.drawable.clue_delete_mask);
        } else {
            viewHolder.deleteImage.setVisibility(View.GONE);
        }

        if(list.get(position).getUploadSucess() == 0) {
            viewHolder.uploadFailseImage.setVisibility(View.VISIBLE);
            viewHolder.uploadFailseImage.setBackgroundResource(R.drawable.clue_upload_fail);
        } else {
            viewHolder.uploadFailseImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView portrait;
        public ImageView playImage;
        public ImageView deleteImage;
        public ImageView uploadFailseImage;
    }
}
