/*
 * List adapter for saved clue records. Each row shows the clue's time and explanation, plus a
 * rounded thumbnail for its type 1 attachment, its type 0 video, or both. A state icon marks the
 * clue as uploaded or not. Thumbnails are decoded on the UI thread inside getView and kept in a
 * MemoryCache keyed by file path, so each file is decoded once until recycleAll recycles and
 * empties the cache. Rows are recycled through a ViewHolder stored as the view's tag, so getView
 * resets every image view before filling it.
 */
package org.galdara.cg.modules.home.clue.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.dao.ClueAttachmentDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.utils.ImageUtil;

public class ClueRecorderAdapter extends BaseAdapter {

	private Context context;
	public List<Clue> clueList;
	private LayoutInflater inflater;
	/**
	 * 数据库操作相关
	 */
	private ClueAttachmentDao mClueAttachDao;
	/**
	 * Unbounded path-to-bitmap map; it grows with every distinct attachment shown until
	 * recycleAll.
	 */
	MemoryCache cache = new MemoryCache();

	/**
	 * Pixel size from resources, used as both width and height for type 1 thumbnails.
	 */
	private int portraitWidth;

	public List<List<ClueAttachment>> clueAttachmentListAll;

	/**
	 * @param context
	 *            上下文
	 * @param clueList
	 *            remess线索的数据类
	 * @param clueAttachmentListAll
	 *           remess线索的附件数据类
	 */

	public ClueRecorderAdapter(Context context, List<Clue> clueList,
			List<List<ClueAttachment>> clueAttachmentListAll) {
		this.context = context;
		this.clueList = clueList;
		this.portraitWidth = context.getResources().getDimensionPixelSize(
				R.dimen.clue_media_width);
		this.clueAttachmentListAll = clueAttachmentListAll;
		this.inflater = LayoutInflater.from(context);
		mClueAttachDao = new ClueAttachmentDao(context);
	}

	@Override
	public int getCount() {
		// A null clue list, such as after a failed database read, shows an empty list.
		return clueList == null ? 0 : clueList.size();
	}

	@Override
	public Object getItem(int position) {
		return clueList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views and their holder are created only for a new row; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.clue_record, null);
			holder = new ViewHolder();
			holder.clueRecordImage = (ImageView) convertView
					.findViewById(R.id.clue_record_image);
			holder.clueRecordVideo = (ImageView) convertView
					.findViewById(R.id.clue_record_video);
			holder.clueState = (ImageView) convertView
					.findViewById(R.id.clue_state);
			holder.clueRecordVideoPlay = (ImageView) convertView
					.findViewById(R.id.clue_record_video_play);
			holder.clueRecordTime = (TextView) convertView
					.findViewById(R.id.clue_record_time);
			holder.description = (TextView) convertView
					.findViewById(R.id.description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.clueRecordTime.setText(clueList.get(position).remessTime);
		holder.description.setText(clueList.get(position).remessExplain);
		// A recycled row may still show the previous clue's media, so every image view is hidden
		// before the attachments are scanned.
		holder.clueRecordImage.setVisibility(View.GONE);
		holder.clueRecordVideo.setVisibility(View.INVISIBLE);
		holder.clueRecordVideoPlay.setVisibility(View.INVISIBLE);

		Clue mClue = clueList.get(position);
		// true when any attachment failed or has not been uploaded yet
		boolean isUploadSuccess = false;
		List<ClueAttachment> mClueAttachList = mClue.attachs;
		if (mClueAttachList != null) {
			int listSize = mClueAttachList.size();
			// Each attachment overwrites the same image view for its type, so with several of one
			// type the last one in the list is shown.
			for (int i = 0; i < listSize; i++) {
				ClueAttachment mClueAttachment = mClueAttachList.get(i);

				if (mClueAttachment.isUploadSuccess == 2
						|| mClueAttachment.isUploadSuccess == 0) {
					isUploadSuccess = true;
				}
				if (1 == mClueAttachList.get(i).getFileType()) {
					holder.clueRecordImage.setVisibility(View.VISIBLE);

					// Looked up by filePath, so revisiting a row reuses the decoded bitmap instead
					// of reading the file again.
					Bitmap mBitmap = cache.get(mClueAttachList.get(i).filePath);
					if (mBitmap == null) {

						// Square thumbnail of portraitWidth on each side, then rounded with a 12
						// px corner radius.
						mBitmap = ImageUtil
								.getRoundedCornerBitmap(ImageUtil
										.getImageThumbnail(
												mClueAttachList.get(i)
														.getFilePath(),
												portraitWidth, portraitWidth),
										12f);

						cache.putCache(mClueAttachList.get(i).filePath,
								mBitmap);
					}

					holder.clueRecordImage.setImageBitmap(mBitmap);
				} else if (mClueAttachList.get(i).getFileType() == 0) {

					Bitmap videoBitmap = cache.get(mClueAttachList.get(i).filePath);

					if (videoBitmap == null) {
						// Video frames are cut to 100x100 with thumbnail kind 2 and rounded like
						// the images.
						videoBitmap = ImageUtil
								.getRoundedCornerBitmap(
										getVideoThumbnail(
												mClueAttachList.get(i)
														.getFilePath(), 100,
												100,
												2),
										12f);
						cache.putCache(mClueAttachList.get(i).filePath,
								videoBitmap);
					}
					holder.clueRecordVideo.setVisibility(View.VISIBLE);
					holder.clueRecordVideoPlay.setVisibility(View.VISIBLE);
					holder.clueRecordVideo.setImageBitmap(videoBitmap);
					holder.clueRecordVideoPlay
							.setBackgroundResource(R.drawable.clue_video_play);
				}

			}
		}

		// Only when no attachment had status 0 or 2 does the clue get the success icon.
		if (!isUploadSuccess) {
			holder.clueState.setImageResource(R.drawable.clue_upload_success);
		} else {
			holder.clueState.setImageResource(R.drawable.clue_upload_failed);
		}
		return convertView;
	}

	/**
	 * Grabs a frame from the video and scales it to width by height, letting ThumbnailUtils
	 * recycle the source frame. If no thumbnail results, a bundled drawable is returned instead,
	 * so callers always get a bitmap.
	 */
	private Bitmap getVideoThumbnail(String filePath, int width, int height,
			int kind) {
		// 获取视频的缩略图
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_dishes_add_btn1);
		}
		return bitmap;
	}

	/**
	 * Called from the fragment's onDestroy to free every cached thumbnail.
	 */
	public void recycleAll() {
		cache.releaseAll();
	}

	class MemoryCache {
		private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

		public void putCache(String path, Bitmap bmp) {
			cache.put(path, bmp);
		}

		public Bitmap get(String path) {
			return cache.get(path);
		}

		/**
		 * Each bitmap is recycled inside its own try, so one failure does not stop the rest. The
		 * map is cleared afterwards so later lookups miss and decode again.
		 */
		public void releaseAll() {
			Collection<Bitmap> bitmaps = cache.values();
			for (Iterator<Bitmap> it = bitmaps.iterator(); it.hasNext();) {
				Bitmap bp = it.next();
				try {
					bp.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			cache.clear();
		}

	}
	/**
	 * Holds one row's views so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		ImageView clueRecordImage;
		ImageView clueRecordVideo;
		ImageView clueState;
		ImageView clueRecordVideoPlay;
		TextView clueRecordTime;
		TextView description;
	}
}
