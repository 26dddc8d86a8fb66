/*
 * Binds Clue items into remess_record_item rows. Each row shows the author, the time, a short
 * address, a one-line description, a praise count adjusted by a per-position status, and a
 * thumbnail loaded from a file-image request path. Callers pass status overrides through
 * setStatusMap, which triggers a rebind.
 */
package org.galdara.cg.modules.home.remessrecord;

import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;

import org.galdara.cg.R;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.utils.LocateUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.adapter.LIBBaseAdapter;
import org.galdara.cg.utils.adapter.ViewHolder;

/**
 * Description 附近报料
 *
 */
public class AdapterRemessNearby extends LIBBaseAdapter<Clue> {

    /**
     * Maps list position to praise status. "0" shows one praise fewer than praiseCount and "1" one
     * more; a missing entry defaults to "-1" and shows the count unchanged. For praiseCount 5 and
     * status "1" the row shows 赞6.
     */
    private SparseArray<String> statusList = new SparseArray<>();
    /**
     * Reused for every row. put replaces manaFileId each time, so the path is built from the
     * current item only.
     */
    private HashMap<String, Object> map = new HashMap<>();

    @Override
    public int getLayoutId(Clue item, int itemViewType, int position) {
        return R.layout.remess_record_item;
    }

    @Override
    public void convert(final ViewHolder holder, Clue clue, int itemViewType, int position) {

        holder.setText(R.id.remess_record_item_deal_status, clue.userName);
        holder.setText(R.id.remess_record_item_time, StringUtil.fomatTime(clue.getDisplayTime()));

        holder.setText(R.id.clue_record_place, LocateUtil.getShortAddress(clue.remessAddress));
        holder.setText(R.id.clue_record_description, clue.remessExplain.replaceAll("\n", " "));//去除换行符

        // The praise label written just below always replaces this text, since it goes to the same
        // view.
        holder.setText(R.id.remess_record_item_remessRandomCode, clue.remessRandomCode);

        String key = statusList.get(position, "-1");
        if (key.equals("0")) {
            holder.setText(R.id.remess_record_item_remessRandomCode, "赞" + (clue.praiseCount - 1));
        } else if (key.equals("1")) {
            holder.setText(R.id.remess_record_item_remessRandomCode, "赞" +( clue.praiseCount + 1));
        } else{
            holder.setText(R.id.remess_record_item_remessRandomCode, "赞" + clue.praiseCount);
        }

        holder.setVisibility(R.id.remess_img, (clue.remessCount == 0) ? View.GONE : View.VISIBLE);
        holder.setVisibility(R.id.video_play, (clue.fileType.equalsIgnoreCase("1")) ? View.VISIBLE : View.GONE);//文件类型为"1"时显示播放图标

        map.put("manaFileId", clue.manaFileId);
        String path = RequestPathFactory.getRequestPostPath(RequestPathFactory.getRequestGetPath(RequestPath.getManaFileImage, map));
        holder.loadImage(R.id.clue_record_image, path, R.drawable.image_loading_bg);
    }

    public void setStatusMap(SparseArray<String> statusList) {
        this.statusList = statusList;
        notifyDataSetChanged();
    }

}
