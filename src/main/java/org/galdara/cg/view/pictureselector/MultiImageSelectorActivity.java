/*
 * Loads the DATA path of every media-store image, newest first, into images and shows them in a
 * grid. An optional camera cell at position 0 shifts every picture one place. In single mode a tap
 * returns that one path at once; in multi mode taps toggle paths in selected up to max, and the
 * commit button returns them. A photo taken through ClueTakeCameraActivity is added to selected
 * and returned at once, and every exit with a result goes through finishWith.
 */
package org.galdara.cg.view.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.modules.home.clue.ClueTakeCameraActivity;

/**
 * Picks pictures of the device's media store, newest first. Extras: "show_camera" (a first cell
 * that takes a photo), "max_select_count" (default 9), "select_count_mode" (1 several, otherwise
 * one). The chosen file paths come back as the ArrayList extra "select_result".
 */
public class MultiImageSelectorActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private static final int REQUEST_CAMERA = 100;
	private final List<String> images = new ArrayList<String>();
	/**
	 * Chosen paths in tap order; this list itself is sent back as the result.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private boolean showCamera;
	private boolean multi;
	private int max;
	private Button commit;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_multi_image);
		showCamera = getIntent().getBooleanExtra("show_camera", false);
		max = getIntent().getIntExtra("max_select_count", 9);
		multi = getIntent().getIntExtra("select_count_mode", 0) == 1;
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows without a path are skipped, so grid positions match images.
				if (cursor.getString(0) != null) {
					images.add(cursor.getString(0));
				}
			}
			cursor.close();
		}
		commit = (Button) findViewById(R.id.commit);
		commit.setVisibility(multi ? View.VISIBLE : View.GONE);
		commit.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		adapter = new ImageAdapter();
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		updateCommit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (showCamera && position == 0) {
			// The camera is refused once the selection is full, since its photo is added on top.
			if (selected.size() >= max) {
				Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
			} else {
				startActivityForResult(new Intent(this, ClueTakeCameraActivity.class), REQUEST_CAMERA);
			}
			return;
		}
		// With the camera cell, grid position 3 is images index 2.
		String path = images.get(showCamera ? position - 1 : position);
		if (!multi) {
			selected.add(path);
			finishWith(selected);
			return;
		}
		// remove is true for a path already chosen, so a second tap deselects it; a new path is
		// added only below max.
		if (!selected.remove(path)) {
			if (selected.size() < max) {
				selected.add(path);
			} else {
				Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
			}
		}
		adapter.notifyDataSetChanged();
		updateCommit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// The camera screen's path comes back in the extra "uri" and joins the earlier
			// choices.
			selected.add(data.getStringExtra("uri"));
			finishWith(selected);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.commit) {
			finishWith(selected);
		} else {
			// Back finishes without setting a result.
			finish();
		}
	}

	/** Returns the chosen paths to the caller. */
	protected void finishWith(ArrayList<String> paths) {
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
		finish();
	}

	private void updateCommit() {
		// Shows the count against max, e.g. 3 of 9 as 完成(3/9); with nothing chosen the button is
		// disabled.
		commit.setText("完成(" + selected.size() + "/" + max + ")");
		commit.setEnabled(!selected.isEmpty());
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep camera and image cells in separate recycling pools, so getView
			// can reuse convertView without checking its layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return showCamera && position == 0 ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int layout = getItemViewType(position) == 1 ? R.layout.list_item_camera : R.layout.list_item_image;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(layout, parent, false);
			}
			if (layout == R.layout.list_item_image) {
				String path = images.get(showCamera ? position - 1 : position);
				// Glide loads the file cropped to fill the cell.
				Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop()
						.into((ImageView) convertView.findViewById(R.id.image));
				ImageView check = (ImageView) convertView.findViewById(R.id.checkmark);
				// The check mark shows only in multi mode, filled for chosen paths.
				check.setVisibility(multi ? View.VISIBLE : View.GONE);
				check.setImageResource(selected.contains(path) ? R.drawable.selected : R.drawable.noselected);
			}
			return convertView;
		}
	}
}
