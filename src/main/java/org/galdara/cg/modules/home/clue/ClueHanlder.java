/*
 * Handler that turns the response of a clue upload into listener callbacks. On a "200" status it
 * copies the server id and code from the JSON onto the Clue, saves it, and passes the re-read clue
 * to successCallBack.
 */
package org.galdara.cg.modules.home.clue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.galdara.cg.db.dao.ClueDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.http.ResponseResult;

public class ClueHanlder extends Handler {
	public interface HandlerListener {
		public void successCallBack(final Clue clue);

		public void successCallBack(final long serverId);

		public void failCallBack();

	}

	private HandlerListener listener;

	public ClueHanlder(ClueDao clueDao, Context context,
			HandlerListener listener) {
		this.clueDao = clueDao;
		this.context = context;
		this.listener = listener;
	}

	private ClueDao clueDao;
	private Context context;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		Bundle b = msg.getData();

		// Expects the ResponseResult under "responseResult", carrying the Clue that was sent as
		// its object.
		ResponseResult result = (ResponseResult) b.get("responseResult");
		Clue clue = result != null ? (Clue) result.getObj() : null;
		try {
			if (result != null && result.getJson() != null) {// 请求成功
				// Status is compared as text, ignoring case. Every path without status "200",
				// including a missing result or status field, ends in failCallBack when a listener
				// is set.
				if (result.getJson().getString("status")
						.equalsIgnoreCase("200")) {
					try {

						// data holds the server id and result holds the code stored as
						// remessRandomCode; if either is missing or the save fails, the error is
						// only printed and no callback runs.
						String currentUploadId = result.getJson().getString(
								"data");
						clue.setServerId(Long.parseLong(currentUploadId));

						String remessRandomCode = result.getJson().getString(
								"result");
						clue.remessRandomCode = remessRandomCode;
						clueDao.saveOrUpdate(clue);
						// The listener receives the row as read back from the database after
						// saving.
						clue = (Clue) clueDao.findFirst(clue);
						if (listener != null) {
							listener.successCallBack(clue);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (listener != null) {
					listener.failCallBack();
				}

			} else if (result.getMsg() == "NO") { // 请求返回NO

				if (listener != null) {
					listener.failCallBack();
				}
			} else {
				// 服务器没有返回数据
				if (listener != null) {
					listener.failCallBack();
				}

			}
		} catch (Exception e) {
			if (listener != null) {
				listener.failCallBack();
			}
			e.printStackTrace();
		}
	}
}
