/*
 * When a broadcast arrives and the network is available, loads every ClueAttachment whose serverId
 * is null and uploads them. Attachments whose clue already has a serverId go into clueQueue and
 * are all submitted to ClueThreadPoolManager's executor. The rest wait in noClueQueue until
 * UploadOnlyClueInfoThread has uploaded their clue's info; the ClueHanlder listener then moves
 * them to clueQueue and calls startUpload again. The three lists are fields shared by these
 * callbacks, which run after onReceive returns.
 */
package org.galdara.cg.modules.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.galdara.cg.db.dao.ClueAttachmentDao;
import org.galdara.cg.db.dao.ClueDao;
import org.galdara.cg.db.dao.UploadDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.http.thread.UploadOnlyClueInfoThread;
import org.galdara.cg.modules.home.clue.ClueHanlder;
import org.galdara.cg.modules.home.clue.ClueThreadPoolManager;
import org.galdara.cg.modules.home.clue.UploadClueAttachment;
import org.galdara.cg.utils.MultiThreadUpload;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.db.sqlite.WhereBuilder;
import org.galdara.cg.xutils.exception.DbException;

/**
 * 上传失败的线索
 * 
 * 查出所有失败的线索附件，从第一个开始上传
 */
public class XCodeConnectionReceiver extends BroadcastReceiver {
	private List<ClueAttachment> attachs=null;
	private List<ClueAttachment> clueQueue=null;//线索已有serverId的附件队列
	private List<ClueAttachment> noClueQueue=null;//线索尚无serverId的附件队列
	private ClueDao clueDao=null;
	private ClueAttachmentDao attachDao;
	private ClueHanlder handler_clue=null;
	
	private Context context;

	@Override
	public void onReceive(Context context, Intent arg1) {
		try{
			// Each DAO is created once per receiver instance and reused on later broadcasts.
			if(attachDao==null){
				attachDao= new ClueAttachmentDao(context);
			}
			if(clueDao==null){
				clueDao= new ClueDao(context);
			}
			this.context=context;
			if(NetStatusUtil.getStatus(context)){
				checkFailClue(context);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/*
	 * 检查是否有需要上传的线索附件，若有，上传第一个
	 */
	private void checkFailClue(Context context) {
		// A new query is made only when attachs is null or empty, so while attachments from an
		// earlier pass remain, a broadcast starts nothing new.
		if(attachs==null||attachs.isEmpty()){
			  
			try{
                Selector selector = Selector.from(ClueAttachment.class).where(WhereBuilder.b().expr("serverId ISNULL"));
                attachs= attachDao.findAll(selector);
			} catch (DbException e) {
				e.printStackTrace();
			} catch (SQLiteDiskIOException e) {
			}
			if(attachs!=null&&!attachs.isEmpty()){
				// The queues are built from the whole attachs list, not only this first element.
				uploadClueQueue(attachs.get(0),context);
			}
		}
		
	}
	/*
	 * 若有，检查attachs，
	 * 
	 */
	public void uploadClueQueue(ClueAttachment attach, Context context){
		Clue clue=attach.clue;
		if(handler_clue==null){
			handler_clue= new ClueHanlder(clueDao,context,listener);
		}
		// initQueue runs only while both queues are null, so later calls reuse the existing
		// queues.
		if(clueQueue==null&&noClueQueue==null){
			initQueue();
		}
		startUpload();
	}
	
	public void startUpload(){
		// Every clue-ready attachment is submitted at once; only when none remain is the first
		// clue-less clue uploaded, one at a time.
		if(!clueQueue.isEmpty()){
			for(ClueAttachment attach:clueQueue){
				startUploadAttachment(attach);
			}
		}else{
			if(!noClueQueue.isEmpty()){
				UploadOnlyClueInfoThread uploadThread= new UploadOnlyClueInfoThread(context, noClueQueue.get(0).clue, handler_clue);
				uploadThread.start();
			}
		}
	}
	
	public  void startUploadAttachment(ClueAttachment attach){
		// The FailCallBack given here, like the one posted by failed(), has an empty run, so a
		// failed attachment stays in attachs and clueQueue.
		UploadClueAttachment upload = new UploadClueAttachment(attach, attach.clue, null, new FailCallBack(attach), 1f);
		upload.setData(uploadListener, new UploadDao(context));
		ClueThreadPoolManager.getExecutorService().execute(upload);
	}

	/** Keeps each sent attachment as sent; the callbacks run on the main thread, after startUpload. */
	private MultiThreadUpload.IUploadListener uploadListener = new MultiThreadUpload.IUploadListener() {
		@Override
		public void success(ClueAttachment attach) {
			attach.isUploadSuccess = 1;
			try {
				// Only the isUploadSuccess and serverId columns are written back.
				attachDao.update(attach, "isUploadSuccess", "serverId");
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The list changes happen in SuccessCallBack, posted through handler_clue instead of
			// running on the upload thread.
			handler_clue.post(new SuccessCallBack(attach));
		}

		@Override
		public void failed(ClueAttachment attach) {
			handler_clue.post(new FailCallBack(attach));
		}

		@Override
		public void updateProgress(float progress) {
		}

		@Override
		public void updateTotalProgress() {
		}
	};
	
	/*
	 * 初始化上传列表
	 */
	public void initQueue(){
		clueQueue= new ArrayList<ClueAttachment>();
		noClueQueue= new ArrayList<ClueAttachment>();
		for(ClueAttachment attach : attachs){
			// Attachments without a clue go into neither queue but stay in attachs.
			if(attach.clue==null) continue;
			if(attach.clue.serverId!=null)clueQueue.add(attach);
			else noClueQueue.add(attach);
		}
	}
	
	public class SuccessCallBack implements Runnable{
		private ClueAttachment attach;
		public SuccessCallBack(ClueAttachment attach){
			this.attach=attach;
		}
		@Override
		public void run() {
			// Removes the finished attachment from both lists.
			attachs.remove(attach);
			clueQueue.remove(attach);
			// Example: clueQueue [a1, a2] and noClueQueue [b1]; after a1 succeeds a2 remains and
			// nothing starts, and after a2 succeeds the info upload for b1's clue begins.
			if(!noClueQueue.isEmpty()&&clueQueue.isEmpty()){//队列不空，并且第一个没有线索id
				UploadOnlyClueInfoThread uploadThread= new UploadOnlyClueInfoThread(context, noClueQueue.get(0).clue, handler_clue);
				uploadThread.start();
			}
		}
	}
	
	public class FailCallBack implements Runnable{
		private ClueAttachment attach;
		public FailCallBack(ClueAttachment attach){
			this.attach=attach;
		}
		@Override
		public void run() {
			
		}
	}
	private ClueHanlder.HandlerListener listener = new ClueHanlder.HandlerListener() {
		@Override
		public void successCallBack(long clueId) {
		}

		@Override
		public void successCallBack(Clue clue) {
			// Matching is by local clue id: with clue 7 uploaded, each attachment whose clue.id is
			// 7 gets the returned clue object and moves from noClueQueue to clueQueue before
			// startUpload runs again.
			if(attachs!=null&&!attachs.isEmpty()){
				Iterator<ClueAttachment> iter= attachs.iterator();
				Iterator<ClueAttachment> iter2= noClueQueue.iterator();
				if(attachs!=null&&!attachs.isEmpty()){
					//上传线索成功，下面应该是上传附件。
					while(iter.hasNext()){
						ClueAttachment attach=iter.next();
						if(attach.clue!=null&&attach.clue.id==clue.id){
							attach.clue=clue;
							noClueQueue.remove(attach);//上传队列中移除
							clueQueue.add(attach);//上传列表添加
						}
					}
					startUpload();
					
				}
			}
		}

		@Override
		public void failCallBack() {
		}

	};
	

	

}
