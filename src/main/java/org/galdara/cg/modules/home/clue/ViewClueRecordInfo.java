/*
 * Shows the locally stored clue records in a list. After the activity is created, a Handler waits
 * 400 ms and then starts a background task that reads every clue from the database behind a
 * progress dialog. The task binds the clues to a ClueRecorderAdapter. A tap stores the chosen clue
 * in App.currClue and opens ViewClueInfo. The task hands its results back through fields shared
 * with the fragment (list, adapter, dialog). onDestroy cancels a start that is still pending and
 * frees the adapter's cached bitmaps.
 */
package org.galdara.cg.modules.home.clue;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.ClueDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.modules.home.clue.adapter.ClueRecorderAdapter;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.ui.base.BaseSlidingFragmentActivity;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 加载本地的信息
 */
public class ViewClueRecordInfo extends BaseFragment {

	@ViewInject(R.id.clue_record_list)
	private ListView listView;
	/**
	 * Runs the delayed database read on the UI thread's queue.
	 */
	Handler phandler = new Handler();
	private List<Clue> list = null;
	ClueRecorderAdapter adapter = null;
	private ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return init(inflater, R.layout.view_clue_record_info);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The read is deferred by 400 ms rather than started at once; the pending runnable is
		// removed in onDestroy.
		phandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ReadDaoTask readDaoTask = new ReadDaoTask();
				readDaoTask.execute();
			}
		}, 400);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null drops every pending callback, so a task that has not started yet never runs
		// after the fragment is gone.
		phandler.removeCallbacksAndMessages(null);
		if (adapter != null) {
			// Recycles the thumbnails the adapter decoded.
			adapter.recycleAll();
		}
	}

	private class ReadDaoTask extends AsyncTask<Void, Integer, Void> {
		private ClueDao clueDao = new ClueDao(getActivity());
		private List<ClueAttachment> clueAttachmentList = new ArrayList<ClueAttachment>();
		private List<List<ClueAttachment>> clueAttachmentListAll = new ArrayList<List<ClueAttachment>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getActivity(), null, "加载中", true,
					false);

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If the query throws, list keeps its previous value, which on first load is null;
				// the adapter then reports zero rows.
				list = clueDao.findClueAll();
			} catch (DbException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The attachment list passed here is the task's own new, empty list.
			adapter = new ClueRecorderAdapter(getActivity(), list,
					clueAttachmentListAll);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
						int position, long id) {
					// Position maps straight into list because the adapter shows one row per clue.
					App.currClue = list.get(position);
					Bundle bundle = new Bundle();
					// The target fragment receives ISLOCK set to true through its arguments.
					bundle.putBoolean("ISLOCK", true);
					ViewClueInfo mViewClueInfo = new ViewClueInfo("");
					mViewClueInfo.setArguments(bundle);
					startFragment(mViewClueInfo, "ViewClueInfo");
				}
			});
			// Dismissed only after the adapter and listener are in place, so the dialog covers the
			// whole load.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@OnClick({ R.id.btnLeft, })
	public void onClickToHome(View v) {
		((BaseSlidingFragmentActivity) getActivity()).showMenu();
	}
}
