/*
 * Adapter for a grid of one clue's attachments. Each cell shows a thumbnail, with a play badge for
 * file type 1, a failure badge when isUploadSuccess is 2, and a delete badge while delete mode is
 * on. Add mode appends one extra trailing "add" cell. A server delete sends a request carrying the
 * attachment's server id. The reply arrives on changeRemessHandler, which removes the attachment
 * from the list and refreshes the grid only when the status is "200". The list is held by
 * reference, so removals also change the caller's list.
 */
package org.galdara.cg.modules.home.clue.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import org.galdara.cg.ImagePagerActivity;
import org.galdara.cg.R;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.utils.ViewHolder;
import org.galdara.cg.utils.activityoptions.ActivityCompatICS;
import org.galdara.cg.utils.activityoptions.ActivityOptionsCompatICS;
import org.galdara.cg.utils.glide.GlideLoader;

public class ClueFileAdapter extends BaseAdapter {

	/**
	 * 删除
	 */
	private Handler changeRemessHandler = new ThreadHandler(
			new ThreadHandler.ThreadResult() {

				@Override
				public void handleResult(ResponseResult rr) {
					try {
						if (rr != null) {
							ClueAttachment at = (ClueAttachment) rr.getObj();
							try {
								String status = rr.getJson().getString("status");
								// The status is read as a string and compared ignoring case. Any
								// other value is appended to the failure message.
								if (status.equalsIgnoreCase("200")) {
									Toast.makeText(context, "删除成功",
											Toast.LENGTH_LONG).show();
									list.remove(at);
									notifyDataSetChanged();
								} else {
									Toast.makeText(context, "删除失败" + status,
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(context, "删除失败", Toast.LENGTH_LONG)
									.show();
						}
					} catch (Exception e) {
						Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			});
	private List<ClueAttachment> list;
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * When true, one "add" cell follows the attachments.
	 */
	private boolean isAdd;
	private boolean isDelete = false;
	private boolean isFillWidth;
	public ClueFileAdapter(Activity context, List<ClueAttachment> list,
			boolean isFillWidth) {
		this.context = context;
		this.list = list;
		this.isFillWidth = isFillWidth;
		this.inflater = LayoutInflater.from(context);
	}

	public void setIsAdd(boolean isAdd) {
		this.isAdd = isAdd;
		this.notifyDataSetChanged();
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
		this.notifyDataSetChanged();
	}

	public boolean getIsDelete() {
		return this.isDelete;
	}

	@Override
	public int getCount() {
		int count = 0;
		// An empty list gives zero cells even in add mode, so the add cell never appears alone.
		// Example: 3 attachments with isAdd true gives 4 cells; with isAdd false, 3.
		if (list.size() > 0) {
			count = isAdd ? list.size() + 1 : list.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any position past the last attachment is the add cell. With 3 attachments, position 3
		// takes this branch.
		if (this.isAdd && position >= list.size()) {
			Log.v("tag", "getView ");
			convertView = this.inflater.inflate(
					isFillWidth ? R.layout.clue_add_media_grid_item_add_l
							: R.layout.clue_add_media_grid_item_add, null);
		} else {
			ClueAttachment clueAttachment = list.get(position);
			// convertView is never reused; every call inflates a fresh cell in the layout chosen
			// by getKey.
			convertView = this.inflater.inflate(getKey(this.isFillWidth), null);
			ImageView portrait = (ImageView) ViewHolder.get(convertView,
					R.id.portrait);
			ImageView playImage = (ImageView) ViewHolder.get(convertView,
					R.id.playImage);
			ImageView deleteImage = (ImageView) ViewHolder.get(convertView,
					R.id.deleteImage);
			ImageView uploadFailseImage = (ImageView) ViewHolder.get(
					convertView, R.id.uploadFailseImage);
			String pathName = clueAttachment.filePath;
			if (clueAttachment.fileType == ClueAttachment.pictureType) {
				playImage.setVisibility(View.GONE);
			}
			// Type 1 is drawn from its thumbnail path instead of filePath, with the play badge
			// shown.
			if (1 == clueAttachment.fileType) {
				pathName = clueAttachment.thumbnailPath;
				playImage.setVisibility(View.VISIBLE);
			}
			if (clueAttachment.isUploadSuccess == 2) {
				uploadFailseImage.setVisibility(View.VISIBLE);
			} else {
				uploadFailseImage.setVisibility(View.GONE);
			}
			if (isDelete) {
				deleteImage.setVisibility(View.VISIBLE);
			} else {
				deleteImage.setVisibility(View.GONE);
			}
			GlideLoader
					.getInstance()
					.loadImage(
							(clueAttachment.webPath == null) ? "file://"
									+ pathName : clueAttachment.webPath,
							portrait, R.drawable.image_loading_bg);
		}
		return convertView;
	}

	/**
	 * Chooses the full-width or normal cell layout for attachment cells.
	 */
	public int getKey(boolean isFill) {
		int key = isFill ? R.layout.clue_add_media_grid_item_l
				: R.layout.clue_add_media_grid_item;
		return key;
	}

	/**
	 * Opens ImagePagerActivity on urls starting at position. The scale-up animation starts from
	 * the tapped view's measured bounds, so the view must already be laid out.
	 */
	public void imageBrower(int position, String[] urls, View view,
			boolean isShowToolBar) {
		final ActivityOptionsCompatICS options = ActivityOptionsCompatICS
				.makeScaleUpAnimation(view, 0, 0, view.getMeasuredWidth(),
						view.getMeasuredHeight());
		Intent intent = new Intent(this.context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("toolbar", isShowToolBar);
		ActivityCompatICS.startActivity(this.context, intent,
				options.toBundle());

	}

	public boolean isDelete() {
		return isDelete;
	}

	/**
	 * 本地删除
	 * 
	 * @param location
	 */
	public void removeItem(int location) {
		list.remove(location);
	}

	/**
	 * 服务器又删除
	 * 
	 * @param location
	 */
	public void removeItemAndServer(int location) {
		// Does not remove the item here; removal happens in changeRemessHandler once the server
		// confirms.
		deleteFile(list.get(location));
	}

	private void deleteFile(ClueAttachment clueAttachment) {
		RequestParameter requestParameter = new RequestParameter();
		requestParameter.setHandler(changeRemessHandler);
		requestParameter.setPath(RequestPath.deleteManaFile);
		requestParameter.setObject(clueAttachment);
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		// The server identifies the file by the attachment's serverId under the key manaFileId.
		hashmap.put("manaFileId", clueAttachment.serverId);
		requestParameter.setMap(hashmap);
		RequestFactory.RequestServerGetThread(requestParameter);
	}
}
